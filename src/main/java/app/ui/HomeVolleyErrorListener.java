/*
 * Handles a failed home request by hiding the connecting indicator and passing the error, a
 * "Volley error : " prefix and "mylog" to StringUtils.logError.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;
import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class HomeVolleyErrorListener implements Response.ErrorListener {

    public final HomeActivity activity;

    public HomeVolleyErrorListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // Hidden first, so the indicator closes even if logging throws.
        activity.hideConnecting();
        StringUtils.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
