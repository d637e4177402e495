package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.TvSeriesOneActivity;

/**
 * Click handler that picks ascending series sorting: it unchecks all four sort boxes, stores
 * "stb_series_sort_ascending" in the "stb_series_sort_Pref" preferences, then asks
 * TvSeriesOneActivity to sort.
 */
public final class SortBoxListener3 implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final CheckBox ascendingBox;
    public final CheckBox nameBox;
    public final CheckBox dateBox;
    public final CheckBox sizeBox;

    public SortBoxListener3(TvSeriesOneActivity tvSeriesOneActivity, CheckBox ascendingCheckBox,
                            CheckBox nameCheckBox, CheckBox dateCheckBox, CheckBox sizeCheckBox) {
        activity = tvSeriesOneActivity;
        ascendingBox = ascendingCheckBox;
        nameBox = nameCheckBox;
        dateBox = dateCheckBox;
        sizeBox = sizeCheckBox;
    }

    @Override
    public final void onClick(View view) {
        // All four boxes end unchecked, whatever their state before the click.
        ascendingBox.setChecked(false);
        nameBox.setChecked(false);
        dateBox.setChecked(false);
        sizeBox.setChecked(false);

        SharedPreferences.Editor editor = activity.getSharedPreferences(
                "stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
        editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
        // commit writes before returning, so the new choice is stored before sortSeries runs.
        editor.commit();

        TvSeriesOneActivity.sortSeries(activity);
    }
}
