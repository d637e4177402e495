package app.ui;

import com.media.alriyadtifi.TvSeriesMobileActivity;

import java.util.HashMap;
import java.util.Map;

import app.util.DisplayInfoFormatter;

/**
 * POST request with a form-urlencoded Content-Type header and the activity's requestParams.
 */
public final class TvSeriesPostRequest extends b1.l {
    public final TvSeriesMobileActivity activity;

    public TvSeriesPostRequest(TvSeriesMobileActivity activity,
                               String url,
                               a1.s_2.b_2 listener,
                               a1.s_2.a_2 errorListener) {
        // Method code 1 is POST; the form body comes from x().
        super(1, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public final Map<String, String> v() {
        // Form-urlencoded Content-Type, so the params are encoded as key=value pairs.
        return DisplayInfoFormatter.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public final Map<String, String> x() {
        // No requestParams means no form body.
        if (activity.requestParams == null) {
            return null;
        }
        // Snapshot copy so later changes to requestParams do not alter this request.
        HashMap<String, String> params = new HashMap<>();
        for (String key : activity.requestParams.keySet()) {
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
