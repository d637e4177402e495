/*
 * Volley success callback that parses the response string as a JSON array, hands each object to
 * Movie.get, and then either continues to the series load or opens a movies screen. The seriesOnly
 * flag fixed at construction picks the branch. TV devices and tablets get MoviesOneActivity, and
 * phones get MoviesMobileActivity. Any exception, including a response that is not a JSON array,
 * is printed and ends the step, so no screen opens and loading stops at the failing element.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.MoviesMobileActivity;
import com.media.alriyadtifi.MoviesOneActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;
import app.model.Movie;

public final class HomeMoviesLoadListener implements Response.Listener {
    public final HomeActivity activity;
    public final boolean seriesOnly;

    public HomeMoviesLoadListener(HomeActivity activity, final boolean seriesOnly) {
        this.activity = activity;
        this.seriesOnly = seriesOnly;
    }

    @Override
    public void onResponse(Object response) {
        try {
            JSONArray jsonArray = new JSONArray((String) response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Movie.get(json);
            }

            // This branch runs only when seriesOnly is true, so loadSeries always receives true
            // here.
            if (this.seriesOnly) {
                this.activity.loadSeries(this.seriesOnly);
            } else {
                UiModeManager uiModeManager = (UiModeManager) this.activity.getSystemService(Context.UI_MODE_SERVICE);
                boolean isTV = HomeActivity.isTvDevice(uiModeManager, this.activity.displayMetrics.densityDpi);

                if (isTV) {
                    this.activity.startActivity(new Intent(this.activity, MoviesOneActivity.class));
                } else if (this.activity.isTablet) {
                    this.activity.startActivity(new Intent(this.activity, MoviesOneActivity.class));
                } else {
                    this.activity.startActivity(new Intent(this.activity, MoviesMobileActivity.class));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
