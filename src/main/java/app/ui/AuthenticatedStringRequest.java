package app.ui;

import com.media.alriyadtifi.HomeActivity;

import http.TextRequest;
import net.HttpRequests;
import util.DisplayInfoFormatter;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticatedStringRequest extends TextRequest {
    public final HomeActivity activity;

    public AuthenticatedStringRequest(HomeActivity activity, String url, HttpRequests.ResponseListener responseListener, HttpRequests.ErrorListener errorListener) {
        // Method code 1 is passed to the base request, together with form-encoded params and
        // header.
        super(1, url, responseListener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getParams() {
        // Null params means no body is sent.
        if (activity.requestParams == null)
            return null;

        // Copies the map so later changes to requestParams do not affect this request.
        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return DisplayInfoFormatter.singleHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
