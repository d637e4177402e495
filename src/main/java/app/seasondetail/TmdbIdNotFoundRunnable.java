/*
 * Runnable that calls the activity's non-TMDB content loader with the reason "tmdb id not found".
 */
package app.seasondetail;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

// Runnable for TMDB ID not found scenario
public final class TmdbIdNotFoundRunnable implements Runnable {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public TmdbIdNotFoundRunnable(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PM3uSeriesSeasonDetailActivity.loadNonTmdbContent(activity, "tmdb id not found");
    }
}
