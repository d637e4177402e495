/*
 * Switches the movies screen to ascending sort. It unchecks the four sort checkboxes, stores
 * "stb_sort_ascending" under "stb_sort_Pref_name" in the "stb_sort_Pref" preferences, and
 * re-sorts.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesMobileActivity;

public final class SortAscendingClickListener implements View.OnClickListener {

    public final MoviesMobileActivity activity;
    public final CheckBox firstBox, secondBox, thirdBox, fourthBox;

    public SortAscendingClickListener(final MoviesMobileActivity activity,
                               final CheckBox firstBox,
                               final CheckBox secondBox,
                               final CheckBox thirdBox,
                               final CheckBox fourthBox) {
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
    }

    @Override
    public final void onClick(final View v) {

        // All four boxes are cleared.
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);

        SharedPreferences.Editor editor = activity.getSharedPreferences("stb_sort_Pref", 0).edit();
        editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
        // commit writes synchronously, so the stored value is in place before sortMovies runs.
        editor.commit();

        MoviesMobileActivity.sortMovies(activity);
    }
}
