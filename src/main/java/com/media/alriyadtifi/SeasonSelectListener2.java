/*
 * Handles a tap on a season row. The season number is parsed from the row's season_number text and
 * stored as the selected season, and the episodes list that EpisodeClickListener2 indexes is
 * refilled from AppData.seasons before the adapter is refreshed.
 */
package com.media.alriyadtifi;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.SeasonDetail;
import app.ui.AppData;

public final class SeasonSelectListener2 implements AdapterView.OnItemClickListener{

    public final TvSeriesMobileDetailHandler outer;

    public SeasonSelectListener2(TvSeriesMobileDetailHandler tvSeriesMobileDetailHandler) {
        this.outer = tvSeriesMobileDetailHandler;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            Log.d("MoviesVivaDramaDetailAc", "onItemSelected: called...");
            TextView mSeasonNo = view.findViewById(R.id.season_number);
            String sNo = mSeasonNo.getText().toString().trim();
            // A label that is not an integer throws here and is caught below, before the season or
            // the episodes change.
            int sSeasonNo = Integer.parseInt(sNo);
            outer.activity.selectedSeason = sSeasonNo;

            outer.activity.episodes.clear();
            // The lookup is by season number, not row position; if it throws, the episodes list is
            // already cleared and the adapter is not notified.
            SeasonDetail details = AppData.seasons.get(outer.activity.selectedSeason);

            for (int j = 0; j < details.episodes.size(); j++) {
                outer.activity.episodes.add(details.episodes.get(j));
            }
            outer.activity.episodesAdapter.notifyDataSetChanged();
            outer.activity.episodesList.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
