package app.ui;

import com.media.alriyadtifi.HomeActivity;
import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ErrorListener: logs the Volley error and calls hideConnecting() on the home screen.
 */
public final class HomeErrorListener implements Response.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorListener(HomeActivity activity) { this.activity = activity; }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Logs under "mylog", then clears the connecting indicator so it does not stay up after a
        // failure.
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "mylog");
        activity.hideConnecting();
    }
}
