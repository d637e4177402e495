/*
 * Starts playback of a tapped episode. It records the series through saveSeriesToDb, then builds
 * the stream URL and a display name from the activity's credentials, selected season and episodes
 * list, and launches one of three player activities chosen by a saved preference. The three
 * branches send the same extras and request code and differ only in the target activity, so a new
 * extra has to be added to each of them.
 */
package com.media.alriyadtifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.ui.AppConfig;

import com.media.alriyadtifi.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

public final class EpisodeClickListener2 implements AdapterView.OnItemClickListener {
    public final TvSeriesMobileDetailHandler outer;

    public EpisodeClickListener2(TvSeriesMobileDetailHandler outer) {
        this.outer = outer;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // The save runs before the launch and its exceptions are only logged, so a database
            // failure does not stop playback.
            TvSeriesMobileDetailActivity.saveSeriesToDb(outer.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL has the shape base/series/username/password/id.extension and uses the item at
        // pos, so episodes must be in the same order as the list rows; an episode with id 123 and
        // extension mkv gives a path ending in /123.mkv.
        String vUrl = AppConfig.baseUrl + "/series/" + outer.activity.username + "/" + outer.activity.password + "/" + outer.activity.episodes.get(pos).id + "." + outer.activity.episodes.get(pos).containerExtension;

        outer.activity.pendingText = outer.activity.episodes.get(pos).title;
        // Season and title are appended with no separator, so series Show, season 2 and title
        // Pilot give Show2Pilot; this string is both the name extra and the log text.
        String mToatsName = outer.activity.seriesName + outer.activity.selectedSeason + outer.activity.pendingText;

        Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + mToatsName);

        SharedPreferences savedData = outer.activity.getSharedPreferences("playerPreferences", 0);
        // Mode 0 is MODE_PRIVATE. With no saved appplayer value the default vodexoplayer applies,
        // so the Exo activity is the fallback; any value other than the two named cases opens the
        // VLC activity.
        String playername = savedData.getString("appplayer", "vodexoplayer");
        Intent intent;

        switch (playername) {
            case "vodijkplayer":
                intent = new Intent(outer.activity, IjkSeriesMobilePlayerActivity.class);
                intent.putExtra("url", vUrl);
                intent.putExtra("description", "");
                intent.putExtra("logo", outer.activity.seriesImage);
                intent.putExtra("name", mToatsName);
                intent.putExtra("orgName", outer.activity.seriesName);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                // seasonNo and seasonNameNumberIs both carry the selected season number, and epPos
                // carries the tapped position.
                intent.putExtra("seasonNo", outer.activity.selectedSeason);
                intent.putExtra("seasonNameNumberIs", outer.activity.selectedSeason);
                intent.putExtra("epPos", pos);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", outer.activity.releaseDate);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", outer.activity.seriesId);
                // All three branches use request code 99, so the returned result does not show
                // which player was opened.
                outer.activity.startActivityForResult(intent, 99);
                break;
            case "vodexoplayer":
                intent = new Intent(outer.activity, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", vUrl);
                intent.putExtra("description", "");
                intent.putExtra("logo", outer.activity.seriesImage);
                intent.putExtra("name", mToatsName);
                intent.putExtra("orgName", outer.activity.seriesName);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", outer.activity.selectedSeason);
                intent.putExtra("seasonNameNumberIs", outer.activity.selectedSeason);
                intent.putExtra("epPos", pos);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", outer.activity.releaseDate);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", outer.activity.seriesId);
                outer.activity.startActivityForResult(intent, 99);
                break;
            default:
                intent = new Intent(outer.activity, VlcMobileTvSeriesPlayerActivity.class);
                intent.putExtra("url", vUrl);
                intent.putExtra("description", "");
                intent.putExtra("logo", outer.activity.seriesImage);
                intent.putExtra("name", mToatsName);
                intent.putExtra("orgName", outer.activity.seriesName);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", outer.activity.selectedSeason);
                intent.putExtra("seasonNameNumberIs", outer.activity.selectedSeason);
                intent.putExtra("epPos", pos);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", outer.activity.releaseDate);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", outer.activity.seriesId);
                outer.activity.startActivityForResult(intent, 99);
                break;
        }
    }
}
