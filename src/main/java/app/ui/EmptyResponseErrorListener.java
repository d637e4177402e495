/*
 * On any Volley error, logs the same message used for a null login reply and falls back to
 * HomeActivity.loadRemoteInfo, just as LoginResponseListener does.
 */
package app.ui;

import android.util.Log;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class EmptyResponseErrorListener implements Response.ErrorListener {
    public final HomeActivity activity;

    public EmptyResponseErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("HomeActivity", "onResponse: 1st null");
        HomeActivity.loadRemoteInfo(activity);
    }
}
