/*
 * Choosing the latest sort unchecks all four sort boxes, saves stb_sort_latest under
 * stb_sort_Pref_name in the stb_sort_Pref preferences and then re-sorts the movies.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesMobileActivity;

public final class SortLatestClickListener implements View.OnClickListener {
    public final MoviesMobileActivity activity;
    public final CheckBox latestBox;
    public final CheckBox ratingbox;
    public final CheckBox namebox;
    public final CheckBox defBox;

    public SortLatestClickListener(MoviesMobileActivity activity, CheckBox latestBox, CheckBox ratingbox, CheckBox namebox, CheckBox defBox) {
        this.activity = activity;
        this.latestBox = latestBox;
        this.ratingbox = ratingbox;
        this.namebox = namebox;
        this.defBox = defBox;
    }

    @Override
    public final void onClick(View view) {
        // All four are cleared, including the one just tapped if it is among them.
        latestBox.setChecked(false);
        ratingbox.setChecked(false);
        namebox.setChecked(false);
        defBox.setChecked(false);

        SharedPreferences preferences = activity.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("stb_sort_Pref_name", "stb_sort_latest");
        // commit writes synchronously, so the saved choice is in place before sortMovies runs.
        editor.commit();

        MoviesMobileActivity.sortMovies(activity);
    }
}
