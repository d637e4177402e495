/*
 * Focus listener for the season list. On any focus change it reads the list's selected view when
 * the list exists, and it prints and swallows any exception.
 */
package app.seasondetail;

import android.view.View;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

// Focus change listener for season list
public final class SeasonFocusListener implements View.OnFocusChangeListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonFocusListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        try {
            if (activity.seasonsListView != null) {
                activity.seasonsListView.getSelectedView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
