/*
 * Choosing the default sort unchecks all four sort boxes and saves stb_sort_default under
 * stb_sort_Pref_name in the stb_sort_Pref preferences.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.MoviesMobileActivity;

public final class SortNoneClickListener implements View.OnClickListener {
    public final MoviesMobileActivity activity;
    public final CheckBox latestBox;
    public final CheckBox ratingbox;
    public final CheckBox namebox;
    public final CheckBox defBox;

    public SortNoneClickListener(MoviesMobileActivity activity, CheckBox latestBox, CheckBox ratingbox, CheckBox namebox, CheckBox defBox) {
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
        editor.putString("stb_sort_Pref_name", "stb_sort_default");
        // commit writes synchronously; unlike the latest and rating listeners, no sortMovies call
        // follows, so the list is not re-sorted here.
        editor.commit();
    }
}
