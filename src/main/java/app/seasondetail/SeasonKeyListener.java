/*
 * D-pad handling for the season list. UP on the first row and DOWN on the last row are consumed,
 * so focus stays in the list. RIGHT selects the first episode and focuses the episode list. Every
 * other key and action passes through.
 */
package app.seasondetail;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

// Listener for key events on the season list
public final class SeasonKeyListener implements View.OnKeyListener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public SeasonKeyListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // With no selection the position is -1 (INVALID_POSITION), so UP is not consumed.
                if (activity.seasonsListView != null && activity.seasonsListView.getSelectedItemPosition() == 0) {
                    // Consume the key when the first item is selected
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // Example: with 5 rows, position 4 gives 4 + 1 == 5, so the key is consumed. With
                // no selection and an empty list, -1 + 1 == 0 also consumes it.
                if (activity.seasonsListView != null &&
                        activity.seasonsListView.getSelectedItemPosition() + 1 == activity.seasonsListView.getCount()) {
                    // Consume the key when the last item is selected

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
            return false;

        }
        
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (activity.episodesListView != null) {
                    activity.episodesListView.setSelectedPositionSmooth(0);
                    activity.episodesListView.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // It returns false even after moving focus, so default handling still gets the event.
            return false;
        }

        return false;
    }
}
