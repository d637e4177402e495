/*
 * On a failed home request, hides the connecting indicator and logs the error under the mylog tag
 * with a Volley error prefix.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.StringUtils;

public final class VolleyErrorListener implements Response.ErrorListener {
    public final HomeActivity activity;

    public VolleyErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Unlike EmptyResponseErrorListener, no fallback request is started after the error.
        activity.hideConnecting();
        StringUtils.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
