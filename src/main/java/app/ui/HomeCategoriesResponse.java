/*
 * Handles the series list reply on the home screen. Each element of the JSON array is passed to
 * SeriesInfo.get, the connecting indicator is hidden, and then isTv picks the path. True rebuilds
 * the home movie and series rows from the AppData caches, each capped at the first 20 entries in
 * the TreeMap's key order. False opens a series screen chosen by device type. A parse failure
 * prints the stack trace and does neither.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Intent;

import androidx.leanback.widget.HorizontalGridView;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.TvSeriesMobileActivity;
import com.media.alriyadtifi.TvSeriesOneActivity;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;

import app.adapters.BottomMoviesAdapter;
import app.adapters.BottomMoviesTvAdapter;
import app.model.Movie;
import app.model.SeriesInfo;
import com.android.volley.Response;

/**
 * Response listener: parses the series JSON array, then either fills the home
 * screen's movie and series rows (up to 20 items each) or opens the series screen.
 */
public final class HomeCategoriesResponse implements Response.Listener {
    public final HomeActivity activity;
    /**
     * True refreshes the home rows; false navigates to a series activity instead.
     */
    public final boolean isTv;

    public HomeCategoriesResponse(HomeActivity activity, boolean isTv) {
        this.activity = activity;
        this.isTv = isTv;
    }

    @Override
    public final void onResponse(Object o) {
        String str = (String) o;
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The return value is discarded, so any effect of this loop comes from
                // SeriesInfo.get itself.
                SeriesInfo.get(jsonArray.getJSONObject(i));
            }
            // Reached only when the whole array parsed; a malformed reply jumps to the catch with
            // the indicator still showing.
            activity.hideConnecting();
            if (isTv) {
                TreeMap<String, Movie> movieMap = AppData.movies;
                // The entry count is checked; an absent or empty movie cache leaves the
                // existing movie row as it is.
                if (movieMap != null && movieMap.size() > 0) {
                    activity.movies.clear();
                    // The movie row is filled from the AppData.movies cache, not from this
                    // response.
                    Iterator iterator = AppData.movies.values().iterator();
                    int peopleCount = 0;
                    Iterator movieIterator = iterator;
                    while (movieIterator.hasNext()) {
                        Movie movie = (Movie) movieIterator.next();
                        // The check runs before each add, so entries 0 to 19 are added and the
                        // 21st breaks the loop; with 7 cached movies all 7 are added.
                        if (peopleCount > 19) {
                            break;
                        }
                        activity.movies.add(movie);
                        peopleCount++;
                    }
                    activity.movieGrid = (HorizontalGridView) activity.findViewById(R.id.hor_grid_view);
                    activity.movieGrid.setWindowAlignment(3);
                    activity.movieGrid.setWindowAlignmentOffsetPercent(35.0f);
                    activity.movieGrid.setOnChildSelectedListener(new GridChildSelectedListener());
                    activity.movieGrid.setOnUnhandledKeyListener(new DpadKeyListener(this));
                    BottomMoviesAdapter movieAdapter = new BottomMoviesAdapter(activity, activity, activity.movies, activity.uiModeManager, activity.displayMetrics.densityDpi, activity.isTablet);
                    activity.movieGrid.setAdapter(movieAdapter);
                    activity.movieGrid.setOnScrollListener(activity.scrollListener);
                    // Runs only after the movie row has its adapter, and only when movies were
                    // cached.
                    HomeActivity.loadFirstVodInfo(activity);
                }
                TreeMap<String, SeriesInfo> seriesMap = AppData.series;
                // Both outcomes of this branch return, so the navigation below is never reached
                // when isTv is true.
                if (seriesMap != null && seriesMap.size() != 0) {
                    activity.seriesList.clear();
                    Iterator iterator = AppData.series.values().iterator();
                    int size = 0;
                    Iterator seriesIterator = iterator;
                    while (seriesIterator.hasNext()) {
                        SeriesInfo series = (SeriesInfo) seriesIterator.next();
                        if (size > 19) {
                            break;
                        }
                        activity.seriesList.add(series);
                        size++;
                    }
                    activity.seriesGrid = (HorizontalGridView) activity.findViewById(R.id.series_hor_grid_view);
                    activity.seriesGrid.setWindowAlignment(3);
                    activity.seriesGrid.setWindowAlignmentOffsetPercent(35.0f);
                    activity.seriesGrid.setOnChildSelectedListener(new GridChildSelectedListener());
                    // The series row gets DpadFocusListener while the movie row got
                    // DpadKeyListener; both receive this response object.
                    activity.seriesGrid.setOnUnhandledKeyListener(new DpadFocusListener(this));
                    BottomMoviesTvAdapter seriesAdapter = new BottomMoviesTvAdapter(activity, activity, activity.seriesList, activity.uiModeManager, activity.displayMetrics.densityDpi, activity.isTablet);
                    activity.seriesGrid.setAdapter(seriesAdapter);
                    activity.seriesGrid.setOnScrollListener(activity.scrollListener);
                    return;
                }
                return;
            }
            // A TV device or a tablet opens TvSeriesOneActivity; anything else opens
            // TvSeriesMobileActivity.
            if (HomeActivity.isTvDevice((UiModeManager) activity.getSystemService("uimode"), activity.displayMetrics.densityDpi)) {
                activity.startActivity(new Intent(activity, TvSeriesOneActivity.class));
            } else if (activity.isTablet) {
                activity.startActivity(new Intent(activity, TvSeriesOneActivity.class));
            } else {
                activity.startActivity(new Intent(activity, TvSeriesMobileActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
