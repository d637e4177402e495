/*
 * Click handler for the default movie sort option: it unchecks all four sort checkboxes and stores
 * "stb_sort_default" under "stb_sort_Pref_name" in the private "stb_sort_Pref" preferences. It
 * calls no sort method itself.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesOneActivity;

public final class MoviesSortDefaultListener implements View.OnClickListener {
    public final CheckBox firstBox, secondBox, thirdBox, fourthBox;
    public final MoviesOneActivity activity;

    public MoviesSortDefaultListener(MoviesOneActivity moviesOneActivity, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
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
        edit.putString("stb_sort_Pref_name", "stb_sort_default");
        // commit writes synchronously on the calling thread, so the choice is stored before the
        // click handler returns.
        edit.commit();
    }
}
