/*
 * Volley POST request (method code 1) for the movies screen, sending a form-urlencoded body built
 * from the activity's requestParams map.
 */
package app.ui;

import com.media.alriyadtifi.MoviesOneActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class MoviesSearchRequest extends StringRequest {
    public final MoviesOneActivity activity;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    public MoviesSearchRequest(MoviesOneActivity activity, String url, Response.Listener listener,
                        Response.ErrorListener errorListener) {
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        // Null means Volley sends no body. Otherwise the current entries are copied into a fresh
        // map on every call, so changes made to the activity's map before Volley reads it are
        // included.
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
