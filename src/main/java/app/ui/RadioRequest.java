/*
 * Form-encoded POST request, method 1 being Volley's POST, whose body fields come from
 * RadioPlayerActivity's requestParams map.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.alriyadtifi.RadioPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public final class RadioRequest extends StringRequest {
    public final RadioPlayerActivity activity;
    public RadioRequest(RadioPlayerActivity radioPlayerActivity, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(1, url, listener, errorListener);
        this.activity = radioPlayerActivity;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // A null map sends no body fields.
        if (this.activity.requestParams == null) {
            return null;
        }
        // Volley reads the map when it builds the body, so the entries copied are those present at
        // send time.
        HashMap<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
