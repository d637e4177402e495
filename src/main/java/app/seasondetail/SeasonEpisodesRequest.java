/*
 * Volley POST StringRequest that fetches season episodes. Its form body is built from
 * activity.requestParams at the moment Volley asks for params, and it sends a url-encoded
 * Content-Type header.
 */
package app.seasondetail;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.MapUtils;

// Request class for fetching season episodes
public final class SeasonEpisodesRequest extends StringRequest {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonEpisodesRequest(PM3uSeriesSeasonDetailActivity activity, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // method 1 is POST
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        // When params are null, Volley sends the POST with no body.
        if (activity.requestParams == null) return null;

        // The entries are copied into a new HashMap, so the activity's map is not handed to Volley
        // itself.
        Map<String, String> headerMap = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            headerMap.put(key, activity.requestParams.get(key));
        }

        return headerMap;
    }

    @Override
    public Map<String, String> getHeaders() {
        return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }
}
