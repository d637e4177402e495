/*
 * Volley string request sent as POST (method code 1) with a form-urlencoded Content-Type. Its body
 * fields are read from the activity's params map whenever Volley asks for them.
 */
package app.ui;

import com.media.alriyadtifi.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class HideMobileCatRequest extends StringRequest {
    public final HideMobileCatActivity activity;

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    public HideMobileCatRequest(HideMobileCatActivity activity, String url, Response.Listener listener,
                         Response.ErrorListener errorListener) {
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        // A null map yields null, which Volley treats as no body. Otherwise each call copies the
        // map's current entries into a new map.
        if (activity.params == null)
            return null;

        Map<String, String> paramss = new HashMap<String, String>();

        Iterator it = activity.params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            paramss.put(key, activity.params.get(key));
        }

        return paramss;
    }
}
