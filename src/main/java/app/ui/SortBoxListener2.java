/*
 * Click handler that unchecks all four sort boxes, saves "stb_series_sort_rating" in the
 * stb_series_sort_Pref preferences, then re-sorts through TvSeriesOneActivity.sortSeries.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.media.alriyadtifi.TvSeriesOneActivity;

public final class SortBoxListener2 implements View.OnClickListener{

	public final TvSeriesOneActivity activity;
	public final CheckBox firstBox,secondBox,thirdBox,fourthBox;

	public SortBoxListener2(TvSeriesOneActivity a,CheckBox _firstBox,CheckBox _secondBox,CheckBox _thirdBox,CheckBox _fourthBox){
		this.activity=a;
		firstBox=_firstBox;
		secondBox=_secondBox;
		thirdBox=_thirdBox;
		fourthBox=_fourthBox;
	}

	@Override
	public void onClick(View view){
		firstBox.setChecked(false);
		secondBox.setChecked(false);
		thirdBox.setChecked(false);
		fourthBox.setChecked(false);
		// The other sort listeners write the same file and key, so the last click decides the
		// sort.
		SharedPreferences sp = activity.getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
		// Synchronous commit, so sortSeries sees the new value.
		editor.commit();
		TvSeriesOneActivity.sortSeries(activity);
	}
}
