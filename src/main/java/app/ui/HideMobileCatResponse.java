/*
 * Turns the server's JSON array into the activity's list of series category names, then has the
 * activity bind its adapters. A parse error or an element without category_name stops the loop,
 * prints the trace and skips binding, leaving the list cleared or partly filled.
 */
package app.ui;

import android.util.Log;

import com.media.alriyadtifi.HideMobileCatActivity;

import org.json.JSONArray;
import com.android.volley.Response;

/**
 * Response listener: collects the series category names and binds the adapters.
 */
public final class HideMobileCatResponse implements Response.Listener {
    public final HideMobileCatActivity activity;

    public HideMobileCatResponse(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;
        try {
            // Cleared first so a repeated response replaces, rather than appends to, earlier
            // names.
            activity.seriesCategories.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                activity.seriesCategories.add(jsonArray.getJSONObject(i).getString("category_name"));
            }
            // Logs the live, VOD and series list sizes; only seriesCategories is filled by this
            // listener.
            Log.d("HideMobileCatActivity", "onCreate: " + activity.liveCategories.size());
            Log.d("HideMobileCatActivity", "onCreate: " + activity.vodCategories.size());
            Log.d("HideMobileCatActivity", "onCreate: " + activity.seriesCategories.size());
            HideMobileCatActivity.bindAdapters(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
