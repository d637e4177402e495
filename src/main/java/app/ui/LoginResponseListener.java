/*
 * Handles the first home-screen reply, either falling back to the remote config or storing the
 * login and server URL and going on to autoLogin.
 */
package app.ui;

import android.util.Log;

import com.media.alriyadtifi.HomeActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public final class LoginResponseListener implements Response.Listener {
    public final HomeActivity activity;

    public LoginResponseListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        String body = (String) response;
        try {
            // Spaces are removed only for the null test; the JSON is parsed from the untrimmed
            // body.
            String str = body.trim().replace(" ", "");

            // A null reply falls back to the remote config; otherwise login and both URLs come from
            // the JSON.
            if (str == null || str == "null" || str.equals("null")) {
                Log.d("HomeActivity", "onResponse: 1st null");
                HomeActivity.loadRemoteInfo(activity);
            } else {
                JSONObject obj = new JSONObject(body);
                // Both serverUrl and baseUrl take the same url value, and all three fields are set
                // before autoLogin is called. A missing key throws and lands in the catch below.
                AppConfig.login = obj.getString("login");
                AppConfig.serverUrl = obj.getString("url");
                AppConfig.baseUrl = obj.getString("url");
                activity.autoLogin();
            }
        } catch (Exception e) {
            // Any parse failure takes the same fallback as a null reply.
            Log.d("HomeActivity", "onResponse: 1st null");
            HomeActivity.loadRemoteInfo(activity);
            e.printStackTrace();
        }
    }
}
