/*
 * Click handler for the latest series sort option. It clears all four sort check boxes, saves
 * stb_series_sort_latest as the chosen sort in the stb_series_sort_Pref preferences, and then asks
 * TvSeriesMobileActivity to sort the series.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.TvSeriesMobileActivity;

public final class SeriesSortLatestClickListener implements View.OnClickListener {
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final TvSeriesMobileActivity activity;
    public final CheckBox thirdCheckBox;
    public final CheckBox fourthCheckBox;

    public SeriesSortLatestClickListener(TvSeriesMobileActivity activity, CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4) {
        this.activity = activity;
        this.firstCheckBox = cb1;
        this.secondCheckBox = cb2;
        this.thirdCheckBox = cb3;
        this.fourthCheckBox = cb4;
    }

    @Override
    public void onClick(View v) {
        firstCheckBox.setChecked(false);
        secondCheckBox.setChecked(false);
        thirdCheckBox.setChecked(false);
        fourthCheckBox.setChecked(false);

        SharedPreferences appPrefs = this.activity.getSharedPreferences("stb_series_sort_Pref", 0);
        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
        prefsEditor.commit();

        // The preference is committed synchronously before sortSeries runs, so the new choice is
        // already stored when the list is re-sorted.
        TvSeriesMobileActivity.sortSeries(activity);
    }
}
