package app.ui;

import android.util.Log;

import com.media.alriyadtifi.HomeActivity;

import net.HttpRequests;
import net.NetworkError;

public final class EmptyResponseErrorListener implements HttpRequests.ErrorListener {
    public final HomeActivity activity;

    public EmptyResponseErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(NetworkError error) {
        // Any network error takes the same fallback as a "null" login reply.
        Log.d("HomeActivity", "onResponse: 1st null");
        HomeActivity.loadApiData(activity);
    }
}
