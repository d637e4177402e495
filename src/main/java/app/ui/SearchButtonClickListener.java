/*
 * Click handler for the movie search dialog. When StringUtils.isBlank reports the field blank, a
 * toast appears and the dialog stays open. Otherwise the dialog closes and MoviesOneActivity's
 * shared static channelList is rebuilt from every movie in AppData.movies that matches the query
 * by name. The adapter is then notified and the paging counters are reset to describe the filtered
 * list.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.media.alriyadtifi.MoviesOneActivity;
import com.media.alriyadtifi.R;

import java.util.Iterator;

import app.model.Movie;
import app.common.StringUtils;

public final class SearchButtonClickListener implements View.OnClickListener {
    public final Dialog searchDialog;
    public final EditText searchText;
    public final MoviesOneActivity activity;

    public SearchButtonClickListener(MoviesOneActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.searchText = editText;
        this.searchDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.searchText != null && StringUtils.isBlank(this.searchText)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
        } else {
            if (searchDialog.isShowing())
                searchDialog.dismiss();
            String query = this.searchText.getText().toString();
            // An empty query leaves the list and counters as they were, although the dialog has
            // already closed.
            if (query.length() != 0) {
                // Keep only the movies whose name contains the query, ignoring case.
                MoviesOneActivity.channelList.clear();
                Iterator iterator = AppData.movies.values().iterator();
                while (iterator.hasNext()) {
                    Movie movie = (Movie) iterator.next();
                    if (movie.name.toLowerCase().contains(query.toLowerCase())) {
                        MoviesOneActivity.channelList.add(movie);
                    }
                }
                this.activity.channelAdapter.notifyDataSetChanged();
                try {
                    this.activity.channelPage = 1;
                    // Example: a query "man" matching 3 of 50 movies sets the page to 1 and the
                    // count to 3 before both are passed to updateChannelCount. A failure there is
                    // only printed; the filtered list stays shown.
                    this.activity.channelCount = MoviesOneActivity.channelList.size();
                    this.activity.updateChannelCount(this.activity.channelPage, this.activity.channelCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
