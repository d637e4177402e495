/*
 * Turns a movie details reply into the activity's cached display fields, then opens
 * MoviesOneSingleActivity with them. The info object fills the cached strings. The movie_data
 * object supplies the stream id, name and container extension for the intent, along with the
 * favourites flag, the selected category index and the item index given to the constructor. The
 * cached fields are reset before parsing, so values from an earlier movie do not carry over.
 */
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
    /**
     * Position of the chosen movie in its list, passed on as the mIndex extra.
     */
    public final int idx;

    public MovieDetailsResponse(MoviesOneActivity activity, int idx) {
        this.activity = activity;
        this.idx = idx;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;
        JSONObject fullObject;
        try {
            // An unparseable body returns here before any cached field is touched or any activity
            // started.
            fullObject = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Missing fields fall back to "n/a" for display text and "" for the trailer, backdrop and
        // tmdb id. A type error partway through leaves the rest at those defaults.
        activity.cachedTrailer = "";
        activity.cachedMovieImage = "n/a";
        activity.cachedGenre = "n/a";
        activity.cachedPlot = "n/a";
        activity.cachedCast = "n/a";
        activity.cachedRating = "n/a";
        activity.cachedDirector = "n/a";
        activity.cachedReleaseDate = "n/a";
        activity.cachedDuration = "n/a";
        activity.cachedCoverBack = "";
        activity.cachedTmdbId = "";
        try {
            // A missing info object throws straight to e2, so every field keeps the defaults above
            // and the activity can still open if movie_data is valid.
            JSONObject info = fullObject.getJSONObject("info");
            // Each else branch writes the same default as the reset above.
            if (info.has("youtube_trailer")) {
                activity.cachedTrailer = info.getString("youtube_trailer");
            } else {
                activity.cachedTrailer = "";
            }
            if (info.has("movie_image")) {
                activity.cachedMovieImage = info.getString("movie_image");
            } else {
                activity.cachedMovieImage = "n/a";
            }
            if (info.has("genre")) {
                activity.cachedGenre = info.getString("genre");
            } else {
                activity.cachedGenre = "n/a";
            }
            if (info.has("plot")) {
                activity.cachedPlot = info.getString("plot");
            } else {
                activity.cachedPlot = "n/a";
            }
            if (info.has("cast")) {
                activity.cachedCast = info.getString("cast");
            } else {
                activity.cachedCast = "n/a";
            }
            if (info.has("rating")) {
                activity.cachedRating = info.getString("rating");
            } else {
                activity.cachedRating = "n/a";
            }
            if (info.has("director")) {
                activity.cachedDirector = info.getString("director");
            } else {
                activity.cachedDirector = "n/a";
            }
            if (info.has("releasedate")) {
                activity.cachedReleaseDate = info.getString("releasedate");
            } else {
                activity.cachedReleaseDate = "n/a";
            }
            if (info.has("duration")) {
                activity.cachedDuration = info.getString("duration");
            } else {
                activity.cachedDuration = "n/a";
            }
            // Backdrop has its own try, so a missing, empty or non-string array only clears the
            // cover and tmdb_id is still read; from ["a.jpg","b.jpg"] only "a.jpg" is kept.
            try {
                if (info.has("backdrop_path")) {
                    JSONArray jsonArray = info.getJSONArray("backdrop_path");
                    activity.cachedCoverBack = (String) jsonArray.get(0);
                } else {
                    activity.cachedCoverBack = "";
                }
            } catch (Exception e) {
                activity.cachedCoverBack = "";
                e.printStackTrace();
            }
            // getString turns a numeric tmdb_id such as 550 into "550".
            if (info.has("tmdb_id")) {
                activity.cachedTmdbId = info.getString("tmdb_id");
            } else {
                activity.cachedTmdbId = "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Without movie_data or any of its three strings, no activity starts, though the cached
        // fields keep the parsed info.
        try {
            JSONObject movieData = fullObject.getJSONObject("movie_data");
            String streamId = movieData.getString("stream_id");
            String name = movieData.getString("name");
            String streamExtension = movieData.getString("container_extension");
            Intent intent = new Intent(activity, MoviesOneSingleActivity.class);
            intent.putExtra("movieImage", activity.cachedMovieImage);
            intent.putExtra("movieGenre", activity.cachedGenre);
            intent.putExtra("moviePlot", activity.cachedPlot);
            intent.putExtra("movieCast", activity.cachedCast);
            intent.putExtra("movieRating", activity.cachedRating);
            intent.putExtra("movieDirector", activity.cachedDirector);
            intent.putExtra("releaseDate", activity.cachedReleaseDate);
            intent.putExtra("duration", activity.cachedDuration);
            intent.putExtra("coverback", activity.cachedCoverBack);
            intent.putExtra("youtube", activity.cachedTrailer);
            intent.putExtra("tmdb_id", activity.cachedTmdbId);
            intent.putExtra("streamId", streamId);
            intent.putExtra("name", name);
            intent.putExtra("streamExt", streamExtension);
            intent.putExtra("isFav", activity.favouritesMode);
            intent.putExtra("mIndex", idx);
            intent.putExtra("catIndex", activity.selectedCategoryIndex);
            // Request code 7274 marks this launch when its result comes back to the activity.
            activity.startActivityForResult(intent, 7274);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
