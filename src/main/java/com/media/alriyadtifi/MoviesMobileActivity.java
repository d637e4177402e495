/*
 * Movie browsing screen where a category list picks which movies fill a grid, while a clock, a
 * sort dialog, a search box and per-movie dialogs all act on the same list. Every change clears
 * and refills the shared movies Vector in place, then notifies movieAdapter. List position 0 means
 * all movies, 1 means favourites, and 2 onward map to AppData.vodCategories; sortMovies repeats
 * this mapping. Favourite and history entries are stored as the server URL followed by a stream
 * id, and are shown only when that id is found in Movie.moviesById.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.DateUtils;
import app.ui.LocaleHelper;
import app.ui.NameAscComparator2;
import app.ui.NameDescComparator;
import app.ui.TitleDescComparator;
import app.ui.SortAscendingClickListener;
import app.ui.SortDescendingClickListener;
import app.ui.SortLatestClickListener;
import app.ui.SortNoneClickListener;
import app.ui.SortRatingClickListener;
import app.ui.MoviesErrorListener;
import app.ui.MoviesRequest;
import app.ui.MovieDetailResponseListener;

import app.adapters.CategoryAdapter;
import app.adapters.ProgramListAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.model.CategoryGroup;
import app.model.Movie;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the screen state that the listeners below share. The two mode flags decide which dialog a
 * long press opens and how a returning activity result rebuilds the grid.
 */
public class MoviesMobileActivity extends AppCompatActivity {

    /**
     * Backing list handed to movieAdapter. Every view change clears and refills it in place, then
     * notifies the adapter, and grid positions index into this Vector.
     */
    public Vector<Movie> movies = new Vector<Movie>();
    public ProgramListAdapter movieAdapter;
    /**
     * Query parameters for the detail request, rebuilt on each grid click before fetchVodInfo
     * queues it. The request can reach this map only through this activity.
     */
    public HashMap<String, String> requestParams;
    /**
     * Left side of the "current / total" count text. It is reset to 1 after a favourites, history
     * or search rebuild, and is left unchanged by a category click.
     */
    public int currentPosition = 0;
    public RelativeLayout topLayout;
    /**
     * List position last clicked: 0 is all, 1 is favourites, and n of 2 or more is
     * AppData.vodCategories entry n - 2. sortMovies reads it to reload the same set.
     */
    public int selectedCategory;
    public int totalCount;
    /**
     * Mode flags set by a category click. favouritesMode makes a long press offer only removal and
     * makes a returning result rebuild the favourites grid; historyMode sends a long press to the
     * history dialog.
     */
    public boolean historyMode = false;
    public boolean favouritesMode = false;
    public boolean isTablet;

    public ListView categoryList;
    public TextView dateTimeView;

    /**
     * Static, so the first onCreate creates it and later instances and sortMovies reuse it.
     */
    public static FavouritesStore favouritesStore;
    /**
     * Volley queue that fetchVodInfo creates on first use from the application context, then
     * shares across every instance of this activity.
     */
    private static RequestQueue vodQueue;

