/*
 * Browses the video-on-demand catalogue of a Stalker portal: categories from AppCache.queue fill a
 * list, picking one fills a grid through MoviesAdapter, and picking a movie starts
 * ExoNewMoviesPlayerActivity. Network work runs in AsyncTasks. ConnectTask opens a session when
 * StalkerSession.current is null and reloads the category names. MovieLoadTask fetches pages of
 * movies, with getView asking for the next page at the last cell. LinkTask first obtains a play
 * link when a movie needs one. The flag loading keeps getView from starting a second page request
 * while one runs, and destroyed stops late callbacks from touching the UI.
 */
package com.media.alriyadtifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.ui.AppCache;
import app.ui.Category;
import app.ui.DismissFinishListener;
import app.ui.LocaleHelper;
import app.ui.MoviesDismissListener;
import app.ui.MoviesSearchFocusListener;
import app.ui.StalkerApi;
import app.ui.StalkerSession;
import app.ui.VodMovie;

import java.util.Vector;

/**
 * Stalker portal VOD browser: the portal's categories (AppCache.queue) on the left, the movies of
 * the chosen one in a grid, loaded a page at a time with StalkerApi.loadMovies.
 */
public class MoviesActivity extends AppCompatActivity {
    public static final String TAG = "MoviesActivity";

    public SearchView searchView;
    public View focusFallbackView;
    public ListView categoryList;
    public GridView moviesGrid;
    public MoviesAdapter moviesAdapter;
    /**
     * This is the same Vector as AppCache.queue, and list positions index it.
     * AppCache.getQueueNames must therefore list the names in the same order.
     */
    public Vector<Category> categories;
    /**
     * True from loadMovies until MovieLoadTask.onPostExecute.
     */
    public boolean loading = false;
    /**
     * Set in onDestroy so that tasks finishing later skip their UI work.
     */
    public boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        searchView = (SearchView) findViewById(R.id.movies_search);
        categoryList = (ListView) findViewById(R.id.movies_category_list);
        moviesGrid = (GridView) findViewById(R.id.movies_grid);
        focusFallbackView = categoryList;

