/*
 * Volley string request that posts the home activity's current requestParams as a form body.
 * Because getParams reads the activity when Volley builds the body, params set after construction
 * but before sending are the ones posted.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import app.util.DisplayInfoFormatter;
import app.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticatedStringRequest extends StringRequest {
    public final HomeActivity activity;

    public AuthenticatedStringRequest(HomeActivity activity, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST.
        super(1, url, responseListener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getParams() {
        // Null params give no form body; otherwise a copy is returned, so later changes to
        // requestParams don't alter the map handed to Volley.
        if (activity.requestParams == null)
            return null;

        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }
}
