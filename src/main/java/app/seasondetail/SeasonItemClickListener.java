/*
 * Handles a click on a season row. It records the position and season key in ActivityState,
 * refills activity.episodes from AppData.seasons in ascending or reversed order, and notifies the
 * episode adapter. Once the listener has run at least once, a click either posts
 * seasonLoadRunnable or only refreshes lastInteractionTime. SeasonSpinnerSelectListener holds the
 * same logic.
 */
package app.seasondetail;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import app.ui.AppData;


import app.model.SeasonDetail;

// Click listener for season list items
public final class SeasonItemClickListener implements AdapterView.OnItemClickListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonItemClickListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
        try {
            ActivityState.selectedSeasonIndex = pos;
            // start is the season key stored by EpisodesResponseListener and is used as the key
            // into AppData.seasons.
            ActivityState.selectedSeasonNumber = activity.seasonList.get(pos).start;

            activity.episodes.clear();
            // If no season exists for the key, season is null and the loop throws. The catch then
            // leaves episodes empty and the adapter is not notified.
            SeasonDetail season = AppData.seasons.get(ActivityState.selectedSeasonNumber);
            if (activity.isAscendingEpisodes) {
                for (int i = 0; i < season.episodes.size(); i++) {
                    activity.episodes.add(season.episodes.get(i));
                }
            } else {
                // Reversed order: with 3 episodes, indices 2, 1 and 0 are added in that order.
                for (int i = season.episodes.size() - 1; i >= 0; i--) {
                    activity.episodes.add(season.episodes.get(i));
                }
            }
            Log.d("PM3uSeriesSeasonDeta", "onItemSelected POS: " + pos);
            Log.d("PM3uSeriesSeasonDeta", "onItemSelected SI: " + ActivityState.selectedSeasonIndex);
            Log.d("PM3uSeriesSeasonDeta", "onItemSelected SN: " + ActivityState.selectedSeasonNumber);

            if (activity.firstLoad) {
                activity.firstLoad = false;
            }

            // The first call only sets isInitialized. On later calls, a visible sampleImage means
            // only the timestamp is refreshed. Otherwise seasonLoadRunnable is posted 100 ms later
            // and sampleImage is shown.
            if (activity.isInitialized) {
                if (activity.sampleImage.getVisibility() == View.VISIBLE) {
                    activity.lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    activity.loadStarted = false;
                    Handler handler = new Handler();
                    handler.postDelayed(activity.seasonLoadRunnable, 100);

                    activity.lastInteractionTime = SystemClock.uptimeMillis();
                    activity.sampleImage.setVisibility(View.VISIBLE);
                }
            }

            activity.isInitialized = true;

            activity.episodeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
