package app.ui;

import android.content.Intent;

import com.media.alriyadtifi.MoviesOneActivity;
import com.media.alriyadtifi.MoviesOneSingleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

/**
 * Response listener: reads the movie details from the JSON, caches them
 * in the activity and opens MoviesOneSingleActivity.
 */
public final class MovieDetailsResponse implements Response.Listener {
    public final MoviesOneActivity activity;
    public final int idx;

    public MovieDetailsResponse(MoviesOneActivity activity, int idx) {
        this.activity = activity;
        this.idx = idx;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;
        JSONObject fullObject;
        // Text that is not valid JSON ends the handler here, and no screen opens.
        try {
            fullObject = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Missing fields fall back to "n/a" for display text and "" for the trailer, backdrop and
        // tmdb id. A type error partway through leaves the rest at those defaults.
        activity.cachedTextI = "";
        activity.cachedTextA = "n/a";
        activity.cachedTextB = "n/a";
        activity.cachedTextC = "n/a";
        activity.cachedTextD = "n/a";
        activity.cachedTextE = "n/a";
        activity.cachedTextF = "n/a";
        activity.cachedTextG = "n/a";
        activity.cachedTextH = "n/a";
        activity.cachedTextJ = "";
        activity.cachedTextK = "";
        try {
            JSONObject info = fullObject.getJSONObject("info");
            if (info.has("youtube_trailer")) {
                activity.cachedTextI = info.getString("youtube_trailer");
            } else {
                activity.cachedTextI = "";
            }
            if (info.has("movie_image")) {
                activity.cachedTextA = info.getString("movie_image");
            } else {
                activity.cachedTextA = "n/a";
            }
            if (info.has("genre")) {
                activity.cachedTextB = info.getString("genre");
            } else {
                activity.cachedTextB = "n/a";
            }
            if (info.has("plot")) {
                activity.cachedTextC = info.getString("plot");
            } else {
                activity.cachedTextC = "n/a";
            }
            if (info.has("cast")) {
                activity.cachedTextD = info.getString("cast");
            } else {
                activity.cachedTextD = "n/a";
            }
            if (info.has("rating")) {
                activity.cachedTextE = info.getString("rating");
            } else {
                activity.cachedTextE = "n/a";
            }
            if (info.has("director")) {
                activity.cachedTextF = info.getString("director");
            } else {
                activity.cachedTextF = "n/a";
            }
            if (info.has("releasedate")) {
                activity.cachedTextG = info.getString("releasedate");
            } else {
                activity.cachedTextG = "n/a";
            }
            if (info.has("duration")) {
                activity.cachedTextH = info.getString("duration");
            } else {
                activity.cachedTextH = "n/a";
            }
            // Own try block so an empty or non-string backdrop array gives "" without losing
            // tmdb_id.
            try {
                if (info.has("backdrop_path")) {
                    JSONArray jsonArray = info.getJSONArray("backdrop_path");
                    // Takes only the first backdrop, so ["a.jpg","b.jpg"] gives "a.jpg".
                    activity.cachedTextJ = (String) jsonArray.get(0);
                } else {
                    activity.cachedTextJ = "";
                }
            } catch (Exception e) {
                activity.cachedTextJ = "";
                e.printStackTrace();
            }
            if (info.has("tmdb_id")) {
                activity.cachedTextK = info.getString("tmdb_id");
            } else {
                activity.cachedTextK = "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // stream_id, name and container_extension are required; if any is missing, nothing is
            // launched.
            JSONObject movieData = fullObject.getJSONObject("movie_data");
            String streamId = movieData.getString("stream_id");
            String name = movieData.getString("name");
            String streamExtension = movieData.getString("container_extension");
            Intent intent = new Intent(activity, MoviesOneSingleActivity.class);
            intent.putExtra("movieImage", activity.cachedTextA);
            intent.putExtra("movieGenre", activity.cachedTextB);
            intent.putExtra("moviePlot", activity.cachedTextC);
            intent.putExtra("movieCast", activity.cachedTextD);
            intent.putExtra("movieRating", activity.cachedTextE);
            intent.putExtra("movieDirector", activity.cachedTextF);
            intent.putExtra("releaseDate", activity.cachedTextG);
            intent.putExtra("duration", activity.cachedTextH);
            intent.putExtra("coverback", activity.cachedTextJ);
            intent.putExtra("youtube", activity.cachedTextI);
            intent.putExtra("tmdb_id", activity.cachedTextK);
            intent.putExtra("streamId", streamId);
            intent.putExtra("name", name);
            intent.putExtra("streamExt", streamExtension);
            intent.putExtra("isFav", activity.favouritesMode);
            intent.putExtra("mIndex", idx);
            intent.putExtra("catIndex", activity.selectedCategoryIndex);
            // Request code 7274 lets onActivityResult tell this result apart; mIndex and catIndex
            // identify the chosen item on return.
            activity.startActivityForResult(intent, 7274);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
