package app.ui;

import com.media.alriyadtifi.HomeActivity;

/**
 * ErrorListener: logs the Volley error and calls hideConnecting() on the home screen.
 */
public final class HomeErrorListener implements a1.s_2.a_2 {
    public final HomeActivity activity;

    public HomeErrorListener(HomeActivity activity) { this.activity = activity; }

    @Override
    public final void a(a1.u_2 error) {
        // Logs under "mylog", then clears the connecting indicator so it does not stay up after a
        // failure.
        a1.q_2.k(error, a1.o.c("Volley error : "), "mylog");
        activity.hideConnecting();
    }
}
