/*
 * Volley success handler that refills the activity's vodCategories list from a JSON array
 * response, one "category_name" per element, then asks the activity to load series categories.
 */
package app.ui;

import com.media.alriyadtifi.HideMobileCatActivity;

import org.json.JSONArray;
import com.android.volley.Response;

public final class CategoryLoadCallback implements Response.Listener {

    public final HideMobileCatActivity activity;

    public CategoryLoadCallback(HideMobileCatActivity hideMobileCatActivity) {
        this.activity = hideMobileCatActivity;
    }

    @Override
    public final void onResponse(Object obj) {
        try {
            // Cleared first so a repeat load replaces rather than appends; if parsing fails
            // partway, the list keeps only the names read so far and the series load is skipped.
            this.activity.vodCategories.clear();
            JSONArray jSONArray = new JSONArray((String) obj);
            for (int i = 0; i < jSONArray.length(); i++) {
                this.activity.vodCategories.add(jSONArray.getJSONObject(i).getString("category_name"));
            }
            HideMobileCatActivity.loadSeriesCategories(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
