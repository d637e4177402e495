/*
 * Handles the live-category reply: parses the JSON array, drops categories the user has blocked
 * and appends the rest to AppData.liveCategories. It then sets the activity's requestParams to ask
 * for the live streams and starts that request, so categories are loaded before streams.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;
import app.livetv.db.CategoryStore;
import app.model.StreamCategory;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveStreamsResponseListener implements Response.Listener {
    public final HomeActivity activity;
    public final String streamType;

    public LiveStreamsResponseListener(HomeActivity activity) {
        this.activity = activity;
        this.streamType = "live";
    }

    @Override
    public final void onResponse(Object response) {
        String body = (String) response;
        try {
            CategoryStore store = new CategoryStore(activity);
            // Blocked keys are baseUrl plus category name, the form CategoryBlockClickListener
            // stores in catptable.
            Vector<String> blockedCats = store.getBlocked("catptable");
            JSONArray array = new JSONArray(body);

            // Items are appended without clearing the list first; categories added before a
            // failing item stay in it.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                StreamCategory c = StreamCategory.get(item);
                if (!blockedCats.contains(AppConfig.baseUrl + c.name))
                    AppData.liveCategories.add(c);
            }

            // The params are set before fetchVodInfo runs so the next request posts them.
            activity.requestParams = new HashMap<>();
            activity.requestParams.clear();
            activity.requestParams.put("username", AppConfig.username);
            activity.requestParams.put("password", AppConfig.password);
            activity.requestParams.put("action", "get_live_streams");
            HomeActivity.fetchVodInfo(activity, streamType);
        } catch (Exception e) {
            // On any parse or store error the connecting indicator is hidden and no stream request
            // is started.
            activity.hideConnecting();
            e.printStackTrace();
        }
    }
}
