/*
 * Handles the category response by rebuilding the activity's seriesCategories from a JSON array
 * and then refreshing the adapters.
 */
package app.ui;

import com.android.volley.Response;
import com.media.alriyadtifi.HideCatActivity;

import org.json.JSONArray;

public final class CategoryListListener
implements Response.Listener<String> {
    public final HideCatActivity activity;
    public CategoryListListener(HideCatActivity hideCatActivity) {
        activity = hideCatActivity;
    }

    @Override
    public final void onResponse(String response) {
        try {
            activity.hideLoadingIndicator();
            // Clearing first keeps old names out; a response of
            // [{"category_name":"A"},{"category_name":"B"}] leaves exactly [A, B].
            activity.seriesCategories.clear();
            JSONArray categories = new JSONArray(response);
            int n = 0;
            while (n < categories.length()) {
                activity.seriesCategories.add(categories.getJSONObject(n).getString("category_name"));
                ++n;
            }
            HideCatActivity.setupAdapters(activity);
        }
        catch (Exception exception) {
            // A parse failure partway keeps the names added so far and skips setupAdapters.
            activity.hideLoadingIndicator();
            exception.printStackTrace();
        }
    }
}
