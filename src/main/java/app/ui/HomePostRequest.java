/*
 * Builds a Volley POST for the home screen whose form body is copied from the activity's
 * requestParams map. Volley calls getParams() when building the body, so the map's contents at
 * send time are what the server receives.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * POST request with a form-urlencoded Content-Type header and the activity's requestParams.
 */
public final class HomePostRequest extends StringRequest {
    public final HomeActivity activity;

    public HomePostRequest(HomeActivity activity,
                           String url,
                           Response.Listener listener,
                           Response.ErrorListener errorListener) {
        // Method code 1 is Volley's POST, the method that makes getParams() feed the body.
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Declares a form-urlencoded body for the params from getParams().
        return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public final Map<String, String> getParams() {
        // Null requestParams returns null, and Volley then sends no body parameters.
        if (activity.requestParams == null) {
            return null;
        }
        // A separate HashMap is returned, so later edits to requestParams leave the sent body
        // unchanged.
        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
