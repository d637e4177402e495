/*
 * A blank query only shows a toast and keeps the dialog open; otherwise the dialog closes before
 * the list is filtered.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.model.StreamIndex;

import com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity;
import com.media.alriyadtifi.R;

import app.common.StringUtils;

/**
 * Search dialog button of the M3U channel list: shows the channels whose name contains the text,
 * ignoring case, out of the full list.
 */
public final class SearchConfirmListener implements View.OnClickListener {
    public final M3uClassicExoMobileActivity activity;
    public final Dialog dialog;
    public final EditText searchField;

    public SearchConfirmListener(M3uClassicExoMobileActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.searchField = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.searchField != null && StringUtils.isBlank(this.searchField)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // The query and each channel name are both lowercased, so "news" matches "BBC News HD".
        String queryText = this.searchField.getText().toString().toLowerCase();
        try {
            // The shown list is cleared and refilled from channelBackup, so each search starts
            // from every channel rather than from the last result; no match leaves the list empty.
            activity.visibleChannels.clear();
            for (StreamIndex channel : activity.channelBackup) {
                if (channel.name.toLowerCase().contains(queryText)) {
                    activity.visibleChannels.add(channel);
                }
            }
            // The adapter is told to redraw only after the list is rebuilt; an exception during
            // filtering is printed and skips this refresh.
            activity.channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
