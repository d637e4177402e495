package app.ui;

import app.common.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ErrorListener: logs the Volley error under the "mylog" tag.
 */
public final class GenericErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        // Logs only under "mylog"; the caller gets no other reaction.
        StringUtils.logError(error, StringUtils.newBuilder("Volley error : "), "mylog");
    }
}
