/*
 * Parses a series info response and fills the mobile series activity. Each of eight keys in the
 * info object is copied into an activity field, or set to n/a if absent. The cover is then loaded
 * with Glide, and the text views and rating bar are updated from those fields. If the body is not
 * JSON with an info object, nothing on screen changes.
 */
package app.ui;

import android.util.Log;

import com.bumptech.glide.Glide;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.TvSeriesMobileActivity;

import org.json.JSONObject;
import com.android.volley.Response;

public final class MovieInfoResponseListener implements Response.Listener {
    public final TvSeriesMobileActivity activity;

    public MovieInfoResponseListener(TvSeriesMobileActivity tvSeriesMobileActivity) {
        this.activity = tvSeriesMobileActivity;
    }

    @Override
    public final void onResponse(Object obj) {
        // The response arrives as Object and is cast to String, so the request must deliver a
        // string body.
        String str = (String) obj;
        try {
            // getJSONObject throws when info is missing or not an object, which skips every update
            // below.
            JSONObject jSONObject = new JSONObject(str).getJSONObject("info");
            if (jSONObject.has("name")) {
                // getString also turns non-string values into text; for example, a numeric rating
                // 7.4 becomes "7.4".
                this.activity.seriesName = jSONObject.getString("name");
            } else {
                this.activity.seriesName = "n/a";
            }
            if (jSONObject.has("cover")) {
                this.activity.coverUrl = jSONObject.getString("cover");
            } else {
                this.activity.coverUrl = "n/a";
            }
            if (jSONObject.has("genre")) {
                this.activity.genre = jSONObject.getString("genre");
            } else {
                this.activity.genre = "n/a";
            }
            if (jSONObject.has("plot")) {
                this.activity.plot = jSONObject.getString("plot");
            } else {
                this.activity.plot = "n/a";
            }
            if (jSONObject.has("cast")) {
                this.activity.cast = jSONObject.getString("cast");
            } else {
                this.activity.cast = "n/a";
            }
            if (jSONObject.has("rating")) {
                this.activity.rating = jSONObject.getString("rating");
            } else {
                this.activity.rating = "n/a";
            }
            if (jSONObject.has("director")) {
                this.activity.director = jSONObject.getString("director");
            } else {
                this.activity.director = "n/a";
            }
            if (jSONObject.has("releaseDate")) {
                this.activity.releaseDate = jSONObject.getString("releaseDate");
            } else {
                this.activity.releaseDate = "n/a";
            }
            try {
                // Only a null or empty cover goes straight to the placeholder drawable; any other
                // value, n/a included, is handed to Glide as a URL with the placeholder shown
                // meanwhile.
                if (this.activity.coverUrl == null || this.activity.coverUrl.isEmpty()) {
                    Glide.with(this.activity).load(R.drawable.placeholderblue1).into(this.activity.posterView);
                } else {
                    Glide.with(this.activity).load(this.activity.coverUrl).placeholder(R.drawable.placeholderblue1).into(this.activity.posterView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.activity.movieNameText.setText(this.activity.seriesName + "");
            // Age and length have no source in this response and are set blank.
            this.activity.ageText.setText("");
            this.activity.genreText.setText(this.activity.genre + "");
            this.activity.yearText.setText(this.activity.releaseDate + "");
            this.activity.lengthText.setText("");
            this.activity.directorText.setText("" + this.activity.director);
            this.activity.actorsText.setText("" + this.activity.cast);
            this.activity.descriptionText.setText(this.activity.plot + "");
            try {
                Log.d("TvSeriesMobileActivity", "onCreateView: " + this.activity.rating);
                // Rating rules: null, the text "null" or an empty string gives 0, and N/A in any
                // case gives 0. Any other value is parsed and halved; for example, 8.6 becomes
                // 4.3. A non-numeric value makes parseFloat throw, which leaves the bar unchanged.
                if (this.activity.rating == null || "null".equals(this.activity.rating) || this.activity.rating.isEmpty()) {
                    this.activity.ratingBar.setRating(0.0f);
                } else if (!this.activity.rating.equalsIgnoreCase("N/A")) {
                    float parseFloat = Float.parseFloat(this.activity.rating) / 2.0f;
                    Log.d("TvSeriesMobileActivity", "onCreateView: " + parseFloat);
                    this.activity.ratingBar.setRating(parseFloat);
                } else {
                    this.activity.ratingBar.setRating(0.0f);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