    public GridView movieGrid;
    /**
     * Set by a long press so that a click delivered on release returns early. It is cleared by the
     * dialog buttons and by any selection change in the category list.
     */
    public boolean suppressClick = false;
    /**
     * Stream id of the movie last long-pressed. The favourite dialog buttons read it when tapped,
     * not when the dialog is built, so the latest long press wins.
     */
    public String pendingChannelId = "";
    public TextView countText;
    // clock tick
    public boolean destroyed;
    /**
     * Redraws the time and date header and reposts itself every 20000 ms while destroyed is false;
     * onCreate makes the first post. The repost sits inside the same try as the redraw, so an
     * exception is logged and ends the chain.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar mcurrentTime = Calendar.getInstance();
                DateFormat dfTime = new SimpleDateFormat("HH:mm");
                DateFormat dfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(dfTime.format(mcurrentTime.getTime()) + " | " + dfDate.format(mcurrentTime.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(this, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }

        }
    };

    public HistoryStore historyStore;
    public DateUtils posterCache;
    public EditText searchField;
    public ImageButton searchButton;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Applies the sort choice saved under "stb_sort_Pref_name", then redraws the grid and jumps to
     * the first item. The default choice keeps the current order. "stb_sort_latest" reloads the
     * selected category's movies in their source order instead of sorting. The rating, ascending
     * and descending choices sort the existing list with the named comparators. An unknown stored
     * value changes nothing except the redraw.
     */
    public static void sortMovies(MoviesMobileActivity activity) {
        try {
            SharedPreferences sort_pref = activity.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String sort_pref_name = sort_pref.getString("stb_sort_Pref_name", "stb_sort_default");

            if (sort_pref_name.equals("stb_sort_default")) {
                //do nothing
            } else if (sort_pref_name.equals("stb_sort_latest")) {
                try {
                    // Clearing comes first, so an adult category leaves the grid empty until
                    // showPinDialog adds its movies.
                    activity.movies.clear();
                    // The list's own mapping: 0 takes all movies, 1 takes favourites, and any other
                    // value reads category selectedCategory - 2.
                    if (activity.selectedCategory == 0) {
                        Collection<Movie> movieCollection = AppData.movies.values();
                        activity.movies.addAll(movieCollection);
                    } else if (activity.selectedCategory == 1) {
                        // Choosing favourites here also switches the screen into favourites mode
                        // and rebuilds AppData.favouriteIds alongside the list.
                        AppData.favouriteIds.clear();
                        activity.historyMode = false;
                        activity.favouritesMode = true;
                        Vector<String> favouritesList = favouritesStore.getMovies();
                        for (String item : favouritesList) {
                            try {
                                // An entry is kept only if it starts with the current server URL
                                // and the rest is an id in Movie.moviesById. For an entry made of
                                // that URL followed by "42", the id "42" is looked up. Entries
                                // from another server are skipped silently.
                                if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                    activity.movies.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CategoryGroup cat = AppData.vodCategories.get(activity.selectedCategory - 2);
                        // The lowercase test covers both spellings, so any category with "adult"
                        // anywhere in its name goes to the PIN dialog.
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            activity.showPinDialog(cat);
                        } else {
                            activity.movies.addAll(cat.movies.values());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (sort_pref_name.equals("stb_sort_rating")) {
                Collections.sort(activity.movies, new TitleDescComparator());
            } else if (sort_pref_name.equals("stb_sort_ascending")) {
                Collections.sort(activity.movies, new NameAscComparator2());
            } else if (sort_pref_name.equals("stb_sort_descending")) {
                Collections.sort(activity.movies, new NameDescComparator());
            }
            // Reached for every stored choice, including the default, unless an earlier step
            // throws.
            activity.movieAdapter.notifyDataSetChanged();
            activity.movieGrid.invalidate();
            activity.movieGrid.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 7274. In favourites mode the grid is rebuilt from favouritesStore
     * and the count becomes 1 / size, so the grid shows the store's current contents. In any other
     * mode only AppData.favouriteIds is rebuilt and the grid redrawn.
     */
    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        StringUtils.logPair("onActivityResult req=", requestCode, ", res=", responseCode, "MoviesMobileActivity");
        if (requestCode == 7274) {
            try {
                if (favouritesMode) {
                    // Returns without touching the list when no store exists yet.
                    if (favouritesStore == null)
                        return;
                    movies.clear();
                    AppData.favouriteIds.clear();
                    Vector<String> favouritesList = favouritesStore.getMovies();
                    for (String item : favouritesList) {
                        try {
                            if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                movies.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())));
                                AppData.favouriteIds.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())).streamId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    movieAdapter.notifyDataSetChanged();
                    movieGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        currentPosition = 1;
                        totalCount = movies.size();
                        if (countText != null) {
                            countText.setText(currentPosition + " / " + totalCount);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        refreshFavouriteList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the screen in a fixed order: background and window flags, clock, stores, sort button,
     * category list, the initial all-movies grid, then the list and grid listeners and search.
     * movieAdapter is created only after refreshFavouriteList("no"), so that call must not redraw
     * the grid.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_movies_mobile);
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the header background through Glide. A cleared or failed load, or an exception
            // while starting the load, falls back to the settings background colour.
            Glide.with(MoviesMobileActivity.this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView movie_name_is = findViewById(R.id.movie_name_is);
        TextView genre = findViewById(R.id.genre);
        TextView age = findViewById(R.id.age);
        TextView year = findViewById(R.id.year);
        TextView length = findViewById(R.id.length);
        RatingBar rating_bar = findViewById(R.id.rating_bar);
        TextView director = findViewById(R.id.director);
        TextView actors = findViewById(R.id.actors);
        TextView description = findViewById(R.id.description);
        ImageView poster = findViewById(R.id.poster);

        posterCache = new DateUtils();

        movies.clear();

        // Both branches keep the screen on and go full screen. Tablets also hide the action bar
        // and the system UI through HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(MoviesMobileActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            dateTimeView = findViewById(R.id.vod_date_time);
            // Draws the clock once right away, so the header is filled before clockRunnable's
            // first tick 20 seconds later.
            Calendar mcurrentTime = Calendar.getInstance();
            DateFormat dfTime = new SimpleDateFormat("HH:mm");
            DateFormat dfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(dfTime.format(mcurrentTime.getTime()) + " | " + dfDate.format(mcurrentTime.getTime()));
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Created once across instances, whereas historyStore below is created anew for each
        // activity.
        if (favouritesStore == null)
            favouritesStore = new FavouritesStore(this);
        historyStore = new HistoryStore(this);

        // Passes "no" because movieAdapter and movieGrid are still null at this point, so only
        // AppData.favouriteIds is rebuilt.
        refreshFavouriteList("no");

        //sort options
        Button sort_btn = findViewById(R.id.sort_btn);
        // Opens a dialog of five check boxes, one per sort choice, with the box for the saved
        // value checked. An unrecognised value leaves all five unchecked. Each box's listener
        // receives this activity and the other four boxes.
        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog dialog = new Dialog(MoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.sort_option_dialog_tv);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CheckBox cb1 = dialog.findViewById(R.id.p1_checkbox);
                    CheckBox cb2 = dialog.findViewById(R.id.p2_checkbox);
                    CheckBox cb3 = dialog.findViewById(R.id.p3_checkbox);
                    CheckBox cb4 = dialog.findViewById(R.id.p4_checkbox);
                    CheckBox cb5 = dialog.findViewById(R.id.p5_checkbox);

                    SharedPreferences sort_pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    String sort_pref_name = sort_pref.getString("stb_sort_Pref_name", "stb_sort_default");
                    Log.d("MoviesMobileActivity", "=>: " + sort_pref_name);
                    if (sort_pref_name.equals("stb_sort_default")) {
                        cb1.setChecked(true);
                    } else if (sort_pref_name.equals("stb_sort_latest")) {
                        cb2.setChecked(true);
                    } else if (sort_pref_name.equals("stb_sort_rating")) {
                        cb3.setChecked(true);
                    } else if (sort_pref_name.equals("stb_sort_ascending")) {
                        cb4.setChecked(true);
                    } else if (sort_pref_name.equals("stb_sort_descending")) {
                        cb5.setChecked(true);
                    }

                    cb1.setOnClickListener(new SortNoneClickListener(MoviesMobileActivity.this, cb2, cb3, cb4, cb5));

                    cb2.setOnClickListener(new SortLatestClickListener(MoviesMobileActivity.this, cb1, cb3, cb4, cb5));

                    cb3.setOnClickListener(new SortRatingClickListener(MoviesMobileActivity.this, cb1, cb2, cb4, cb5));

                    cb4.setOnClickListener(new SortAscendingClickListener(MoviesMobileActivity.this, cb1, cb2, cb3, cb5));

                    cb5.setOnClickListener(new SortDescendingClickListener(MoviesMobileActivity.this, cb1, cb2, cb3, cb4));

                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryList = findViewById(R.id.cat_list);

        movieGrid = findViewById(R.id.vod_chan_list);
        countText = findViewById(R.id.channels_count);

        // Links focus between the list and the grid for left and right key navigation.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        // Insert category-array into category-list
        Vector<String> categoryVector;
        // Reads the category names under AppData.lock so the list matches vodCategories at a
        // single moment. "ALL" and "FAVORITE" come first, which is the source of the offset of 2
        // used by the click handler and sortMovies.
        synchronized (AppData.lock) {
            categoryVector = new Vector<String>();
            categoryVector.add("ALL");
            categoryVector.add("FAVORITE");

            for (int i = 0; i < AppData.vodCategories.size(); i++) {
                CategoryGroup cat = AppData.vodCategories.get(i);
                categoryVector.add(cat.name);
            }
        }

        categoryList.setAdapter(new CategoryAdapter(this, categoryVector, 2));
        categoryList.requestFocus();
        categoryList.setSelection(0);


        // Starts on all movies, matching list position 0 selected above.
        movies.clear();
        Collection<Movie> movieCollection = AppData.movies.values();
        movies.addAll(movieCollection);
        movieAdapter = new ProgramListAdapter(this, R.layout.category_text_item96, movies, posterCache, dateFormat);
        movieAdapter.notifyDataSetChanged();
        movieGrid.setAdapter(movieAdapter);

        // Rebuilds the grid for the clicked position and stores it in selectedCategory for later
        // re-sorting. Position 0 loads every movie. Position 1 loads favourites in store order and
        // rebuilds AppData.favouriteIds. Any other position loads AppData.vodCategories at
        // position - 2, so position 5 reads entry 3. The count text then uses the list size, which
        // is 0 for a PIN-locked category until the PIN is accepted.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    movies.clear();
                    selectedCategory = position;
                    if (position == 0) {
                        Collection<Movie> movieCollection = AppData.movies.values();

                        historyMode = false;
                        favouritesMode = false;
                        movies.addAll(movieCollection);
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else if (position == 1) {
                        AppData.favouriteIds.clear();
                        historyMode = false;
                        favouritesMode = true;
                        Vector<String> favouritesList = favouritesStore.getMovies();
                        for (String item : favouritesList) {
                            try {
                                if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                    movies.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else {
                        historyMode = false;
                        favouritesMode = false;
                        CategoryGroup cat = AppData.vodCategories.get(position - 2);
                        // Keeps the cleared list on screen and lets showPinDialog add the movies
                        // once the PIN matches.
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            movieAdapter.notifyDataSetChanged();
                            showPinDialog(cat);
                        } else {
                            movies.addAll(cat.movies.values());
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        }
                    }
                    try {
                        totalCount = movies.size();
                        if (countText != null) {
                            countText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any selection change in the list, such as focus moved by a key, re-enables grid clicks
        // that a long press had suppressed.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    suppressClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Requests details for the clicked movie unless a long press just happened. requestParams
        // carries the login, the action get_vod_info and the movie's stream id. It is filled
        // before fetchVodInfo queues the request with the clicked position.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (suppressClick)
                        return;

                    Movie movie = movies.get(position);
                    //show movie details and data here
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    requestParams.put("username", AppConfig.username);
                    requestParams.put("password", AppConfig.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", movie.streamId);

                    fetchVodInfo(MoviesMobileActivity.this, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a confirm dialog for the pressed movie. In history mode it offers removal from
        // history; otherwise it offers removing from or adding to favourites. Every path returns
        // false, so the grid may still deliver a click on release, which suppressClick turns away.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                suppressClick = true;
                if (historyMode == true) {
                    final Movie movie = movies.get(position);
                    if (movie == null)
                        return false;
                    final Dialog d = new Dialog(MoviesMobileActivity.this);

                    View promptView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(promptView);
                    try {
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView dialogText = promptView.findViewById(R.id.history_text);
                    Button okButton = promptView.findViewById(R.id.dialog_yes);
                    Button cancelButton = promptView.findViewById(R.id.dialog_no);
                    // Not cancelable, so the only ways out are the two buttons, and both clear
                    // suppressClick.
                    d.setCancelable(false);
                    dialogText.setText(getResources().getString(R.string.do_you_want_to_delete) + movie.name + getResources().getString(R.string.from_history));
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the movie's history entry, then rebuilds the grid from
                                // the remaining entries, keeping only those whose id is found in
                                // Movie.moviesById.
                                historyStore.removeMovie(AppConfig.serverUrl + movie.streamId);
                                movies.clear();
                                Vector<String> favouritesList = historyStore.getMovies();
                                // Walking backwards shows the store's last entry first: entries A,
                                // B, C appear in the grid as C, B, A.
                                for (int i = (favouritesList.size() - 1); i >= 0; i--) {
                                    String item = favouritesList.get(i);
                                    if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                        movies.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())));
                                    }
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // Resets the count to 1 / remaining size; five resolvable
                                    // entries before the delete give 1 / 4.
                                    currentPosition = 1;
                                    totalCount = movies.size();
                                    if (countText != null) {
                                        countText.setText(currentPosition + " / " + totalCount);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                suppressClick = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Cancel only closes the dialog and re-enables grid clicks.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                suppressClick = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    d.show();
                    return false;
                }
                final Movie movie = movies.get(position);
                if (movie == null)
                    return false;
                final Dialog d = new Dialog(MoviesMobileActivity.this);

                View promptView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(promptView);
                // Not cancelable, so suppressClick is cleared only through the buttons.
                d.setCancelable(false);

                try {
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView fav_text = promptView.findViewById(R.id.fav_text);
                Button okButton = promptView.findViewById(R.id.dialog_okay);
                Button cancelButton = promptView.findViewById(R.id.dialog_cancel);
                // Kept in a field, which each button reads when tapped.
                pendingChannelId = movie.streamId;

                // In favourites mode the dialog offers only removal. Removal rebuilds both the
                // shown favourites list and AppData.favouriteIds at once.
                if (favouritesMode == true) {
                    fav_text.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                    okButton.setText(getResources().getString(R.string.remove));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            favouritesStore.removeMovie(AppConfig.serverUrl + pendingChannelId);
                            movies.clear();
                            AppData.favouriteIds.clear();
                            Vector<String> favouritesList = favouritesStore.getMovies();
                            for (String item : favouritesList) {
                                try {
                                    if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                        movies.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteIds.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())).streamId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("MoviesMobileActivity", "onClick: " + movies.size());
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();

                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                            try {
                                currentPosition = 1;
                                totalCount = movies.size();
                                if (countText != null) {
                                    countText.setText(currentPosition + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            suppressClick = false;
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                suppressClick = false;
                                if (d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Outside favourites mode, the label depends on whether the server URL plus
                    // the stream id is already stored: a stored movie is offered for removal, any
                    // other for adding.
                    Vector<String> favouritesList = favouritesStore.getMovies();
                    if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), pendingChannelId, favouritesList)) {
                        fav_text.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                        okButton.setText(getResources().getString(R.string.remove));
                    } else {
                        fav_text.setText(getResources().getString(R.string.do_you_want_to_add) + movie.name + getResources().getString(R.string.to_favourite));
                        okButton.setText(getResources().getString(R.string.add));
                    }

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the store again on tap instead of reusing the label's earlier
                            // result, then toggles the entry. Afterwards only AppData.favouriteIds
                            // is rebuilt and the grid redrawn; the shown list is left as it is.
                            Vector<String> favouritesList = favouritesStore.getMovies();
                            if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), pendingChannelId, favouritesList)) {
                                favouritesStore.removeMovie(AppConfig.serverUrl + pendingChannelId);
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                            } else {
                                favouritesStore.addMovie(AppConfig.serverUrl + pendingChannelId);
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                            }
                            refreshFavouriteList("yes");
                            suppressClick = false;
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                suppressClick = false;
                                if (d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                d.show();
                return false;
            }
        });

        movieGrid.setOnItemSelectedListener(new NoOpItemSelectedListener());
        searchField = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout searchLayout = findViewById(R.id.search_dialog);
        // Replaces the grid with every movie in AppData.movies whose name contains the trimmed
        // search text, ignoring case, so "star" matches "Lone Star". When StringUtils.isEmpty
        // reports the field empty, a toast is shown instead. Text that trims to nothing returns
        // with no change. The mode flags and selectedCategory are left as they were.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchField != null && StringUtils.isEmpty(searchField)) {
                    Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    String searchterm = searchField.getText().toString().trim();
                    if (searchterm.length() == 0) {
                        return;
                    }
                    movies.clear();
                    for (Movie m : AppData.movies.values()) {
                        if (m.name.toLowerCase().contains(searchterm.toLowerCase())) {
                            movies.add(m);
                        }
                    }
                    movieAdapter.notifyDataSetChanged();
                    try {
                        currentPosition = 1;
                        totalCount = movies.size();
                        if (countText != null) {
                            countText.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wraps the base context through LocaleHelper.applySavedLanguage before the activity reads any
     * resource.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    /**
     * Rebuilds AppData.favouriteIds from the favourites store, keeping the ids of entries that
     * start with the current server URL and are found in Movie.moviesById. The grid is redrawn
     * only when state equals "yes", ignoring case, which lets onCreate call this before the
     * adapter exists. The shown movies list is not changed here.
     */
    public final void refreshFavouriteList(String state) {
        try {
            if (favouritesStore != null) {
                AppData.favouriteIds.clear();
                Vector<String> favouritesList = favouritesStore.getMovies();
                for (String item : favouritesList) {
                    try {
                        if (item.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())) != null) {
                            AppData.favouriteIds.add(Movie.moviesById.get(item.substring(AppConfig.serverUrl.length())).streamId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (state.equalsIgnoreCase("yes")) {
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a detail request to the server URL plus AppConfig.playerApiPath.
     * MovieDetailResponseListener receives the activity and the clicked position, and
     * MoviesErrorListener is passed for failures. The queue is created on first use and kept
     * static.
     */
    public static void fetchVodInfo(final MoviesMobileActivity activity, final int position) {
        if (vodQueue == null)
            vodQueue = Volley.newRequestQueue(activity.getApplicationContext());
        vodQueue.add(new MoviesRequest(activity, AppConfig.serverUrl + AppConfig.playerApiPath, new MovieDetailResponseListener(activity, position), new MoviesErrorListener()));
    }

    /**
     * Stops the clock chain: a tick already posted still runs once, sees the flag and does not
     * repost.
     */
    @Override
    public final void onDestroy() {

        destroyed = true;
        super.onDestroy();
    }

    /**
     * Back finishes the activity and still passes the key on to the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * asks for the parental PIN before showing the movies of the given category
     */
    public final void showPinDialog(final CategoryGroup cat) {

        // The dialog stays cancelable by default, and both cancel and back leave the grid empty.
        try {
            final Dialog d = new Dialog(this);

            View promptView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText passwordEditText = promptView.findViewById(R.id.lock_et);
            Button okButton = promptView.findViewById(R.id.lock_ok_button);
            Button cancelButton = promptView.findViewById(R.id.lock_cancel_button);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(promptView);
            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty entry shows a toast. An exact match with AppConfig.parentPassword adds the
            // category's movies and closes the dialog. A wrong PIN shows a toast and keeps the
            // dialog open for another try.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordEditText.getText().toString().equals("") || StringUtils.isEmpty(passwordEditText)) {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (AppConfig.parentPassword.equals(passwordEditText.getText().toString())) {
                        // Appends rather than replaces, relying on the caller having cleared
                        // movies before opening the dialog.
                        movies.addAll(cat.movies.values());
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                    } else {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new DismissDialogListener(d));

            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
