/*
 * Switches the series detail screen to the season tapped in the season list. It reads the season
 * number from the tapped row's text and refills currentEpisodes from AppData.seasons for that
 * number, in stored or reversed order depending on ascendingOrder. It then refreshes the grid
 * adapter on TV devices and the list adapter otherwise, and moves the selection to the first row.
 */
package com.media.alriyadtifi;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.SeasonDetail;
import app.ui.AppData;

public final class SeasonSelectListener implements AdapterView.OnItemClickListener {
    public final TvSeriesM3uDetailHandler detail;
    public final UiModeManager uiModeManager;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        try {
            TextView seasonNumberText = view.findViewById(R.id.season_number);
            // The number shown in the row, not pos, is the key into AppData.seasons. A non-numeric
            // label throws here, before the episode list is cleared.
            detail.activity.selectedSeason = Integer.parseInt(seasonNumberText.getText().toString().trim());
            detail.activity.currentEpisodes.clear();
            SeasonDetail selectedSeason = AppData.seasons.get(detail.activity.selectedSeason);

            // Example: stored episodes [e1, e2, e3] become [e3, e2, e1] when ascendingOrder is
            // false.
            if (detail.activity.ascendingOrder) {
                for (int i = 0; i < selectedSeason.episodes.size(); ++i) {
                    detail.activity.currentEpisodes.add(selectedSeason.episodes.get(i));
                }
            } else {
                for (int i = selectedSeason.episodes.size() - 1; i >= 0; --i) {
                    detail.activity.currentEpisodes.add(selectedSeason.episodes.get(i));
                }
            }

            (HomeActivity.isTvDevice(uiModeManager, detail.activity.displayMetrics.densityDpi)
                    ? detail.activity.episodeGridAdapter
                    : detail.activity.episodeListAdapter).notifyDataSetChanged();
            detail.activity.episodesList.invalidate();
            // The selection moves back to the first row only when there is at least one episode to
            // show.
            if (detail.activity.currentEpisodes != null && !detail.activity.currentEpisodes.isEmpty()) {
                detail.activity.episodesList.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SeasonSelectListener (TvSeriesM3uDetailHandler detailHandler, UiModeManager uiModeManager) {
        this.detail = detailHandler;
        this.uiModeManager = uiModeManager;
    }
}
