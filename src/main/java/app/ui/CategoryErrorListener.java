/*
 * Volley error handler for the category request: prints the error's stack trace and hides the
 * activity's loading indicator.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.alriyadtifi.HideCatActivity;

public final class CategoryErrorListener
implements Response.ErrorListener {
    public final HideCatActivity activity;
    public CategoryErrorListener(HideCatActivity hideCatActivity) {
        activity = hideCatActivity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();
        activity.hideLoadingIndicator();
    }
}
