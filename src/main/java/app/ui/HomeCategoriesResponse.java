package app.ui;

import android.app.UiModeManager;
import android.content.Intent;

import androidx.leanback.widget.HorizontalGridView;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.TvSeriesMobileActivity;
import com.media.alriyadtifi.TvSeriesOneActivity;

import java.util.Iterator;

import org.json.JSONArray;

import app.adapters.BottomMoviesAdapter;
import app.adapters.BottomMoviesTvAdapter;
import app.grid.GridChildSelectedListener;
import app.model.Movie;
import app.model.SeriesInfo;
import app.widget.ProgressCalculator;

/**
 * Response listener: parses the series JSON array, then either fills the home
 * screen's movie and series rows (up to 20 items each) or opens the series screen.
 */
public final class HomeCategoriesResponse implements a1.s_2.b_2 {
    public final HomeActivity activity;
    public final boolean isTv;

    public HomeCategoriesResponse(HomeActivity activity, boolean isTv) {
        this.activity = activity;
        this.isTv = isTv;
    }

    @Override
    public final void a(Object o) {
        String str = (String) o;
        try {
            // Every array element is parsed before any row is shown; one malformed element aborts
            // the whole response through the catch below.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                SeriesInfo.parseSeries(jsonArray.getJSONObject(i));
            }
            // Hidden before the branch so the connecting indicator clears on both the home-row
            // path and the navigation path.
            activity.hideConnecting();
            if (isTv) {
                v5.b_2 movieMap = CachedLists.movies;
                // Field g is used as the entry count; an absent or empty movie cache leaves the
                // existing movie row as it is.
                if (movieMap != null && movieMap.g > 0) {
                    activity.movies.clear();
                    Iterator iterator = ((v5.d.a_2) CachedLists.movies.h()).iterator();
                    int peopleCount = 0;
                    v5.b_2.b_3 movieIterator = (v5.b_2.b_3) iterator;
                    while (movieIterator.hasNext()) {
                        Movie movie = (Movie) movieIterator.next();
                        // Caps the row at 20 items: counts 0 to 19 are added, and the 21st entry
                        // stops the loop.
                        if (peopleCount > 19) {
                            break;
                        }
                        activity.movies.add(movie);
                        peopleCount++;
                    }
                    activity.movieGrid = (HorizontalGridView) activity.findViewById(R.id.hor_grid_view);
                    // Alignment 3 with a 35% offset keeps the selected card about a third of the
                    // way across the row.
                    activity.movieGrid.setWindowAlignment(3);
                    activity.movieGrid.setWindowAlignmentOffsetPercent(35.0f);
                    activity.movieGrid.setOnChildSelectedListener(new ProgressCalculator());
                    activity.movieGrid.setOnUnhandledKeyListener(new DpadKeyListener(this));
                    BottomMoviesAdapter movieAdapter = new BottomMoviesAdapter(activity, activity, activity.movies, activity.uiModeManager, activity.displayMetrics.densityDpi, activity.isTablet);
                    activity.movieGrid.setAdapter(movieAdapter);
                    activity.movieGrid.setOnScrollListener(activity.scrollListener);
                    // Runs only after the movie adapter is attached, so the first item's details
                    // can be loaded into the filled row.
                    HomeActivity.loadFirstVodInfo(activity);
                }
                v5.b_2 seriesMap = CachedLists.series;
                // Same 20-item cap and layout as the movie row, built on the series cache and the
                // series grid.
                if (seriesMap != null && seriesMap.g != 0) {
                    activity.seriesList.clear();
                    Iterator iterator = ((v5.d.a_2) CachedLists.series.h()).iterator();
                    int size = 0;
                    v5.b_2.b_3 seriesIterator = (v5.b_2.b_3) iterator;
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
                    activity.seriesGrid.setOnUnhandledKeyListener(new DpadFocusListener(this));
                    BottomMoviesTvAdapter seriesAdapter = new BottomMoviesTvAdapter(activity, activity, activity.seriesList, activity.uiModeManager, activity.displayMetrics.densityDpi, activity.isTablet);
                    activity.seriesGrid.setAdapter(seriesAdapter);
                    activity.seriesGrid.setOnScrollListener(activity.scrollListener);
                    // Both returns end the TV path, so the series screen is opened only when isTv
                    // is false.
                    return;
                }
                return;
            }
            // TV devices and tablets get TvSeriesOneActivity, and phones get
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
