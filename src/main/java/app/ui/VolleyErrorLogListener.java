/*
 * Volley error callback that passes the error, a builder started with "Volley error : " and the
 * tag mylog to StringUtils.logError.
 */
package app.ui;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorLogListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        StringUtils.logError(volleyError, StringUtils.newBuilder("Volley error : "), "mylog");
    }
}
