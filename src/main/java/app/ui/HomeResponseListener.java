/*
 * Parses the home screen's live stream array; on success it hides the connecting indicator and
 * opens live TV.
 */
package app.ui;

import android.util.Log;

import app.model.LiveStream;
import com.media.alriyadtifi.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

public final class HomeResponseListener implements Response.Listener {

    public final HomeActivity activity;
    public final String url;

    public HomeResponseListener(final HomeActivity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onResponse(final Object apiResponse) {
        String response = (String) apiResponse;

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject stream_icon = jsonArray.getJSONObject(x);
                // The returned stream is not kept here; the log line below reads the count from
                // LiveStream.streamsByName.
                LiveStream.get(stream_icon);
            }
            Log.d("HomeActivity", "onResponse: " + LiveStream.streamsByName.size());
            activity.hideConnecting();
            activity.openLiveTv();

        } catch (Exception e) {
            // A parse failure hides the indicator without opening live TV; an exception thrown
            // from openLiveTv also lands here.
            activity.hideConnecting();
            e.printStackTrace();
        }
    }
}
