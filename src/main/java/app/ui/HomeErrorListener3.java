/*
 * Volley error handler for the home screen. It prints the error and then calls loadRemoteInfo
 * again, the same fallback HomeConfigCallback uses for a reply it cannot parse.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class HomeErrorListener3 implements Response.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorListener3(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        HomeActivity.loadRemoteInfo(activity);
    }
}
