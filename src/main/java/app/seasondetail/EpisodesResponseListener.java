/*
 * Turns a JSON string response into season data for the series detail screen. Each key of the
 * "episodes" object is a season key mapped to an array of episodes; these fill the shared
 * AppData.seasons map, and the activity's seasonList is rebuilt from that map. It then calls
 * populateSeasons and posts a SeasonSetupRunnable 400 ms later. If "episodes" is missing, it only
 * shows a toast. Any parse error is printed and swallowed.
 */
package app.seasondetail;

import com.android.volley.Response;

import android.os.Handler;
import android.widget.Toast;

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;
import com.media.alriyadtifi.R;

import app.ui.AppData;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.EpisodeDetail;
import app.model.IntRange;
import app.model.SeasonDetail;

// Listener for episodes response
public final class EpisodesResponseListener implements Response.Listener {
    public final PM3uSeriesSeasonDetailActivity activity;
    
    public EpisodesResponseListener(PM3uSeriesSeasonDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        String d = (String) response;
        try {
            JSONObject jsonObject = new JSONObject(d);
            // Without an "episodes" key, resetSeasonData is not called and the season list is left
            // as it was.
            if (!jsonObject.has("episodes")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
            } else {
                // This runs before any season is put into AppData.seasons, so the reset comes
                // before the map is refilled.
                activity.resetSeasonData();
                /* Holding seasons with it's number */
                JSONObject episodesJsonObj = jsonObject.getJSONObject("episodes");
                Iterator<String> episodeKeys = episodesJsonObj.keys();
                while (episodeKeys.hasNext()) {
                    String seasonKey = episodeKeys.next();
                    JSONArray jsonArrayEpisodes = episodesJsonObj.getJSONArray(seasonKey);
                    SeasonDetail season = new SeasonDetail();
                    for (int i = 0; i < jsonArrayEpisodes.length(); i++) {
                        EpisodeDetail episode = EpisodeDetail.get(jsonArrayEpisodes.getJSONObject(i));
                        season.episodes.add(episode);
                    }
                    // seasonNumber stores the episode count, not the season key. For example, key
                    // "2" with 8 episodes gives seasonNumber 8, and an empty array gives 0.
                    if (jsonArrayEpisodes.length() > 0) {
                        season.seasonNumber = jsonArrayEpisodes.length();
                    } else {
                        season.seasonNumber = 0;
                    }
                    try {
                        // A key that is not an integer throws NumberFormatException here. It is
                        // caught, so only that season is dropped and the loop goes on with the
                        // next key.
                        AppData.seasons.put(Integer.parseInt(seasonKey), season);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                activity.seasonList.clear();
                // Each IntRange pairs a season key (start) with that season's episode count. Their
                // order follows the key iteration order of AppData.seasons.
                for (int seasonNum : AppData.seasons.keySet()) {
                    activity.seasonList.add(new IntRange(seasonNum, AppData.seasons.get(seasonNum).seasonNumber));
                }
                PM3uSeriesSeasonDetailActivity.populateSeasons(activity);
                Handler handler = new Handler();
                // new Handler() binds to the looper of the current thread, so the setup runs on
                // that thread 400 ms after populateSeasons.
                handler.postDelayed(new SeasonSetupRunnable(this), 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
