/*
 * Volley error listener that discards each error; nothing is logged and no UI changes.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpResponseListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // No operation
    }
}
