/*
 * Runs a case-insensitive search over every series in SeriesInfo.seriesById when the dialog's OK
 * button is pressed. A blank query only shows a toast. Otherwise the dialog closes, the activity's
 * seriesItems is refilled in place, and the adapter and the count are refreshed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.SeriesInfo;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.TvSeriesOneActivity;

import app.common.StringUtils;

/**
 * Search dialog button that fills the series list with every series whose name contains the text,
 * ignoring case.
 */
public final class SearchOkListener implements View.OnClickListener {
    public final TvSeriesOneActivity activity;
    public final Dialog dialog;
    public final EditText searchField;

    public SearchOkListener(TvSeriesOneActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.searchField = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // A blank query stops here and the dialog stays open, so the user can type again without
        // reopening it.
        if (this.searchField != null && StringUtils.isBlank(this.searchField)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        String queryText = this.searchField.getText().toString().toLowerCase();
        try {
            // The list is cleared before the scan, so a query with no match leaves it empty.
            // Matches keep the iteration order of seriesById.
            activity.seriesItems.clear();
            for (SeriesInfo series : SeriesInfo.seriesById.values()) {
                if (series.name.toLowerCase().contains(queryText)) {
                    activity.seriesItems.add(series);
                }
            }
            activity.seriesAdapter.notifyDataSetChanged();
            activity.updateCount(1, activity.seriesItems.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
