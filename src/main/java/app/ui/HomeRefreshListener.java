/*
 * Volley error handler for the home screen that only hides the connecting indicator and makes no
 * retry.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.alriyadtifi.HomeActivity;

public final class HomeRefreshListener implements Response.ErrorListener {
    public final HomeActivity activity;
    public HomeRefreshListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        activity.hideConnecting();
    }
}
