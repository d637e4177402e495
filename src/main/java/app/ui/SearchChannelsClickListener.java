/*
 * Runs a channel search from a dialog. Blank input shows a toast and leaves the dialog open.
 * Otherwise the dialog closes and the activity's channel list is refilled from AppData.liveStreams
 * before the adapter is told to redraw.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.LiveStream;

import com.media.alriyadtifi.ExoMobileChannelsActivity;
import com.media.alriyadtifi.R;

import java.util.Objects;
import app.common.StringUtils;

public final class SearchChannelsClickListener implements View.OnClickListener {
    public final ExoMobileChannelsActivity activity;
    public final Dialog dialog;
    public final EditText searchField;

    @Override
    public final void onClick(View view) {
        EditText searchEditText = this.searchField;
        // StringUtils.isBlank decides what counts as blank; only then does the dialog stay open
        // with the no_text_found_to_search toast.
        if (searchEditText != null && StringUtils.isBlank(searchEditText)) {
            ExoMobileChannelsActivity exoMobileChannelsActivity = this.activity;
            Toast.makeText(exoMobileChannelsActivity, exoMobileChannelsActivity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        ExoMobileChannelsActivity exoActivity = this.activity;
        String queryText = this.searchField.getText().toString();
        int i_press_count = ExoMobileChannelsActivity.screenHeight;
        Objects.requireNonNull(exoActivity);
        try {
            if (queryText.length() != 0) {
                // The list is cleared before matching, so the search always filters the full
                // stream list rather than the last result; with no match the list ends up empty.
                exoActivity.channels.clear();
                for (LiveStream liveStream : AppData.liveStreams) {
                    // Case is ignored by lowercasing both sides; for example, the query "news"
                    // matches names containing News or NEWS.
                    if (liveStream.name.toLowerCase().contains(queryText.toLowerCase())) {
                        exoActivity.channels.add(liveStream);
                    }
                }
                exoActivity.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SearchChannelsClickListener(ExoMobileChannelsActivity exoMobileChannelsActivity, EditText editText, Dialog dialog) {
        this.activity = exoMobileChannelsActivity;
        this.searchField = editText;
        this.dialog = dialog;
    }
}
