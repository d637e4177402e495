/*
 * Error listener that only passes a failed request, a "Volley error : " prefix and "mylog" to
 * StringUtils.logError; nothing on screen changes.
 */
package app.ui;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorLogger implements Response.ErrorListener {

    public VolleyErrorLogger() {
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "mylog");
    }
}
