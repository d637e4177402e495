/*
 * Handles the EPG response for one live channel on the mobile channels screen. It parses the
 * epg_listings array into LocalEpgProgram entries using the activity's zones, calendar and
 * formatters, and keeps at most two of them in shortEpg. It copies the current and next program's
 * title and time range into activity fields and text views. The current title is then written into
 * the channel's epgId and the channel adapter is refreshed. The activity's zones, formatters and
 * requestDate must be set before a response arrives.
 */
package app.ui;

import android.os.Build;

import com.media.alriyadtifi.ExoMobileChannelsActivity;

import app.model.LiveStream;
import app.model.LocalEpgProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

public final class EpgResponseListener implements Response.Listener {

    public final ExoMobileChannelsActivity activity;
    /**
     * The one channel whose EPG was requested; when null, the channel list is left untouched.
     */
    public final LiveStream channelList;

    public EpgResponseListener(final ExoMobileChannelsActivity activity,
                        final LiveStream channel) {
        this.activity = activity;
        this.channelList = channel;
    }

    @Override
    public final void onResponse(final Object apiResponse) {
        // Volley hands the body over as an Object; the cast expects a string request, and any
        // other type is caught by the outer catch.
        String response = (String) apiResponse;

        try {
            // On API levels below 26 the response is ignored and nothing on screen changes.
            if (Build.VERSION.SDK_INT >= 26) {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray epg_listings = jsonObj.getJSONArray("epg_listings");

                // Clearing before parsing means each response replaces the previous entries rather
                // than adding to them.
                this.activity.shortEpg.clear();

                for (int i = 0; i < epg_listings.length(); i++) {
                    JSONObject programJson = epg_listings.getJSONObject(i);
                    // A null result skips the entry without changing the index checks below.
                    LocalEpgProgram program = LocalEpgProgram.get(programJson, activity.serverZone, activity.localZone, activity.currentCalendar,
                            activity.timeFormatter, activity.requestDate, activity.dateFormatter);
                    if (program != null) {
                        // The limit is by index, not by count. With five valid listings, entries 0
                        // and 1 are added and the loop stops at index 2. If entry 0 parses to
                        // null, only entry 1 is added before the stop.
                        if (i > 1) {
                            break;
                        }
                        this.activity.shortEpg.add(program);
                        // Entry 0 is the current program: its start and end are joined as "start -
                        // end", and it drives the progress update.
                        if (i == 0) {
                            this.activity.epgTitle = program.title;
                            this.activity.epgStart = program.start + " - " + program.end;
                            ExoMobileChannelsActivity.updateProgress(activity, program);
                        }

                        // Entry 1 supplies the next program's title and time range.
                        if (i == 1) {
                            this.activity.epgNextTitle = program.title;
                            this.activity.epgEnd = program.start + " - " + program.end;
                        }

                    }

                }

                this.activity.shortEpgAdapter.notifyDataSetChanged();
                this.activity.shortEpgList.invalidate();

                // epgDescription gets the current title in both branches; the else branch blanks
                // the current-program views and resets the progress bar to 0.
                if (this.activity.currentProgramText != null && this.activity.currentProgramTime != null && this.activity.epgTitle != null && this.activity.epgStart != null) {
                    this.activity.currentProgramText.setText(this.activity.epgTitle);
                    this.activity.currentProgramTime.setText(this.activity.epgStart);
                    activity.epgDescription = activity.epgTitle;
                } else {
                    activity.epgDescription = activity.epgTitle;
                    this.activity.currentProgramText.setText("");
                    this.activity.currentProgramTime.setText("");
                    if (this.activity.progressBar != null) {
                        this.activity.progressBar.setProgress(0);
                    }
                }

                if (this.activity.nextProgramText != null && this.activity.nextProgramTime != null && this.activity.epgNextTitle != null && this.activity.epgEnd != null) {
                    this.activity.nextProgramText.setText(this.activity.epgNextTitle);
                    this.activity.nextProgramTime.setText(this.activity.epgEnd);
                } else {
                    this.activity.nextProgramText.setText("");
                    this.activity.nextProgramTime.setText("");
                }

                try {
                    if (channelList != null && this.activity.channelAdapter != null) {
                        // The channel's epgId is overwritten with the current program title before
                        // the adapter is told to redraw.
                        channelList.epgId = this.activity.epgDescription;
                        this.activity.channelAdapter.notifyDataSetChanged();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
