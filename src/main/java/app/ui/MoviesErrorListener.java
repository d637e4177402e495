/*
 * Volley error handler for the movies screen that logs the error through StringUtils under the
 * "MoviesMobileActivity" tag.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.StringUtils;

public final class MoviesErrorListener
implements Response.ErrorListener {
    public MoviesErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        StringUtils.logError(volleyError, StringUtils.newBuilder("Volley error : "), "MoviesMobileActivity");
    }
}
