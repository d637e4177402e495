package app.ui;

import com.media.alriyadtifi.HomeActivity;

/**
 * Volley failure on the home screen: the connecting state is cleared before the error is logged.
 */
public final class HomeVolleyErrorListener implements a1.s_2.a_2 {

    public final HomeActivity activity;

    public HomeVolleyErrorListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final a1.u_2 error) {
        activity.hideConnecting();
        // Logs under the tag "mylog" with a "Volley error : " prefix.
        a1.q_2.k(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
