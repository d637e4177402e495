/*
 * Handles the home screen's configuration reply. It parses a JSON array and copies the login and
 * server URLs from the first element into AppConfig, then starts automatic login. A reply that
 * fails to parse falls back to loadRemoteInfo.
 */
package app.ui;

import android.util.Log;

import com.media.alriyadtifi.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

public final class HomeConfigCallback implements Response.Listener {
    public final HomeActivity activity;

    @Override
    public void onResponse(Object o) {
        String response = (String) o;
        try {
            JSONArray obj = new JSONArray(response);

            // An empty array matches neither path: nothing is stored, and neither autoLogin nor
            // loadRemoteInfo runs.
            if (obj.length() > 0) {
                JSONObject urls = obj.getJSONObject(0);
                Log.e("HomeActivity", "onResponse: " + urls.toString());
                AppConfig.login = urls.getString("login");
                // serverUrl and baseUrl both receive the same "url" value.
                AppConfig.serverUrl = urls.getString("url");
                AppConfig.baseUrl = urls.getString("url");

                activity.autoLogin();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure or missing key calls loadRemoteInfo on the activity again.
            HomeActivity.loadRemoteInfo(activity);
        }
    }

    public HomeConfigCallback(HomeActivity activity) {
        this.activity = activity;
    }
}
