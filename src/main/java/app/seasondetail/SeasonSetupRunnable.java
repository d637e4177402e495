/*
 * Runs 400 ms after EpisodesResponseListener has filled the seasons. It installs an
 * UnhandledKeyListener on the episode list. If tmdbId or seasonList is null or empty, it posts
 * TmdbIdNotFoundRunnable one second later; otherwise it asks the activity to fetch TMDB data for
 * the selected season.
 */
package app.seasondetail;

import android.os.Handler;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;


// Runnable for season setup
public final class SeasonSetupRunnable implements Runnable {
    public final EpisodesResponseListener listener;
    
    public SeasonSetupRunnable(EpisodesResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PM3uSeriesSeasonDetailActivity activity = listener.activity;

        try {
            activity.episodesListView.setOnUnhandledKeyListener(new UnhandledKeyListener(activity));
            try {
                if (activity.tmdbId == null || activity.tmdbId.isEmpty() || activity.seasonList == null || activity.seasonList.isEmpty()) {
                    // Code to run after the specified delay for tmdbId not found
                    Handler delayedHandler = new Handler();
                    delayedHandler.postDelayed(new TmdbIdNotFoundRunnable(activity), 1000);
                } else {
                    // The label is "Season " plus the season key, for example key 2 gives "Season
                    // 2". An out-of-range selectedSeasonIndex throws here and is caught below.
                    activity.fetchTmdbSeason("Season " + activity.seasonList.get(ActivityState.selectedSeasonIndex).start);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
