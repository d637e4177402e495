/*
 * Volley error listener that only prints the error's stack trace and changes no state.
 */
package app.seasondetail;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Listener for error responses
public final class ResponseErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
