/*
 * Click handler for the latest-first movie sort option: it unchecks all four sort checkboxes,
 * stores "stb_sort_latest" under "stb_sort_Pref_name" in the private "stb_sort_Pref" preferences,
 * then asks the activity to re-sort its channels.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesOneActivity;

public final class MoviesSortLatestListener implements View.OnClickListener {
    public final CheckBox secondBox;
    public final CheckBox firstBox;
    public final CheckBox thirdBox;
    public final MoviesOneActivity activity;
    public final CheckBox fourthBox;

    public MoviesSortLatestListener(MoviesOneActivity moviesOneActivity, CheckBox checkBox,
                                    CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        this.activity = moviesOneActivity;
        this.firstBox = checkBox;
        this.secondBox = checkBox2;
        this.thirdBox = checkBox3;
        this.fourthBox = checkBox4;
    }

    @Override
    public final void onClick(View view) {
        firstBox.setChecked(false);
        secondBox.setChecked(false);
        thirdBox.setChecked(false);
        fourthBox.setChecked(false);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("stb_sort_Pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("stb_sort_Pref_name", "stb_sort_latest");
        // The write comes before sortChannels, so the new choice is already stored when the
        // re-sort runs.
        edit.commit();
        MoviesOneActivity.sortChannels(activity);
    }
}
