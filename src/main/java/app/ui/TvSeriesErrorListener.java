package app.ui;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ErrorListener: logs the Volley error under the TvSeriesMobileActivity tag.
 */
public final class TvSeriesErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Builds the "Volley error : " message from the error and logs it under the activity's
        // tag.
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "TvSeriesMobileActivity");
    }
}
