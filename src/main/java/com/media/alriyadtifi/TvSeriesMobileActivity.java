/*
 * Shows a grid of TV series beside a category column, with a clock and a search box, and lets the
 * user add or remove favourites and delete history entries from long-press dialogs. onCreate binds
 * every view and listener. Category clicks, searches, sorts and favourite changes all refill the
 * shared seriesList in place and then call notifyDataSetChanged, because the grid adapter was
 * given that same Vector. Favourites and history are stored as keys of AppConfig.serverUrl
 * followed by a series id, and each rebuild maps them back through SeriesInfo.seriesById, skipping
 * keys for another server and ids that are not known. Selecting a grid cell fills requestParams
 * and queues a series-info request on a Volley queue that is created on first use and stopped in
 * onDestroy. Opening a series uses request code 7274, so onActivityResult can refresh favourite
 * state when the user comes back.
 */
package com.media.alriyadtifi;

import android.view.WindowManager;
import app.common.StringUtils;

import com.bumptech.glide.request.transition.Transition;

import app.util.DisplayInfoFormatter;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;


import com.bumptech.glide.request.target.CustomTarget;

import app.adapters.CategoryAdapter;
import app.adapters.SeriesListAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.model.SeriesInfo;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.CategoryAscComparator;
import app.ui.CategoryDescComparator;
import app.ui.DateUtils;
import app.ui.LocaleHelper;
import app.ui.MovieInfoResponseListener;
import app.ui.NameDescComparator2;
import app.ui.SeriesSortDefaultClickListener;
import app.ui.SeriesSortLatestClickListener;
import app.ui.SeriesSortRatingClickListener;
import app.ui.TvSeriesErrorListener;
import app.ui.TvSeriesPostRequest;
import app.ui.TvSeriesSortAscendingListener;
import app.ui.TvSeriesSortDescendingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

