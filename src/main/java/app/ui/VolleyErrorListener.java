package app.ui;

import com.media.alriyadtifi.HomeActivity;

import net.HttpRequests;
import net.NetworkError;
import net.StringUtils2;

public final class VolleyErrorListener implements HttpRequests.ErrorListener {
    public final HomeActivity activity;

    public VolleyErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(NetworkError error) {
        // Hides the connecting indicator first so the UI does not stay stuck while the error is
        // logged.
        activity.hideConnecting();
        StringUtils2.logError(error, new StringBuilder().append("Volley error : "), "mylog");
    }
}
