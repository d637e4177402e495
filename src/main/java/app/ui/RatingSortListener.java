/*
 * Click handler for the rating sort option on the movies screen. It clears four checkboxes, saves
 * "stb_sort_rating" under "stb_sort_Pref_name" in "stb_sort_Pref", and then calls
 * MoviesOneActivity.sortChannels.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesOneActivity;

public final class RatingSortListener implements View.OnClickListener {
    public final MoviesOneActivity activity;
    public final CheckBox checkOne;
    public final CheckBox checkTwo;
    public final CheckBox checkThree;
    public final CheckBox checkFour;

    public RatingSortListener(MoviesOneActivity activity, CheckBox checkOne, CheckBox checkTwo, CheckBox checkThree, CheckBox checkFour) {
        this.activity = activity;
        this.checkOne = checkOne;
        this.checkTwo = checkTwo;
        this.checkThree = checkThree;
        this.checkFour = checkFour;
    }

    @Override
    public void onClick(View v) {
        // All four given boxes are unchecked; this handler never checks one.
        checkOne.setChecked(false);
        checkTwo.setChecked(false);
        checkThree.setChecked(false);
        checkFour.setChecked(false);

        final SharedPreferences sharedPreferences = activity.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("stb_sort_Pref_name", "stb_sort_rating");
        // commit writes synchronously, so the stored choice is on disk before sortChannels runs.
        editor.commit();

        MoviesOneActivity.sortChannels(activity);
    }
}
