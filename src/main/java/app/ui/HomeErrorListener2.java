/*
 * Volley error callback for the home screen. It first hides the activity's connecting indicator so
 * the screen does not stay in a waiting state. It then passes the error, a "Volley error : "
 * prefix and "mylog" to StringUtils.logError.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.StringUtils;

public final class HomeErrorListener2 implements Response.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorListener2(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.activity.hideConnecting();
        StringUtils.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
