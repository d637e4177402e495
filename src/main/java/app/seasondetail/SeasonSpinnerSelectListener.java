/*
 * Spinner form of the season click handler. On selection it records the position and season key in
 * ActivityState, refills activity.episodes from AppData.seasons in either order, and then posts
 * seasonLoadRunnable or refreshes lastInteractionTime. onNothingSelected does nothing, so the last
 * selection's state stays.
 */
package app.seasondetail;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import app.ui.AppData;


import app.model.SeasonDetail;

// Listener for spinner season selection
public final class SeasonSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonSpinnerSelectListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        try {
            ActivityState.selectedSeasonIndex = pos;
            // start is the season key, so pos indexes seasonList, and the key, not the position,
            // looks up AppData.seasons.
            ActivityState.selectedSeasonNumber = activity.seasonList.get(pos).start;

            activity.episodes.clear();
            // A missing season gives null. The loops then throw, the catch leaves episodes empty,
            // and the adapter is not notified.
            SeasonDetail season = AppData.seasons.get(ActivityState.selectedSeasonNumber);
            if (activity.isAscendingEpisodes) {
                for (int i = 0; i < season.episodes.size(); i++) {
                    activity.episodes.add(season.episodes.get(i));
                }
            } else {
                // Walks from the last index down to 0, so 4 episodes are added as 3, 2, 1, 0.
                for (int i = season.episodes.size() - 1; i >= 0; i--) {
                    activity.episodes.add(season.episodes.get(i));
                }
            }

            if (activity.firstLoad) {
                activity.firstLoad = false;
            }

            // No load is posted on the first call. Later calls post seasonLoadRunnable after 100
            // ms only when sampleImage is hidden, and then show it.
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

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
