package app.seasondetail;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import app.ui.AppData;


import app.model.Season;

// Listener for spinner season selection
public final class SeasonSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonSpinnerSelectListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        try {
            // Index and season number are stored in shared static state, which later setup and
            // lookups read.
            ActivityState.selectedSeasonIndex = pos;
            ActivityState.selectedSeasonNumber = activity.seasonList.get(pos).start;

            activity.episodeList.clear();
            // This looks up the season by its number, not its list position. A missing entry
            // throws and is caught below.
            Season season = AppData.seasons.get(ActivityState.selectedSeasonNumber);
            // Episodes are copied in stored order or reversed, as ascendingOrder sets. The
            // season's own list is never reordered.
            if (activity.ascendingOrder) {
                for (int i = 0; i < season.episodes.size(); i++) {
                    activity.episodeList.add(season.episodes.get(i));
                }
            } else {
                for (int i = season.episodes.size() - 1; i >= 0; i--) {
                    activity.episodeList.add(season.episodes.get(i));
                }
            }

            if (activity.firstSelection) {
                activity.firstSelection = false;
            }

            // The first selection after setup skips the loading indicator. Later selections show
            // it.
            if (activity.selectionInitialized) {
                if (activity.loadingView.getVisibility() == View.VISIBLE) {
                    // If the indicator is already visible, only its start time is refreshed, so no
                    // second hide is posted.
                    activity.loadingShownTime = SystemClock.uptimeMillis();
                } else {
                    activity.loadingHidden = false;
                    Handler handler = new Handler();
                    // The hide is queued 100 ms ahead, and the indicator is made visible after the
                    // start time is recorded.
                    handler.postDelayed(activity.hideLoadingRunnable, 100);

                    activity.loadingShownTime = SystemClock.uptimeMillis();
                    activity.loadingView.setVisibility(View.VISIBLE);
                }
            }

            activity.selectionInitialized = true;

            // The adapter is notified last, after episodeList is fully rebuilt.
            activity.episodesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
