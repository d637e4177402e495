package app.ui;

import com.media.alriyadtifi.HomeActivity;

import app.common.HttpRequests;
import app.common.NetworkError;

/**
 * A failed request is logged and the remote info is loaded again.
 */
public final class HomeErrorListener3 implements HttpRequests.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorListener3(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(NetworkError error) {
        error.printStackTrace();
        // Each failure triggers another load with no limit or delay.
        HomeActivity.loadRemoteInfo(activity);
    }
}
