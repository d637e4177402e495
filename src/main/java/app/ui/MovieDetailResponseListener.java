/*
 * Turns a movie-detail JSON response into an Intent for MoviesM3uDetailActivity and starts it for
 * a result. Descriptive fields are read from the "info" object with fallback text, while
 * identifiers come from "movie_data". The list position and the activity's category and favourites
 * state travel along as extras. Any parse failure is printed and no screen opens.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.media.alriyadtifi.MoviesM3uDetailActivity;
import com.media.alriyadtifi.MoviesMobileActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MovieDetailResponseListener
        implements Response.Listener<String> {

    public final MoviesMobileActivity activity;
    /**
     * Index of the tapped movie in the list, returned to the caller as the "mIndex" extra.
     */
    public final int position;

    public MovieDetailResponseListener(MoviesMobileActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onResponse(String response) {
        try {
            Log.d("MoviesMobileActivity", "onResponse: " + response);

            JSONObject root = new JSONObject(response);
            // "info" and "movie_data" are required; without either, getJSONObject throws and
            // nothing is launched.
            JSONObject info = root.getJSONObject("info");

            // Each optional field falls back to the text "n/a", so the detail screen always
            // receives a string.
            String trailer = info.has("youtube_trailer")
                    ? info.getString("youtube_trailer")
                    : "n/a";
            String image = info.has("movie_image")
                    ? info.getString("movie_image")
                    : "n/a";
            String genre = info.has("genre")
                    ? info.getString("genre")
                    : "n/a";
            String plot = info.has("plot")
                    ? info.getString("plot")
                    : "n/a";
            String cast = info.has("cast")
                    ? info.getString("cast")
                    : "n/a";
            String rating = info.has("rating")
                    ? info.getString("rating")
                    : "n/a";
            String director = info.has("director")
                    ? info.getString("director")
                    : "n/a";
            String releaseDate = info.has("releasedate")
                    ? info.getString("releasedate")
                    : "n/a";
            String duration = info.has("duration")
                    ? info.getString("duration")
                    : "n/a";
            // Only the first backdrop is used; a missing key, an empty array or a non-string entry
            // all yield the text "null" instead of failing the whole response.
            String cover;
            try {
                if (info.has("backdrop_path")) {
                    JSONArray backdrop = info.getJSONArray("backdrop_path");
                    cover = (String) backdrop.get(0);
                } else {
                    cover = "null";
                }
            } catch (Exception e) {
                e.printStackTrace();
                cover = "null";
            }

            JSONObject movieData = root.getJSONObject("movie_data");
            // stream_id, name and container_extension are mandatory; a missing one aborts through
            // the outer catch.
            String streamId = movieData.getString("stream_id");
            String name = movieData.getString("name");
            String extension = movieData.getString("container_extension");

            Intent intent = new Intent(activity, MoviesM3uDetailActivity.class);
            intent.putExtra("movieImage", image);
            intent.putExtra("movieGenre", genre);
            intent.putExtra("moviePlot", plot);
            intent.putExtra("movieCast", cast);
            intent.putExtra("movieRating", rating);
            intent.putExtra("movieDirector", director);
            intent.putExtra("releaseDate", releaseDate);
            intent.putExtra("duration", duration);
            intent.putExtra("coverback", cover);
            intent.putExtra("youtube", trailer);
            intent.putExtra("streamId", streamId);
            intent.putExtra("name", name);
            intent.putExtra("streamExt", extension);
            // Category and favourites state are read from the activity at response time, not when
            // the request was made.
            intent.putExtra("isFav", activity.favouritesMode);
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", activity.selectedCategory);

            // The activity's result handling must check this same request code.
            activity.startActivityForResult(intent, 7274);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
