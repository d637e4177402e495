package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Only logs the failure; the caller gets no retry or message.
 */
public final class LogErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
