/*
 * Click handler for the ascending series sort option: it unchecks all four sort checkboxes, stores
 * "stb_series_sort_ascending" under "stb_series_sort_Pref_name" in the private
 * "stb_series_sort_Pref" preferences, then asks the activity to re-sort its series.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.TvSeriesMobileActivity;

public final class TvSeriesSortAscendingListener implements View.OnClickListener {
    public final CheckBox firstBox;

    public final TvSeriesMobileActivity activity;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;

    public TvSeriesSortAscendingListener(TvSeriesMobileActivity tvSeriesMobileActivity, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        this.activity = tvSeriesMobileActivity;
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
        SharedPreferences sharedPreferences = activity.getSharedPreferences("stb_series_sort_Pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
        // commit writes synchronously, so the new choice is stored before sortSeries runs on the
        // next line.
        edit.commit();
        TvSeriesMobileActivity.sortSeries(activity);
    }
}
