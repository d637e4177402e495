package app.ui;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.media.alriyadtifi.MoviesMobileActivity;

import java.util.HashMap;
import java.util.Map;

public final class MoviesRequest extends StringRequest {
    public final MoviesMobileActivity activity;
    public MoviesRequest(MoviesMobileActivity moviesMobileActivity, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Form-encoded POST whose body is built from the activity's requestParams map.
        super(Request.Method.POST, url, listener, errorListener);
        this.activity = moviesMobileActivity;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // A null requestParams sends no body parameters. The map is read when Volley builds the
        // body, not when the request is constructed.
        if (this.activity.requestParams == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String key : this.activity.requestParams.keySet()) {
            params.put(key, this.activity.requestParams.get(key));
        }
        return params;
    }
}
