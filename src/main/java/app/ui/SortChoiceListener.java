package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

/**
 * One box of an M3U sort dialog: clears the other boxes, stores the chosen value under
 * prefsName + "_name" in the prefs file prefsName, then sorts the list again.
 */
public final class SortChoiceListener implements View.OnClickListener {

	public final Context context;
	public final String prefsName, value;
	public final Runnable resort;
	public final CheckBox[] others;

	public SortChoiceListener(Context ctx, String prefsName, String value, Runnable resort, CheckBox... others) {
		this.context = ctx;
		this.prefsName = prefsName;
		this.value = value;
		this.resort = resort;
		this.others = others;
	}

	@Override
	public void onClick(View view) {
		// Only the other boxes are cleared; the clicked box keeps the state the click gave it.
		for (CheckBox box : others) {
			box.setChecked(false);
		}
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(prefsName + "_name", value);
		// commit() writes before it returns, so the new value is stored when resort runs.
		editor.commit();
		resort.run();
	}
}
