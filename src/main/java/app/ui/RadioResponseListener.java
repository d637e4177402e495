/*
 * Fills the radio player's station list from a JSON array response. Each element becomes a
 * RadioStation appended to the activity's channels list. An adapter chosen by device kind is then
 * set on the channel list view.
 */
package app.ui;

import android.widget.ArrayAdapter;

import app.adapters.RadioBoxListAdapter;
import app.adapters.RadioListAdapter;
import app.model.RadioStation;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.RadioPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

public final class RadioResponseListener implements Response.Listener {

    public final RadioPlayerActivity activity;

    public RadioResponseListener(final RadioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(final Object apiResponse) {
        String response = (String) apiResponse;
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int x = 0; x < jsonArray.length(); x++) {
                JSONObject stream_icon = jsonArray.getJSONObject(x);
                RadioStation radioStation = RadioStation.get(stream_icon);

                // Elements for which RadioStation.get returns null are skipped.
                if (radioStation != null) {
                    // Stations are appended to whatever channels already holds.
                    activity.channels.add(radioStation);
                }
            }

            ArrayAdapter<RadioStation> arrayAdapter;
            // TVs and phones get RadioListAdapter and only tablets get RadioBoxListAdapter; the TV
            // test comes first.
            if (HomeActivity.isTvDevice(activity.uiModeManager, activity.displayMetrics.densityDpi)) {
                arrayAdapter = new RadioListAdapter(activity.channels, activity);
                activity.channelList.setAdapter(arrayAdapter);
            } else if (!activity.isTablet) {
                arrayAdapter = new RadioListAdapter(activity.channels, activity);
                activity.channelList.setAdapter(arrayAdapter);
            } else {
                arrayAdapter = new RadioBoxListAdapter(activity.channels, activity);
                activity.channelList.setAdapter(arrayAdapter);
            }
        } catch (Exception e) {
            // A failure partway through leaves the stations added so far in channels but sets no
            // adapter.
            e.printStackTrace();
        }
    }
}