        searchView.setOnQueryTextFocusChangeListener(new MoviesSearchFocusListener(this, searchView));
        // Submitting and every keystroke both rebuild the shown list, since
        // MoviesAdapter.notifyDataSetChanged reads the query itself. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                moviesAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                moviesAdapter.notifyDataSetChanged();
                return false;
            }
        });

        moviesAdapter = new MoviesAdapter(this);
        moviesGrid.setAdapter(moviesAdapter);

        categories = AppCache.queue;
        categoryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AppCache.getQueueNames()));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categories.get(position));
            }
        });
        moviesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the adapter's filtered copy, so the position matches the cell the user
                // sees.
                playMovie(moviesAdapter.shown.get(position));
            }
        });

        // With a session already open, the cached categories are shown as they are and no
        // connection is made.
        if (StalkerSession.current == null) {
            new ConnectTask().execute();
        }
    }

    /**
     * Shows the movies of a category; a censored one asks for the parental PIN first.
     */
    public final void openCategory(Category category) {
        // Only the value 1 asks for the PIN; any other value opens the category directly.
        if (category.censored == 1) {
            showPinDialog(category);
            return;
        }
        moviesAdapter.category = category;
        // A category with no pages loaded gets page 0 requested (from 0, to 1 exclusive). Later
        // pages are asked for by getView as the grid reaches its end.
        if (category.loadedPages == 0) {
            loadMovies(category, 0, 1);
        }
        // Shows whatever is already cached right away; MovieLoadTask refreshes the grid again when
        // its page arrives.
        moviesAdapter.notifyDataSetChanged();
        moviesGrid.setSelection(0);
    }

    public final void showPinDialog(final Category category) {
        try {
            final Dialog dialog = new Dialog(MoviesActivity.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.lock_dialog, (ViewGroup) null);
            EditText pinField = (EditText) dialogLayout.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);
            // A window feature has to be requested before setContentView, so this order must stay.
            dialog.requestWindowFeature(1);
            dialog.setContentView(dialogLayout);
            okButton.setOnClickListener(new PinConfirmListener(this, pinField, category, dialog));
            cancelButton.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }

    /**
     * Plays a movie of the open category; one that needs a link gets it from the portal first.
     */
    public final void playMovie(VodMovie movie) {
        // Recorded in AppCache before either path, so both values are set even while LinkTask is
        // still running.
        AppCache.currentCategory = moviesAdapter.category;
        AppCache.currentMovie = movie;
        if (movie.needsLink()) {
            new LinkTask(movie).execute();
        } else {
            openPlayer(movie, movie.url);
        }
    }

    /**
     * Starts ExoNewMoviesPlayerActivity with the extras of its openMoviePlayer: its next/previous
     * walk AppCache.records for catIndex 0 (the "*" category), the current category's movies for
     * 3, from mIndex.
     */
    public final void openPlayer(VodMovie movie, String link) {
        Category category = moviesAdapter.category;
        // The id "*" marks the all-movies category, whose list is AppCache.records rather than
        // category.movies.
        boolean all = category.id.equals("*");
        Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("description", movie.description);
        intent.putExtra("logo", movie.screenshotUrl);
        intent.putExtra("name", movie.name);
        intent.putExtra("orgName", movie.name);
        intent.putExtra("vodOrSeries", "vod");
        // This is the movie's position in the list the player walks, and indexOf gives -1 when the
        // movie is absent. For example, in the "*" category a movie at index 5 of AppCache.records
        // sends mIndex 5 with catIndex 0.
        intent.putExtra("mIndex", (all ? AppCache.records : category.movies).indexOf(movie));
        intent.putExtra("catIndex", all ? 0 : 3);
        intent.putExtra("sFocus", "natural");
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
    }

    /**
     * Loads the pages from (inclusive) to to (exclusive) of a category in the background; the
     * movies go to AppCache.records and, through VodMovie.parse, to the category's own list.
     */
    public void loadMovies(Category category, int from, int to) {
        // The flag is set before the task starts so getView sees it at once; onPostExecute clears
        // it even when the load failed.
        loading = true;
        new MovieLoadTask(category, from, to).execute();
    }

    /**
     * Error dialog; closing it ends the screen.
     */
    public final void showError(String message, DialogInterface.OnDismissListener listener) {
        // The button has no click listener of its own, so pressing it just dismisses the dialog,
        // which fires the listener passed in.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.ok, null).create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Opens the portal session when there is none and loads its categories: 2 means the portal
     * refused this device.
     */
    public final class ConnectTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            StalkerSession session = StalkerApi.newSession();
            int result = StalkerApi.connect(session, MoviesActivity.this);
            // Only result 0 publishes the session and loads categories. Any other code leaves
            // current null, so a later task tries to connect again.
            if (result == 0) {
                StalkerSession.current = session;
                StalkerApi.loadCategories(session);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Stops an error dialog or adapter from being set on an activity that is already
            // destroyed.
            if (destroyed) {
                return;
            }
            Log.d(TAG, "connect: " + result);
            // Code 2 ends with DismissFinishListener; any other non-zero code ends with
            // MoviesDismissListener.
            if (result == 2) {
                showError(getString(R.string.portal_refused), new DismissFinishListener(MoviesActivity.this));
            } else if (result != 0) {
                showError(getString(R.string.portal_unreachable), new MoviesDismissListener(MoviesActivity.this));
            } else {
                // A new adapter is built because the names change once loadCategories has run on
                // this session.
                categoryList.setAdapter(new ArrayAdapter<String>(MoviesActivity.this, android.R.layout.simple_list_item_1, AppCache.getQueueNames()));
            }
        }
    }

    public final class MovieLoadTask extends AsyncTask<Void, Void, Void> {
        public final Category category;
        public final int from;
        public final int to;

        public MovieLoadTask(Category category, int from, int to) {
            this.category = category;
            this.from = from;
            this.to = to;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The task reconnects when there is no session; if connecting fails it returns
                // quietly and onPostExecute still clears loading.
                if (StalkerSession.current == null) {
                    StalkerSession session = StalkerApi.newSession();
                    if (StalkerApi.connect(session, MoviesActivity.this) != 0) {
                        return null;
                    }
                    StalkerSession.current = session;
                }
                Vector<VodMovie> page = StalkerApi.loadMovies(StalkerSession.current, category, from, to);
                // Every fetched page goes into the shared records, which is the list the "*"
                // category shows.
                AppCache.addRecords(page);
                // a category not registered by Category.parse gets its movies here
                for (VodMovie movie : page) {
                    // The contains check keeps a movie out of the category twice when the same
                    // page is fetched again or is already present.
                    if (!category.movies.contains(movie)) {
                        category.movies.add(movie);
                    }
                }
            } catch (Exception ex) {
                // Errors are only printed; onPostExecute still runs, so loading is reset and the
                // grid is redrawn with whatever arrived.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is cleared even after destroy, so it never stays set.
            loading = false;
            if (!destroyed) {
                moviesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gets a movie's play link with create_link as the player's StreamLoader does: a cmd that is
     * not a full URL is the link path itself, and a 403 logs in once more.
     */
    public final class LinkTask extends AsyncTask<Void, Void, String> {
        public final VodMovie movie;

        public LinkTask(VodMovie movie) {
            this.movie = movie;
        }

        @Override
        protected String doInBackground(Void... params) {
            String link;
            boolean retry = false;
            int attempts = 0;
            do {
                // A new session is opened on the first pass when none exists, and on every retry.
                if (retry || StalkerSession.current == null) {
                    StalkerSession session = StalkerApi.newSession();
                    if (StalkerApi.connect(session, MoviesActivity.this) != 0) {
                        return null;
                    }
                    StalkerSession.current = session;
                }
                // The default path is built from the movie id, so movieId 42 gives /media/42.mpg.
                String path = "/media/" + movie.movieId + ".mpg";
                // A url without an http, https, rtmp or rtsp scheme is sent as the path itself.
                if (!movie.url.startsWith("http://") && !movie.url.startsWith("https://") && !movie.url.startsWith("rtmp://")
                        && !movie.url.startsWith("rtsp://")) {
                    path = movie.url;
                }
                link = StalkerApi.createLink(StalkerSession.current, path, movie.seriesParam);
                // At most two create_link calls are made. With a first 403, attempts becomes 1,
                // which is below 2, so the loop logs in again. With a second 403, attempts becomes
                // 2 and the loop stops with that link. lastStatusCode is static and is read right
                // after the call.
                retry = StalkerApi.lastStatusCode == 403 && ++attempts < 2;
            } while (retry);
            return link;
        }

        @Override
        protected void onPostExecute(String link) {
            // as in StreamLoader, the player starts only when the link request reported status 0
            if (!destroyed && link != null && StalkerApi.lastStatusCode == 0) {
                // An empty link falls back to the movie's stored url.
                openPlayer(movie, link.isEmpty() ? movie.url : link);
            }
        }
    }

    /**
     * Grid over the movies of category ("*" = all loaded movies), filtered by the search text.
     * The shown list is a copy taken in notifyDataSetChanged, as the loader adds in the background.
     */
    public class MoviesAdapter extends BaseAdapter {
        public final MoviesActivity activity;
        public Category category;
        public Vector<VodMovie> shown = new Vector<VodMovie>();

        public MoviesAdapter(MoviesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void notifyDataSetChanged() {
            // The filtered list is built separately and swapped in at the end, so getCount and
            // getView never see a half-built list.
            Vector<VodMovie> list = new Vector<VodMovie>();
            if (category != null) {
                // Both sides are lowercased, making the match case-insensitive: the query "Star"
                // matches "Lone Star". An empty query keeps every movie.
                String query = activity.searchView.getQuery().toString().toLowerCase();
                Vector<VodMovie> all = category.id.equals("*") ? AppCache.records : category.movies;
                // Iterates over a copy because MovieLoadTask may add to the source list from its
                // background thread.
                for (VodMovie movie : new Vector<VodMovie>(all)) {
                    if (query.isEmpty() || movie.name.toLowerCase().contains(query)) {
                        list.add(movie);
                    }
                }
            }
            // shown is replaced before super.notifyDataSetChanged, so the grid redraws from the
            // new list.
            shown = list;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and its text and image are overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.movies_grid_item, parent, false);
            }
            VodMovie movie = shown.get(position);
            ((TextView) convertView.findViewById(R.id.movie_name)).setText(movie.name);
            ImageView logo = (ImageView) convertView.findViewById(R.id.movie_logo);
            try {
                // A failed image load is only printed and leaves the cell without a new image.
                Glide.with(activity).load(movie.screenshotUrl).into(logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the last row asks for the next page while the category has more
            int loaded = category.id.equals("*") ? AppCache.records.size() : category.movies.size();
            if (position == shown.size() - 1 && loaded < category.totalCount && !activity.loading) {
                activity.loadMovies(category, category.loadedPages, category.loadedPages + 1);
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy, so a task callback queued after this point sees
        // it.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is passed through LocaleHelper.applySavedLanguage before the activity uses
        // it.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }
}
