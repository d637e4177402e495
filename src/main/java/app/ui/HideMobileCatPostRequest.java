/*
 * Builds a Volley POST for the hide-categories screen whose form body is copied from the
 * activity's params map. Volley reads that map through getParams() when it builds the body, so
 * entries added to activity.params before the request is sent are included.
 */
package app.ui;

import com.media.alriyadtifi.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * POST request with a form-urlencoded Content-Type header and the activity's params.
 */
public final class HideMobileCatPostRequest extends StringRequest {
    public final HideMobileCatActivity activity;

    public HideMobileCatPostRequest(HideMobileCatActivity activity,
                                    String url,
                                    Response.Listener listener,
                                    Response.ErrorListener errorListener) {
        // Method code 1 selects POST in Volley, which is why getParams() is consulted for the
        // body.
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Declares the body as form-urlencoded so the params from getParams() are sent as key=value pairs.
        return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public final Map<String, String> getParams() {
        // A null map yields null, which Volley treats as no body parameters at all.
        if (activity.params == null) {
            return null;
        }
        // A fresh HashMap is filled, so later changes to activity.params do not alter the map
        // already returned.
        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.params.keySet()) {
            params.put(key, activity.params.get(key));
        }
        return params;
    }
}
