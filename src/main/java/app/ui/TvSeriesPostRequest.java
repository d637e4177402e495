/*
 * Builds a Volley POST for the mobile series screen whose form body is copied from the activity's
 * requestParams map. Volley calls getParams() when it encodes the body, so the map's contents at
 * send time are what the server receives.
 */
package app.ui;

import com.media.alriyadtifi.TvSeriesMobileActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * POST request with a form-urlencoded Content-Type header and the activity's requestParams.
 */
public final class TvSeriesPostRequest extends StringRequest {
    public final TvSeriesMobileActivity activity;

    public TvSeriesPostRequest(TvSeriesMobileActivity activity,
                               String url,
                               Response.Listener listener,
                               Response.ErrorListener errorListener) {
        // Method code 1 is POST; the form body comes from getParams().
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The only header, declaring the form-urlencoded body built from getParams().
        return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public final Map<String, String> getParams() {
        // A null map returns null, so the request goes out without body parameters.
        if (activity.requestParams == null) {
            return null;
        }
        // Copies into a new HashMap, so later edits to requestParams leave the sent body
        // unchanged.
        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
