/*
 * Volley error handler that only prints the error's stack trace, with no retry and no message to
 * the user.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PrintErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
