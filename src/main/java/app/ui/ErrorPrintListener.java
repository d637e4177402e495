/*
 * Volley error callback that only prints the error's stack trace; no retry or message to the user
 * follows.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorPrintListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
