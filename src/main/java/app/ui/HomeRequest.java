/*
 * Volley POST request (method code 1) for the home screen. It declares a form-urlencoded
 * Content-Type and builds its form body from the activity's requestParams map.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class HomeRequest extends StringRequest {
    public final HomeActivity activity;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    public HomeRequest(HomeActivity activity, String url, Response.Listener listener,
                Response.ErrorListener errorListener) {
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        // With no map, returning null makes Volley send no body. Otherwise every entry is copied
        // into a new map on each call, so the body reflects the map at the moment Volley asks.
        if (activity.requestParams == null)
            return null;

        Map<String, String> params = new HashMap<String, String>();

        Iterator it = activity.requestParams.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            params.put(key, activity.requestParams.get(key));
        }

        return params;
    }
}
