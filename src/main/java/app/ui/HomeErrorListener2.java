package app.ui;

import com.media.alriyadtifi.HomeActivity;

import a1.s_2;
import a1.u_2;

/**
 * On a request failure, hides the connecting indicator and logs the error under the "mylog" tag.
 */
public final class HomeErrorListener2 implements s_2.a_2 {
    public final HomeActivity activity;

    public HomeErrorListener2(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(u_2 error) {
        this.activity.hideConnecting();
        a1.q_2.k(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
