package app.ui;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ErrorListener: logs the Volley error under the MoviesOneActivity tag.
 */
public final class MoviesOneErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Logs only, so the screen is not updated on failure.
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "MoviesOneActivity");
    }
}