/**
 * Screen listing TV series beside a category column. Category rows are "ALL" at 0, "FAVORITE" at
 * 1, then one row per entry of AppData.seriesCategories, so category k sits at row k + 2.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    /**
     * Detail-panel views that onCreate looks up. They are public, and the methods here only bind
     * them and never set their contents.
     */
    public TextView movieNameText;
    public TextView genreText;
    public TextView ageText, directorText, actorsText, descriptionText;
    public TextView yearText;
    public TextView lengthText;
    /**
     * Clock label. onCreate writes it once, then ClockUpdater rewrites it, skipping the write
     * while the field is still null.
     */
    public TextView dateTimeText;

    public RatingBar ratingBar;
    public ImageView posterView;
    public RelativeLayout topLayout;
    public String seriesName, coverUrl, genre, plot, cast, rating, director, releaseDate;

    /**
     * Passed to DisplayInfoFormatter.metricsLine in onCreate. Its density and pixel sizes are then
     * appended to the startup log line, and nothing else reads them.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Read from the isTablet boolean resource, so the value follows whichever resource qualifier
     * matches the device. onCreate uses it to choose between the two window setups.
     */
    public boolean isTablet;
    /**
     * Handed to the grid adapter together with dateFormat. This activity does not use it for
     * anything else.
     */
    public DateUtils imageCache;

    /**
     * Replaced with a new map on every grid selection. It then holds the credentials, action
     * get_series_info and the selected series_id, and is filled just before fetchSeriesInfo hands
     * this activity to the request.
     */
    public HashMap<String, String> requestParams;
    /**
     * Static, so it is built once and kept across instances of this screen. onCreate creates it
     * only while it is null, using that first activity as the context.
     */
    public static FavouritesStore favouritesStore;
    /**
     * History store. Its keys use the same serverUrl-plus-id form as favourites, and the history
     * dialog deletes entries from it.
     */
    public HistoryStore watchHistory;

    /**
     * Row last clicked in the category column: 0 for ALL, 1 for FAVORITE and k + 2 for category k.
     * sortSeries reads it to reload the matching list for the latest option.
     */
    public int categoryIndex = 0;
    /**
     * Chooses which long-press dialog appears: true gives the delete-from-history dialog, false
     * gives the favourites dialog. Every category click and the latest-sort reload of FAVORITE set
     * it to false.
     */
    public boolean historyMode = false;
    /**
     * Adapter over seriesList. Every list change below must be followed by notifyDataSetChanged on
     * it, or the grid keeps showing old cells.
     */
    public SeriesListAdapter seriesAdapter;
    /**
     * Backing list of the grid. The shown code only clears, refills or sorts it in place and never
     * assigns a new Vector, so the adapter built in onCreate always sees the current contents, and
     * grid position i is seriesList index i.
     */
    public Vector<SeriesInfo> seriesList = new Vector<>();
    /**
     * Set by a long press so that the click which can follow it does not open the detail screen.
     * Each dialog button and each category row selection clear it.
     */
    public boolean suppressItemClick = false;
    /**
     * True while the FAVORITE row is shown. In that case a long press offers only removal and
     * rebuilds the list, and onActivityResult reloads the list instead of only refreshing the
     * favourite ids.
     */
    public boolean favouritesMode = false;

    /**
     * Id of the series last long-pressed in the favourites dialog path. The dialog buttons read it
     * when they are clicked, not when the dialog is built.
     */
    public String selectedSeriesId = "";

    public EditText searchEditText;
    public ImageButton searchButton;

    /**
     * Values for the 'position / total' label. selectedPosition is 1-based: selecting grid item 4
     * gives 5, so with 12 series the label reads 5 / 12. Category clicks update only totalCount,
     * so the old position stays on the label until the next selection.
     */
    public int totalCount, selectedPosition = 0;

    public ListView categoryList;

    public GridView seriesGrid;
    public TextView channelsCountText;

    /**
     * Passed to the grid adapter. Locale.ENGLISH keeps digits and separators the same whatever the
     * device language is.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    public String placeholderText1 = "";
    public String placeholderText2 = "";
    public String placeholderText3 = "";
    public String placeholderText4 = "";
    public String placeholderText5 = "";
    public String placeholderText6 = "";
    public String placeholderText7 = "";
    public String placeholderText8 = "";

    /**
     * Set in onDestroy. ClockUpdater checks it before posting itself again, and that check is what
     * ends the 20-second cycle.
     */
    public boolean destroyed;

    /**
     * Created by the first fetchSeriesInfo call. onDestroy stops it and sets it back to null.
     */
    private RequestQueue seriesInfoQueue;

    /**
     * A single shared Runnable. onCreate and ClockUpdater both post this same instance, so only
     * one chain of updates runs from the first post.
     */
    public ClockUpdater clockUpdater = new ClockUpdater();

    /** Refreshes the clock text every 20 seconds until the activity is destroyed. */
    public final class ClockUpdater implements Runnable {
        @Override
        public final void run() {
            try {
                // Both formats read one Calendar snapshot, so the time and the date always agree.
                // The text is HH:mm, then ' | ', then the weekday, day, month name and year in the
                // default locale.
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                TextView textView = TvSeriesMobileActivity.this.dateTimeText;
                if (textView != null) {
                    textView.setText(timeFormat.format(instance.getTime()) + " | " + dayFormat.format(instance.getTime()));
                }
                if (!TvSeriesMobileActivity.this.destroyed) {
                    // new Handler() binds to the calling thread's looper. The first post comes
                    // from onCreate on the main thread, so every repeat runs there too, each one
                    // 20000 ms after the last.
                    new Handler().postDelayed(TvSeriesMobileActivity.this.clockUpdater, 20000L);
                }
            } catch (Exception e) {
                // A failure here skips the repost above, so after one exception the clock stops
                // updating.
                Log.d("Robin", "Exception in setTime");
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped with the saved language before super runs, so every resource
        // this activity loads afterwards resolves in that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        StringUtils.logPair("onActivityResult req=", i, ", res=", i2, "TvSeriesMobileActivity");
        // Only request code 7274, the one used when a series is opened from the grid, is handled
        // here. The result code and the intent are ignored.
        if (i == 7274) {
            try {
                // In favourites mode the detail screen may have changed the favourites, so the
                // visible list is rebuilt from the store. Otherwise refreshFavourites("yes")
                // updates only the favourite ids and redraws the grid.
                if (this.favouritesMode) {
                    this.seriesList.clear();
                    AppData.favouriteIds.clear();
                    for (String next : favouritesStore.getSeries()) {
                        try {
                            // Keys are serverUrl followed by an id. With a 10-character serverUrl,
                            // a 14-character key yields its last 4 characters as the id. Keys for
                            // another server, and ids missing from seriesById, are skipped, and a
                            // failure on one key does not stop the loop.
                            if (next.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                this.seriesList.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())));
                                AppData.favouriteIds.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())).seriesId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: " + this.seriesList.size());
                    this.seriesAdapter.notifyDataSetChanged();
                    this.seriesGrid.invalidate();
                    // Clears focus from the category column after the rebuild so it does not keep
                    // the highlighted row.
                    this.categoryList.clearFocus();
                    try {
                        // The counter restarts at 1 of the new size, so an empty list shows 1 / 0.
                        this.selectedPosition = 1;
                        this.totalCount = this.seriesList.size();
                        if (this.channelsCountText != null) {
                            this.channelsCountText.setText(this.selectedPosition + " / " + this.totalCount);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Decides which window flags are applied below. It is read before setContentView, so it
        // does not depend on the layout.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        StringBuilder sb = DisplayInfoFormatter.metricsLine(defaultDisplay, this.displayMetrics, "onCreate: ");
        sb.append(this.isTablet);
        sb.append(" ");
        sb.append(this.displayMetrics.densityDpi);
        sb.append(" ");
        sb.append(this.displayMetrics.density);
        sb.append(" ");
        sb.append(this.displayMetrics.widthPixels);
        sb.append(" ");
        sb.append(this.displayMetrics.heightPixels);
        Log.d("TvSeriesMobileActivity", sb.toString());
        // Must come before every findViewById below, since those lookups find nothing until a
        // layout is set.
        setContentView(R.layout.activity_tv_series_mobile);
        // Tablets also hide the action bar and the system UI through HomeActivity.hideSystemUi.
        // Phones get only the fullscreen and keep-screen-on flags.
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the drawable asynchronously into topLayout. The settings background
            // colour shows while it loads and stays if the load fails. Cleared loads leave the
            // background as it is.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    RelativeLayout r = TvSeriesMobileActivity.this.topLayout;
                    r.setBackgroundColor(TvSeriesMobileActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    RelativeLayout r = TvSeriesMobileActivity.this.topLayout;
                    r.setBackgroundColor(TvSeriesMobileActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
                    TvSeriesMobileActivity.this.topLayout.setBackground((Drawable) obj);
                }
            });
        } catch (Exception e) {
            // Falls back to the same plain colour when the Glide call itself throws, for example
            // during setup.
            RelativeLayout r = this.topLayout;
            r.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }
        this.movieNameText = (TextView) findViewById(R.id.movie_name_is);
        this.genreText = (TextView) findViewById(R.id.genre);
        this.ageText = (TextView) findViewById(R.id.age);
        this.yearText = (TextView) findViewById(R.id.year);
        this.lengthText = (TextView) findViewById(R.id.length);
        this.ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        this.directorText = (TextView) findViewById(R.id.director);
        this.actorsText = (TextView) findViewById(R.id.actors);
        this.descriptionText = (TextView) findViewById(R.id.description);
        this.posterView = (ImageView) findViewById(R.id.poster);
        // Created before the adapter further down, which receives it.
        this.imageCache = new DateUtils();
        this.seriesList.clear();
        this.watchHistory = new HistoryStore(this);
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        // Fills AppData.favouriteIds only. 'no' skips the adapter refresh, which cannot run yet
        // because seriesAdapter is built further down this method.
        refreshFavourites("no");
        getWindow().setSoftInputMode(2);
        try {
            this.dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar instance = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            this.dateTimeText.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
            // Starts the clock cycle. Later runs are scheduled by ClockUpdater itself.
            new Handler().postDelayed(this.clockUpdater, 20000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.seriesGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.channelsCountText = (TextView) findViewById(R.id.channels_count);
        // TvSeriesKeyListener returns false for every key, so the grid's own key handling still
        // runs.
        this.seriesGrid.setOnKeyListener(new TvSeriesKeyListener());
        // With these two links, D-pad right moves from the category column to the grid, and D-pad
        // left moves back.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.seriesGrid.setNextFocusLeftId(R.id.cat_list);
        ListView listView = this.categoryList;
        Vector vector;
        // Category names are copied under AppData.lock so the list cannot change part-way
        // through the copy.
        synchronized (AppData.lock) {
            vector = new Vector();
            vector.add("ALL");
            vector.add("FAVORITE");
            for (int i = 0; i < AppData.seriesCategories.size(); i++) {
                vector.add(AppData.seriesCategories.get(i).name);
            }
        }
        // The row list holds the two fixed rows followed by the category names, copied once.
        // Categories added to AppData later do not appear until the screen is created again.
        listView.setAdapter(new CategoryAdapter(this, vector, 2));
        // Focus starts on the category column at ALL, which matches the initial grid contents
        // loaded below.
        this.categoryList.requestFocus();
        this.categoryList.setSelection(0);
        ((Button) findViewById(R.id.sort_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TvSeriesMobileActivity tvSeriesMobileActivity = TvSeriesMobileActivity.this;
                try {
                    // A fresh dialog is built on each press, so the ticked box always reflects the
                    // stored preference at that moment.
                    Dialog dialog = new Dialog(tvSeriesMobileActivity, android.R.style.Theme_Holo_Dialog);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.sort_option_dialog_tv);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CheckBox defaultBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
                    CheckBox latestBox = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
                    CheckBox ratingBox = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
                    CheckBox ascendingBox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
                    CheckBox descendingBox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
                    // Uses the same preference file and key that sortSeries reads, with
                    // 'stb_series_sort_default' when nothing is stored. A stored value matching
                    // none of the five leaves every box unticked.
                    String string = tvSeriesMobileActivity.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    Log.d("TvSeriesMobileActivity", "=>: " + string);
                    if (string.equals("stb_series_sort_default")) {
                        defaultBox.setChecked(true);
                    } else if (string.equals("stb_series_sort_latest")) {
                        latestBox.setChecked(true);
                    } else if (string.equals("stb_series_sort_rating")) {
                        ratingBox.setChecked(true);
                    } else if (string.equals("stb_series_sort_ascending")) {
                        ascendingBox.setChecked(true);
                    } else if (string.equals("stb_series_sort_descending")) {
                        descendingBox.setChecked(true);
                    }
                    // Each box's listener receives this activity and the other four boxes. What a
                    // tap does is decided inside those listener classes.
                    defaultBox.setOnClickListener(new SeriesSortDefaultClickListener(tvSeriesMobileActivity, latestBox, ratingBox, ascendingBox, descendingBox));
                    latestBox.setOnClickListener(new SeriesSortLatestClickListener(tvSeriesMobileActivity, defaultBox, ratingBox, ascendingBox, descendingBox));
                    ratingBox.setOnClickListener(new SeriesSortRatingClickListener(tvSeriesMobileActivity, defaultBox, latestBox, ascendingBox, descendingBox));
                    ascendingBox.setOnClickListener(new TvSeriesSortAscendingListener(tvSeriesMobileActivity, defaultBox, latestBox, ratingBox, descendingBox));
                    descendingBox.setOnClickListener(new TvSeriesSortDescendingListener(tvSeriesMobileActivity, defaultBox, latestBox, ratingBox, ascendingBox));
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.seriesList.clear();
        // The grid first shows every series in AppData.series, in that map's iteration order.
        this.seriesList.addAll(AppData.series.values());
        // The adapter gets seriesList itself, which is why the later code mutates that Vector
        // instead of replacing it.
        this.seriesAdapter = new SeriesListAdapter(this, R.layout.category_text_item96, this.seriesList, this.imageCache, this.dateFormat);
        this.seriesAdapter.notifyDataSetChanged();
        this.seriesGrid.setAdapter(this.seriesAdapter);
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // categoryIndex is stored first, so a later latest-sort reloads this same row.
                    TvSeriesMobileActivity.this.categoryIndex = i;
                    TvSeriesMobileActivity.this.seriesList.clear();
                    // Each branch refills the already cleared list, notifies the adapter and jumps
                    // the grid back to its first cell.
                    if (i == 0) {
                        TvSeriesMobileActivity.this.historyMode = false;
                        TvSeriesMobileActivity.this.favouritesMode = false;
                        TvSeriesMobileActivity.this.seriesList.addAll(AppData.series.values());
                        TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                        TvSeriesMobileActivity.this.seriesGrid.invalidate();
                        TvSeriesMobileActivity.this.seriesGrid.setSelection(0);
                    } else if (i == 1) {
                        // The ids are rebuilt together with the list, so AppData.favouriteIds
                        // matches the favourites shown in this view.
                        AppData.favouriteIds.clear();
                        TvSeriesMobileActivity.this.historyMode = false;
                        TvSeriesMobileActivity.this.favouritesMode = true;
                        for (String next : TvSeriesMobileActivity.favouritesStore.getSeries()) {
                            try {
                                if (next.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                    TvSeriesMobileActivity.this.seriesList.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())).seriesId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                        TvSeriesMobileActivity.this.seriesGrid.invalidate();
                        TvSeriesMobileActivity.this.seriesGrid.setSelection(0);
                    } else {
                        TvSeriesMobileActivity.this.historyMode = false;
                        TvSeriesMobileActivity.this.favouritesMode = false;
                        // Row i maps to AppData.seriesCategories.get(i - 2). Row names were copied
                        // from that same collection, so rows and indices line up while the
                        // collection is unchanged.
                        TvSeriesMobileActivity.this.seriesList.addAll(AppData.seriesCategories.get(i - 2).getSeries());
                        TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                        TvSeriesMobileActivity.this.seriesGrid.invalidate();
                        TvSeriesMobileActivity.this.seriesGrid.setSelection(0);
                    }
                    try {
                        // Only the total is updated here. selectedPosition keeps its previous
                        // value until the grid reports a new selection.
                        TvSeriesMobileActivity.this.totalCount = TvSeriesMobileActivity.this.seriesList.size();
                        if (TvSeriesMobileActivity.this.channelsCountText != null) {
                            TvSeriesMobileActivity.this.channelsCountText.setText(TvSeriesMobileActivity.this.selectedPosition + " / " + TvSeriesMobileActivity.this.totalCount);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // Moving through the category rows clears a leftover long-press flag, so grid
                    // clicks work again.
                    TvSeriesMobileActivity.this.suppressItemClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // Skips the click that the grid can deliver right after a long press.
                    if (!TvSeriesMobileActivity.this.suppressItemClick) {
                        // The position indexes seriesList directly, which holds because the
                        // adapter shows exactly that list.
                        SeriesInfo seriesInfo = TvSeriesMobileActivity.this.seriesList.get(i);
                        Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);
                        intent.putExtra("seriesName", seriesInfo.name);
                        intent.putExtra("seriesImage", seriesInfo.cover);
                        intent.putExtra("releaseDate", seriesInfo.releaseDate);
                        intent.putExtra("seriesRating", seriesInfo.rating);
                        intent.putExtra("youtube", seriesInfo.trailerUrl);
                        intent.putExtra("series_stream_id", seriesInfo.seriesId);
                        // Request code 7274 brings control back to onActivityResult when the
                        // detail screen closes.
                        TvSeriesMobileActivity.this.startActivityForResult(intent, 7274);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
                final TvSeriesMobileActivity tvSeriesMobileActivity = TvSeriesMobileActivity.this;
                View view2;
                final Dialog dialog;
                // Set before anything else, so the click that may follow this long press is
                // ignored. Only the dialog buttons reset it.
                tvSeriesMobileActivity.suppressItemClick = true;
                // With historyMode false the favourites dialog is built. Otherwise the
                // delete-from-history dialog is built.
                if (!tvSeriesMobileActivity.historyMode) {
                    final SeriesInfo seriesInfo = tvSeriesMobileActivity.seriesList.get(i);
                    // A null entry gets no dialog. The flag stays set until a category row is
                    // selected.
                    if (seriesInfo == null) {
                        return false;
                    }
                    dialog = new Dialog(tvSeriesMobileActivity);
                    View inflate = tvSeriesMobileActivity.getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(inflate);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final TextView textView = (TextView) inflate.findViewById(R.id.fav_text);
                    final Button button = (Button) inflate.findViewById(R.id.dialog_okay);
                    View findViewById = (Button) inflate.findViewById(R.id.dialog_cancel);
                    tvSeriesMobileActivity.selectedSeriesId = seriesInfo.seriesId;
                    // The mode is captured when the press happens, so the wording and action stay
                    // fixed even if the mode changes while the dialog is open.
                    final boolean z = tvSeriesMobileActivity.favouritesMode;
                    // The dialog cannot be dismissed by back or outside taps, so suppressItemClick
                    // is reset only through its two buttons.
                    dialog.setCancelable(false);
                    if (z) {
                        textView.setText(tvSeriesMobileActivity.getResources().getString(R.string.do_you_want_to_remove) + seriesInfo.name
                                + tvSeriesMobileActivity.getResources().getString(R.string.from_favourites));
                        button.setText(tvSeriesMobileActivity.getResources().getString(R.string.remove));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                try {
                                    // Removes the key built from serverUrl and selectedSeriesId,
                                    // the same form used when adding.
                                    TvSeriesMobileActivity.favouritesStore.removeSeries(AppConfig.serverUrl + TvSeriesMobileActivity.this.selectedSeriesId);
                                    // The visible favourites list is rebuilt from the store so the
                                    // removed series disappears from the grid at once.
                                    TvSeriesMobileActivity.this.seriesList.clear();
                                    AppData.favouriteIds.clear();
                                    for (String next : TvSeriesMobileActivity.favouritesStore.getSeries()) {
                                        try {
                                            if (next.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                                TvSeriesMobileActivity.this.seriesList.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())));
                                                AppData.favouriteIds.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())).seriesId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesMobileActivity", "onClick: " + TvSeriesMobileActivity.this.seriesList.size());
                                    TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                                    TvSeriesMobileActivity.this.seriesGrid.invalidate();
                                    TvSeriesMobileActivity.this.categoryList.clearFocus();
                                    Toast makeText = Toast.makeText(TvSeriesMobileActivity.this.getBaseContext(), TvSeriesMobileActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                    makeText.show();
                                    try {
                                        TvSeriesMobileActivity.this.selectedPosition = 1;
                                        TvSeriesMobileActivity.this.totalCount = TvSeriesMobileActivity.this.seriesList.size();
                                        if (TvSeriesMobileActivity.this.channelsCountText != null) {
                                            TvSeriesMobileActivity.this.channelsCountText.setText(TvSeriesMobileActivity.this.selectedPosition + " / " + TvSeriesMobileActivity.this.totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // Runs after the try block, so the flag clears and the dialog
                                // closes even if the removal failed.
                                TvSeriesMobileActivity.this.suppressItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        view2 = findViewById;
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                try {
                                    TvSeriesMobileActivity.this.suppressItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Vector<String> keys = favouritesStore.getSeries();
                        int i2;
                        // containsAppended receives a builder holding serverUrl, the id and the
                        // stored keys. Its result picks the remove or add wording and the button
                        // label.
                        if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), tvSeriesMobileActivity.selectedSeriesId, keys)) {
                            textView.setText(tvSeriesMobileActivity.getResources().getString(R.string.do_you_want_to_remove) + seriesInfo.name
                                    + tvSeriesMobileActivity.getResources().getString(R.string.from_favourites));
                            i2 = R.string.remove;
                        } else {
                            textView.setText(tvSeriesMobileActivity.getResources().getString(R.string.do_you_want_to_add) + seriesInfo.name
                                    + tvSeriesMobileActivity.getResources().getString(R.string.to_favourite));
                            i2 = R.string.add;
                        }
                        button.setText(tvSeriesMobileActivity.getResources().getString(i2));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // The state is checked again at click time instead of reusing the
                                // earlier result, so the action follows the store's current
                                // contents.
                                if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), TvSeriesMobileActivity.this.selectedSeriesId, TvSeriesMobileActivity.favouritesStore.getSeries())) {
                                    TvSeriesMobileActivity.favouritesStore.removeSeries(AppConfig.serverUrl + TvSeriesMobileActivity.this.selectedSeriesId);
                                    Toast.makeText(TvSeriesMobileActivity.this.getBaseContext(), TvSeriesMobileActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    TvSeriesMobileActivity.favouritesStore.addSeries(AppConfig.serverUrl + TvSeriesMobileActivity.this.selectedSeriesId);
                                    Toast.makeText(TvSeriesMobileActivity.this.getBaseContext(), TvSeriesMobileActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // The favourite ids are refreshed and the grid redrawn. The list
                                // itself is unchanged because this path is not showing favourites.
                                TvSeriesMobileActivity.this.refreshFavourites("yes");
                                TvSeriesMobileActivity.this.suppressItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        view2 = findViewById;
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                try {
                                    TvSeriesMobileActivity.this.suppressItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    final SeriesInfo seriesInfo2 = tvSeriesMobileActivity.seriesList.get(i);
                    if (seriesInfo2 == null) {
                        return false;
                    }
                    final Dialog dialog2 = new Dialog(tvSeriesMobileActivity);
                    dialog = dialog2;
                    View inflate2 = tvSeriesMobileActivity.getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog2.requestWindowFeature(1);
                    dialog2.setContentView(inflate2);
                    try {
                        dialog2.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    TextView textView2 = (TextView) inflate2.findViewById(R.id.history_text);
                    final Button button2 = (Button) inflate2.findViewById(R.id.dialog_yes);
                    Button button3 = (Button) inflate2.findViewById(R.id.dialog_no);
                    dialog2.setCancelable(false);
                    textView2.setText(tvSeriesMobileActivity.getResources().getString(R.string.do_you_want_to_delete) + seriesInfo2.name
                            + tvSeriesMobileActivity.getResources().getString(R.string.from_history));
                    final Dialog dialog3 = dialog2;
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            try {
                                // Deletes this entry's history key, built in the same
                                // serverUrl-plus-id form.
                                TvSeriesMobileActivity.this.watchHistory.removeSeries(AppConfig.serverUrl + seriesInfo2.seriesId);
                                TvSeriesMobileActivity.this.seriesList.clear();
                                Vector<String> keys = TvSeriesMobileActivity.this.watchHistory.getSeries();
                                // History keys are read from last to first, so the grid shows them
                                // in the reverse of the order the store returns.
                                for (int size = keys.size() - 1; size >= 0; size--) {
                                    String str = keys.get(size);
                                    try {
                                        if (str.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                            TvSeriesMobileActivity.this.seriesList.add(SeriesInfo.seriesById.get(str.substring(AppConfig.serverUrl.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                                TvSeriesMobileActivity.this.seriesGrid.invalidate();
                                TvSeriesMobileActivity.this.categoryList.clearFocus();
                                try {
                                    TvSeriesMobileActivity.this.selectedPosition = 1;
                                    TvSeriesMobileActivity.this.totalCount = TvSeriesMobileActivity.this.seriesList.size();
                                    if (TvSeriesMobileActivity.this.channelsCountText != null) {
                                        TvSeriesMobileActivity.this.channelsCountText.setText(TvSeriesMobileActivity.this.selectedPosition + " / " + TvSeriesMobileActivity.this.totalCount);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                TvSeriesMobileActivity.this.suppressItemClick = false;
                                // Clearing the flag and dismissing happen inside the try here. A
                                // failure earlier in the block leaves the dialog open.
                                if (dialog3 != null && dialog3.isShowing()) {
                                    dialog3.dismiss();
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    });
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            try {
                                TvSeriesMobileActivity.this.suppressItemClick = false;
                                if (dialog3 != null && dialog3.isShowing()) {
                                    dialog3.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Each path above assigns dialog before reaching this line, so show always has a
                // dialog to open.
                dialog.show();
                // Returning false lets the grid deliver a normal click afterwards. The
                // suppressItemClick flag is what stops that click from opening the detail screen.
                return false;
            }
        });
        this.seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // Each selection, including moving across cells with the D-pad, queues a new
                    // series-info request for that entry.
                    SeriesInfo seriesInfo = TvSeriesMobileActivity.this.seriesList.get(i);
                    if (seriesInfo != null) {
                        try {
                            // A new map is assigned each time, so the params of an earlier
                            // selection are not reused.
                            TvSeriesMobileActivity.this.requestParams = new HashMap<>();
                            TvSeriesMobileActivity.this.requestParams.clear();
                            TvSeriesMobileActivity.this.requestParams.put("username", AppConfig.username);
                            TvSeriesMobileActivity.this.requestParams.put("password", AppConfig.password);
                            TvSeriesMobileActivity.this.requestParams.put("action", "get_series_info");
                            TvSeriesMobileActivity.this.requestParams.put("series_id", seriesInfo.seriesId);
                            TvSeriesMobileActivity.fetchSeriesInfo(TvSeriesMobileActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The 1-based position for the counter: cell 0 shows as 1.
                        TvSeriesMobileActivity.this.selectedPosition = i + 1;
                        if (TvSeriesMobileActivity.this.channelsCountText != null) {
                            TvSeriesMobileActivity.this.channelsCountText.setText(TvSeriesMobileActivity.this.selectedPosition + " / " + TvSeriesMobileActivity.this.totalCount);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        this.searchEditText = (EditText) findViewById(R.id.search_et);
        this.searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.search_dialog);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box shows a toast and stops. A null searchEditText skips this check and
                // fails on the next line.
                if (TvSeriesMobileActivity.this.searchEditText != null && StringUtils.isEmpty(TvSeriesMobileActivity.this.searchEditText)) {
                    Toast.makeText(TvSeriesMobileActivity.this, TvSeriesMobileActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    return;
                }
                String trim = TvSeriesMobileActivity.this.searchEditText.getText().toString().trim();
                // Text made only of spaces trims to length 0, and the search then does nothing.
                if (trim.length() != 0) {
                    TvSeriesMobileActivity.this.seriesList.clear();
                    Iterator<SeriesInfo> it = AppData.series.values().iterator();
                    while (it.hasNext()) {
                        SeriesInfo next = it.next();
                        // The match is a case-insensitive substring test: typing 'dark' matches a
                        // series named 'The Dark Hour'.
                        if (next.name.toLowerCase().contains(trim.toLowerCase())) {
                            TvSeriesMobileActivity.this.seriesList.add(next);
                        }
                    }
                    // categoryIndex and the mode flags are not changed by a search, so a later
                    // latest-sort reloads the last clicked category in place of the results.
                    TvSeriesMobileActivity.this.seriesAdapter.notifyDataSetChanged();
                    try {
                        TvSeriesMobileActivity.this.selectedPosition = 1;
                        TvSeriesMobileActivity.this.totalCount = TvSeriesMobileActivity.this.seriesList.size();
                        if (TvSeriesMobileActivity.this.channelsCountText != null) {
                            TvSeriesMobileActivity.this.channelsCountText.setText(TvSeriesMobileActivity.this.selectedPosition + " / " + TvSeriesMobileActivity.this.totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        // Set first, so a clock run that is still pending will not post itself again.
        this.destroyed = true;
        if (this.seriesInfoQueue != null) {
            // Stopping the queue halts its dispatch threads. Nulling the field means a later
            // fetchSeriesInfo would create a new queue.
            this.seriesInfoQueue.stop();
            this.seriesInfoQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The super call still runs after finish.
        if (i == KeyEvent.KEYCODE_BACK) {
            // Closes the screen on BACK. The key event is still passed on to super afterwards.
            finish();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Rebuilds AppData.favouriteIds from the store without touching seriesList. With 'yes', in any
     * letter case, it also notifies the adapter and redraws the grid.
     */
    public final void refreshFavourites(String str) {
        try {
            // With no store, the ids are left as they are, but a 'yes' refresh still runs.
            if (favouritesStore != null) {
                AppData.favouriteIds.clear();
                for (String next : favouritesStore.getSeries()) {
                    try {
                        if (next.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())) != null) {
                            AppData.favouriteIds.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())).seriesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (str.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                this.seriesAdapter.notifyDataSetChanged();
                this.seriesGrid.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void fetchSeriesInfo(TvSeriesMobileActivity tvSeriesMobileActivity) {
        // Throws NullPointerException at once for a null activity, before any queue is touched.
        Objects.requireNonNull(tvSeriesMobileActivity);
        // The queue is created lazily and reused for every later selection.
        if (tvSeriesMobileActivity.seriesInfoQueue == null) {
            tvSeriesMobileActivity.seriesInfoQueue = Volley.newRequestQueue(tvSeriesMobileActivity);
        }
        // Posts to serverUrl + playerApiPath. The request receives this activity, responses go to
        // MovieInfoResponseListener and errors to TvSeriesErrorListener. Earlier requests are not
        // cancelled, so several can be in flight at once.
        tvSeriesMobileActivity.seriesInfoQueue.add(new TvSeriesPostRequest(tvSeriesMobileActivity, AppConfig.serverUrl + AppConfig.playerApiPath, new MovieInfoResponseListener(tvSeriesMobileActivity), new TvSeriesErrorListener()));
    }

    public static void sortSeries(TvSeriesMobileActivity tvSeriesMobileActivity) {
        Objects.requireNonNull(tvSeriesMobileActivity);
        try {
            // The key and default match the sort dialog. With nothing stored, the default value
            // takes the no-change path.
            String string = tvSeriesMobileActivity.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            // The default option leaves the list as it is. Only the redraw and the jump to the
            // first cell below run.
            if (!string.equals("stb_series_sort_default")) {
                // "Latest" does not sort. It reloads the list in its source order for the current
                // categoryIndex; categories start at index 2, after ALL and FAVORITE.
                if (string.equals("stb_series_sort_latest")) {
                    try {
                        tvSeriesMobileActivity.seriesList.clear();
                        int i = tvSeriesMobileActivity.categoryIndex;
                        if (i == 0) {
                            tvSeriesMobileActivity.seriesList.addAll(AppData.series.values());
                        } else if (i == 1) {
                            // Reloading FAVORITE also switches the screen into favourites mode and
                            // rebuilds the ids, the same way a click on that row does.
                            AppData.favouriteIds.clear();
                            tvSeriesMobileActivity.historyMode = false;
                            tvSeriesMobileActivity.favouritesMode = true;
                            for (String next : favouritesStore.getSeries()) {
                                try {
                                    if (next.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                        tvSeriesMobileActivity.seriesList.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteIds.add(SeriesInfo.seriesById.get(next.substring(AppConfig.serverUrl.length())).seriesId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A stale categoryIndex past the end throws. The catch below logs it
                            // and leaves the list cleared.
                            tvSeriesMobileActivity.seriesList.addAll(AppData.seriesCategories.get(i - 2).getSeries());
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    // The three remaining options sort seriesList in place with the named
                    // comparators. An unknown stored value leaves the order unchanged.
                    if (string.equals("stb_series_sort_rating")) {
                        Collections.sort(tvSeriesMobileActivity.seriesList, new NameDescComparator2());
                    } else if (string.equals("stb_series_sort_ascending")) {
                        Collections.sort(tvSeriesMobileActivity.seriesList, new CategoryAscComparator());
                    } else if (string.equals("stb_series_sort_descending")) {
                        Collections.sort(tvSeriesMobileActivity.seriesList, new CategoryDescComparator());
                    }
                }
            }
            // Every path ends here, so the adapter is notified and the grid returns to its first
            // cell even when nothing was reordered.
            tvSeriesMobileActivity.seriesAdapter.notifyDataSetChanged();
            tvSeriesMobileActivity.seriesGrid.invalidate();
            tvSeriesMobileActivity.seriesGrid.setSelection(0);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
