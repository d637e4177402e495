/*
 * Responds to a tap on an episode in the series detail screen by building that episode's stream
 * address and starting the series player for request code 99. It first calls
 * TvSeriesM3uDetailActivity.addFavorite on the detail activity. It then reads the episode at the
 * tapped position from the activity's currentEpisodes list, stores its episode number as
 * seasonName and composes a display name. The stored player preference picks the branch, but every
 * branch starts ExoTvSeriesPlayerActivity with the same extras.
 */
package com.media.alriyadtifi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.ui.AppConfig;

public final class EpisodeClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesM3uDetailHandler detail;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // A failure while adding the favourite is caught here so that playback still starts.
        try {
            TvSeriesM3uDetailActivity.addFavorite(detail.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tapped position indexes currentEpisodes, so that list must be in the same order as
        // the adapter rows; e.g. serverUrl S, user u, password p, episode id 42 and extension mkv
        // give S/series/u/p/42.mkv.
        String url = AppConfig.serverUrl + "/series/" + this.detail.activity.username + "/" + this.detail.activity.password + "/"
                + this.detail.activity.currentEpisodes.get(pos).id + "."
                + this.detail.activity.currentEpisodes.get(pos).containerExtension;
        // seasonName is overwritten with the episode number here and is read back on the next
        // line.
        this.detail.activity.seasonName = this.detail.activity.currentEpisodes.get(pos).episodeNum;

        // Parts are joined with no separator, e.g. series "Show", season 2 and episode "5" give
        // "Show25".
        String name = this.detail.activity.seriesName + String.valueOf(this.detail.activity.selectedSeason) + this.detail.activity.seasonName;
        Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + name);
        // Falls back to "vodexoplayer" when no player was ever saved; mode 0 is the private
        // preferences mode.
        String selectedPlayer = this.detail.activity.getSharedPreferences("playerPreferences", 0).getString("appplayer", "vodexoplayer");

        Intent i;
        if (selectedPlayer.equals("vodijkplayer")) {
            i = new Intent(this.detail.activity, ExoTvSeriesPlayerActivity.class);
            i.putExtra("url", url);
            i.putExtra("description", "");
            i.putExtra("logo", this.detail.activity.seriesImage);
            i.putExtra("name", name);
            i.putExtra("orgName", this.detail.activity.seriesName);
            i.putExtra("vodOrSeries", "series");
            i.putExtra("isM3uSeries", true);
            // seasonNo and seasonNameNumberIs both carry the numeric selectedSeason.
            i.putExtra("seasonNo", this.detail.activity.selectedSeason);
            i.putExtra("seasonNameNumberIs", this.detail.activity.selectedSeason);
            i.putExtra("epPos", pos);
            i.putExtra("sFocus", "natural");
            i.putExtra("mYear", this.detail.activity.releaseDate);
            i.putExtra("mGenre", "");
            i.putExtra("series_stream_id", this.detail.activity.seriesStreamId);
            this.detail.activity.startActivityForResult(i, 99);
        } else if (selectedPlayer.equals("vodexoplayer")) {
            i = new Intent(this.detail.activity, ExoTvSeriesPlayerActivity.class);
            i.putExtra("url", url);
            i.putExtra("description", "");
            i.putExtra("logo", this.detail.activity.seriesImage);
            i.putExtra("name", name);
            i.putExtra("orgName", this.detail.activity.seriesName);
            i.putExtra("vodOrSeries", "series");
            i.putExtra("isM3uSeries", true);
            i.putExtra("seasonNo", this.detail.activity.selectedSeason);
            i.putExtra("seasonNameNumberIs", this.detail.activity.selectedSeason);
            i.putExtra("epPos", pos);
            i.putExtra("sFocus", "natural");
            i.putExtra("mYear", this.detail.activity.releaseDate);
            i.putExtra("mGenre", "");
            i.putExtra("series_stream_id", this.detail.activity.seriesStreamId);
            this.detail.activity.startActivityForResult(i, 99);
        } else {
            i = new Intent(this.detail.activity, ExoTvSeriesPlayerActivity.class);
            i.putExtra("url", url);
            i.putExtra("description", "");
            i.putExtra("logo", this.detail.activity.seriesImage);
            i.putExtra("name", name);
            i.putExtra("orgName", this.detail.activity.seriesName);
            i.putExtra("vodOrSeries", "series");
            i.putExtra("isM3uSeries", true);
            i.putExtra("seasonNo", this.detail.activity.selectedSeason);
            i.putExtra("seasonNameNumberIs", this.detail.activity.selectedSeason);
            i.putExtra("epPos", pos);
            i.putExtra("sFocus", "natural");
            i.putExtra("mYear", this.detail.activity.releaseDate);
            i.putExtra("mGenre", "");
            i.putExtra("series_stream_id", this.detail.activity.seriesStreamId);
            this.detail.activity.startActivityForResult(i, 99);
        }

    }

    /**
     * The handler gives access to the detail activity, whose current fields are read on each
     * click.
     */
    public EpisodeClickListener(TvSeriesM3uDetailHandler handler) {
        detail = handler;
    }
}
