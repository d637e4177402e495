/*
 * Drives the series browser: a category list beside a grid of StreamIndex items whose backing list
 * is the static seriesList, while visibleList keeps the unfiltered contents of the current
 * category for search. A category change rebuilds both lists, at once on click or through the
 * debounced loadRunnable on selection. Favourites and history are read from their stores as keys
 * made of AppConfig.serverUrl plus a series stream id, and each key is resolved through
 * StreamIndex.byCategory. Long presses and the favourite key edit those stores, then rebuild the
 * lists and the AppData.favouriteIds cache. A grid click records history and hands the stream URL
 * to one of three player activities chosen by a saved preference.
 */
package com.media.alriyadtifi.M3uVod;

import android.view.WindowManager;
import app.model.ChannelGroup;
import app.model.StreamIndex;
import app.ui.SortChoiceListener;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;
import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.adapters.CategoryAdapter;
import app.adapters.CategoryListAdapter;
import app.adapters.ItemGridAdapter;
import app.common.StringUtils;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.media.alriyadtifi.ExoNewMoviesPlayerActivity;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.IjkBoxPlayerActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcM3uMoviesActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

/**
 * Screen that lists M3U series by category: index 0 shows favourites, index 1 shows history, and
 * any index from 2 up maps to AppData.m3uSeriesGroups[index - 2].
 */
public class M3uTvSeriesActivity extends AppCompatActivity {
    /**
     * Set only in onDestroy; clockRunnable checks it and stops reposting itself once it is true.
     */
    public boolean activityDestroyed;
    /**
     * Uptime in milliseconds of the latest category selection; loadRunnable loads only after more
     * than 500 ms have passed since this value.
     */
    public long lastSelectTime;
    /**
     * Cleared when a selection queues loadRunnable and set when that runnable finally loads; while
     * it is false, a runnable that finds the selection too recent posts itself again 100 ms later.
     */
    public boolean loadStarted;

    /**
     * Shows the time and date; it is set once in onCreate and then refreshed by clockRunnable
     * every 20 seconds.
     */
    public TextView dateTimeView;

    public RelativeLayout topLayout;
    /**
     * Scrolled one step by arrowScroll from the grid's BACK handler and from the category list's
     * DPAD_RIGHT handler, so the side that takes focus comes into view.
     */
    public HorizontalScrollView categoryScroll;

    /**
     * Doubles as the debounce marker: it is visible from the moment a selection queues
     * loadRunnable until that runnable loads, so further selections in between only move
     * lastSelectTime.
     */
    public ImageView loadingImage;
    /**
     * The search and sort buttons start hidden, are hidden whenever the category list gains focus
     * or a category is selected, and are shown 700 ms after DPAD_RIGHT moves focus into the grid.
     */
    public ImageView searchButton;

    public Button sortButton;

    public ListView categoryList;
    public GridView seriesGrid;
    public TextView movieNameView;

    public TextView categoryLabel;

    /**
     * Hidden when focus returns to the categories, through the focus listener or BACK in the grid,
     * and shown again by DPAD_RIGHT in the category list.
     */
    public LinearLayout groupInfoLayout;


    public ImageView posterView;


    public TextView countView;
    /**
     * One-based position shown before the slash in countView. Selecting grid item i sets it to i +
     * 1. Deletions from history, removals in the favourites view, searches and onActivityResult
     * reset it to 1.
     */
    public int positionIndex = 0;
    /**
     * Number of entries in seriesList after the latest rebuild, shown after the slash; grid
     * selection does not recompute it.
     */
    public int totalCount;
    public DisplayMetrics displayMetrics;
    /**
     * Read from the isTablet resource; it decides only the window flags and the system UI hiding
     * in onCreate.
     */
    public boolean isTablet;

    /**
     * False until the category list reports its first selection. That first call only sets the
     * label, because group 0 is already loaded; later selections trigger loads.
     */
    public boolean categoriesReady;
    /**
     * Position in the category list: 0 is favourites, 1 is history, and 2 and above are groups. It
     * is also passed to the player as catIndex, and SeriesLoadTask reads it when the task
     * finishes, not when it starts.
     */
    public int selectedCategory;

    /**
     * Static list that the grid adapter is built over, so it outlives this activity and is cleared
     * in onCreate; any change to it needs notifyDataSetChanged on seriesAdapter before it shows.
     */
    public static Vector<StreamIndex> seriesList = new Vector<StreamIndex>();
    /**
     * Static store, created by the first activity instance that finds it null and reused by later
     * instances.
     */
    public static FavouritesStore favouriteStore = null;

    public HistoryStore historyStore;
    /**
     * True only while the history category is shown; a long press then offers deletion from
     * history instead of a favourite toggle.
     */
    public boolean showingHistory = false;
    /**
     * True only while the favourites category is shown; a favourite action then always removes the
     * item and rebuilds the list from the store.
     */
    public boolean favouriteMode = false;
    public ItemGridAdapter seriesAdapter;
    /**
     * series_stream_id of the item targeted by the latest long press or favourite key; the dialog
     * buttons read it when they are clicked.
     */
    public String selectedId = "";
    /**
     * While true, grid clicks start no playback. A long press sets it; the dialog buttons and any
     * category selection clear it.
     */
    public boolean itemActionBlocked = false;

    /**
     * Unfiltered contents of the current category, filled in step with seriesList. searchSeries
     * filters from here, so each search starts from the whole category rather than from the
     * previous result.
     */
    public Vector<StreamIndex> visibleList = new Vector<StreamIndex>();

    /**
     * Passed with the screen density to HomeActivity.isTvDevice, whose answer picks the TV or
     * handheld layouts, adapters and dialogs.
     */
    public UiModeManager uiModeManager;

    /**
     * Builds the layout for TV or handheld, wires key and focus navigation between the category
     * list and the grid, and shows AppData.m3uSeriesGroups[0] at first.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Log.d(M3uTvSeriesActivity.class.getSimpleName(),
                "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // isTV picks only the layout; the window flags below follow isTablet instead, so the two
        // tests are independent of each other.
        boolean isTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        setContentView(isTV ? R.layout.activity_m3u_tv_series_tv : R.layout.activity_m3u_tv_series);
        // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
        // the system UI.
        if (this.isTablet) {
            // Visibility 8 hides the navigation bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            this.topLayout = findViewById(R.id.top_relative_layout);
            // Loads the background image into topLayout asynchronously. The setting colour fills
            // the layout while loading and when loading fails, and the catch uses the same colour
            // if Glide throws at once.
            Glide.with(this)
                    .load(R.drawable.def_background111)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            M3uTvSeriesActivity.this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            M3uTvSeriesActivity.this.topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            M3uTvSeriesActivity.this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }
        this.movieNameView = findViewById(R.id.movie_name_is);
        TextView movieGenre = findViewById(R.id.genre);
        TextView movieAge = findViewById(R.id.age);
        TextView movieYear = findViewById(R.id.year);
        TextView movieLength = findViewById(R.id.length);
        RatingBar movieRatingBar = findViewById(R.id.rating_bar);
        TextView movieDirector = findViewById(R.id.director);
        TextView movieActors = findViewById(R.id.actors);
        TextView movieDescription = findViewById(R.id.description);

        this.posterView = findViewById(R.id.poster);
        // seriesList is static, so entries left by an earlier instance are dropped here before
        // group 0 is added below.
        seriesList.clear();
        this.visibleList.clear();
        this.groupInfoLayout = findViewById(R.id.group_info_layout);
        this.categoryLabel = findViewById(R.id.channels_category);
        this.categoriesReady = false;
        this.historyStore = new HistoryStore(this);

        if (favouriteStore == null) {
            favouriteStore = new FavouritesStore(this);
        }
        // "no" rebuilds AppData.favouriteIds without touching the grid, which suits this point
        // because seriesAdapter is still null until it is created further down.
        refreshFavourites("no");
        getWindow().setSoftInputMode(2);
        try {
            this.dateTimeView = findViewById(R.id.vod_date_time);
            // Shows the clock at once, as "HH:mm | weekday, day. month year", and leaves later
            // updates to clockRunnable every 20 seconds.
            Calendar c = Calendar.getInstance();
            DateFormat format = new SimpleDateFormat("HH:mm");
            DateFormat format1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            this.dateTimeView.setText(format.format(c.getTime()) + " | " + format1.format(c.getTime()));
            Handler h = new Handler();
            h.postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.categoryScroll = findViewById(R.id.hor_scroll_view);
        this.loadingImage = findViewById(R.id.sample_img);
        this.searchButton = findViewById(R.id.search_btn);
        this.sortButton = findViewById(R.id.sort_btn);
        this.searchButton.setVisibility(View.INVISIBLE);
        this.sortButton.setVisibility(View.INVISIBLE);
        this.searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                M3uTvSeriesActivity.this.showSearchDialog();
            }
        });
        this.sortButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                M3uTvSeriesActivity.this.sortButtonOnClickAction(M3uTvSeriesActivity.seriesList);
            }
        });
        this.categoryList = findViewById(R.id.cat_list);
        this.seriesGrid = findViewById(R.id.vod_chan_list);
        this.countView = findViewById(R.id.channels_count);
        this.seriesGrid.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on BACK key-down. It sets scrollBackPending so onKeyDown
                // swallows this BACK instead of finishing, and scrolls focus back left (17) to the
                // categories.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                M3uTvSeriesActivity.this.scrollBackPending = true;
                M3uTvSeriesActivity.this.categoryScroll.setSmoothScrollingEnabled(true);
                M3uTvSeriesActivity.this.categoryScroll.arrowScroll(17);
                // Hiding the group info here pairs with DPAD_RIGHT in the category list, which
                // shows it again.
                View groupInfoLayout = M3uTvSeriesActivity.this.groupInfoLayout;
                if (groupInfoLayout != null) {
                    groupInfoLayout.setVisibility(View.GONE);
                }
                // Returning false lets BACK continue to onKeyDown, which needs to see the flag set
                // just above.
                return false;
            }
        });
        this.categoryList.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // On DPAD_RIGHT key-down this selects the first grid item and moves focus into the
                // grid, scrolls the horizontal view, shows the group info at once, and shows the
                // search and sort buttons 700 ms later.
                if (i == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(M3uTvSeriesActivity.class.getSimpleName(), "onKey: calls");
                        M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                        M3uTvSeriesActivity.this.seriesGrid.requestFocus();
                        M3uTvSeriesActivity.this.categoryScroll.setSmoothScrollingEnabled(true);
                        M3uTvSeriesActivity.this.categoryScroll.arrowScroll(66);
                        LinearLayout linearLayout = M3uTvSeriesActivity.this.groupInfoLayout;
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (M3uTvSeriesActivity.this.searchButton != null
                                        && M3uTvSeriesActivity.this.sortButton != null) {
                                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.VISIBLE);
                                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                        // Returns false so the list still processes the key itself.
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Undoes the DPAD_RIGHT step whenever focus enters the category list by hiding the group
        // info and both buttons; losing focus changes nothing.
        this.categoryList.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    LinearLayout linearLayout = M3uTvSeriesActivity.this.groupInfoLayout;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.GONE);
                    }
                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.INVISIBLE);
                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Links the two views, so D-pad right from the categories goes to the grid and D-pad left
        // from the grid comes back.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.seriesGrid.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            this.categoryList.setAdapter(new CategoryListAdapter(this, AppData.m3uSeriesGroupNames(), 1));
        } else {
            this.categoryList.setAdapter(new CategoryAdapter(this, AppData.m3uSeriesGroupNames(), 3));
        }
        this.categoryList.requestFocus();

        // Preselects position 2, the first real group, matching AppData.m3uSeriesGroups.get(0) loaded
        // below. Positions 0 and 1 are favourites and history.
        this.categoryList.setSelection(2);

        // The adapter is built over the static seriesList. Later code changes that list in place
        // and then calls notifyDataSetChanged.
        seriesAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ItemGridAdapter(this, R.layout.category_text_item_androidtv, seriesList) : new ItemGridAdapter(this, R.layout.category_text_item95, seriesList);
        try {
            // Loads the first group, which the category list shows at position 2. With no groups,
            // get(0) throws and the catch skips the rest of this block.
            ChannelGroup group = AppData.m3uSeriesGroups.get(0);
            seriesList.addAll(group.streams);
            visibleList.addAll(group.streams);
            // Applies the saved sort order without the refresh step, because the adapter is
            // notified and attached on the next lines.
            sortSeries(false);
            this.seriesAdapter.notifyDataSetChanged();
            this.seriesGrid.setAdapter(this.seriesAdapter);
            this.seriesGrid.setSelection(0);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            this.totalCount = seriesList.size();
            if (this.countView != null) {
                // Example: a first group of 40 series shows "1 / 40".
                this.countView.setText("1 / " + this.totalCount);
            }
        } catch (Exception e32) {
            e32.printStackTrace();
        }

        this.categoryList.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // A new category clears any block left by a long press.
                    M3uTvSeriesActivity.this.itemActionBlocked = false;
                    TextView textView = view.findViewById(R.id.label);
                    if (!(textView == null || M3uTvSeriesActivity.this.categoryLabel == null)) {
                        // Example: a row labelled "Drama" shows "Group  |  Drama".
                        M3uTvSeriesActivity.this.categoryLabel.setText("Group  |  " + textView.getText().toString());
                    }
                    // Debounce: the first selection after a quiet period queues loadRunnable in
                    // 100 ms and shows loadingImage, and while that image is visible further
                    // selections only refresh lastSelectTime. Example: selections at 0, 200 and
                    // 400 ms queue one load, which runs at about 1000 ms with the category picked
                    // last.
                    if (M3uTvSeriesActivity.this.categoriesReady) {
                        M3uTvSeriesActivity.this.selectedCategory = i;
                        if (M3uTvSeriesActivity.this.loadingImage.getVisibility() == View.VISIBLE) {
                            M3uTvSeriesActivity.this.lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            M3uTvSeriesActivity.this.loadStarted = false;
                            Handler h = new Handler();
                            h.postDelayed(M3uTvSeriesActivity.this.loadRunnable, 100);
                            M3uTvSeriesActivity.this.lastSelectTime = SystemClock.uptimeMillis();
                            M3uTvSeriesActivity.this.loadingImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check above, so the call fired by setSelection(2) in onCreate
                    // is the one that only sets the label.
                    M3uTvSeriesActivity.this.categoriesReady = true;
                    M3uTvSeriesActivity.this.searchButton.setVisibility(View.INVISIBLE);
                    M3uTvSeriesActivity.this.sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //Vod item click in grid
        this.seriesGrid.setOnItemClickListener(new OnItemClickListener() {
            // Plays the item at the clicked position unless a long press has blocked item actions.
            // A position outside seriesList throws and is caught, and a null entry shows a toast
            // instead.
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (!itemActionBlocked) {
                        StreamIndex vod = seriesList.get(i);
                        if (vod != null) {
                            playSeries(M3uTvSeriesActivity.this, vod, i);
                        } else {
                            Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.seriesGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            // Blocks item clicks, then opens a delete-from-history dialog in the history view or a
            // favourites dialog in any other view. Returning false leaves the long press
            // unconsumed.
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                M3uTvSeriesActivity.this.itemActionBlocked = true;
                if (showingHistory) {
                    final StreamIndex vod = seriesList.get(i);
                    if (vod != null) {
                        final Dialog deleteDialog = new Dialog(M3uTvSeriesActivity.this);
                        View deleteAlert = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        deleteDialog.requestWindowFeature(1);
                        deleteDialog.setContentView(deleteAlert);
                        try {
                            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView deleteMessage = deleteAlert.findViewById(R.id.history_text);
                        Button okayButton = (Button) deleteAlert.findViewById(R.id.dialog_yes);
                        Button cancelButton = (Button) deleteAlert.findViewById(R.id.dialog_no);
                        // Not cancellable, so the dialog closes only through its buttons, which
                        // are also what clear itemActionBlocked.
                        deleteDialog.setCancelable(false);
                        deleteMessage.setText("Do you want to delete  from history?");
                        okayButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Removes the pressed item's history key, then rebuilds the
                                    // list from what remains.
                                    M3uTvSeriesActivity.this.historyStore.removeSeries(AppConfig.serverUrl + vod.series_stream_id);
                                    seriesList.clear();
                                    M3uTvSeriesActivity.this.visibleList.clear();
                                    Vector<String> histList = M3uTvSeriesActivity.this.historyStore.getSeries();
                                    // Walks the stored history from its last entry to its first. A
                                    // key is kept only if it starts with the current server URL
                                    // and the id after that prefix is found in
                                    // StreamIndex.byCategory; for a server URL S, key "S42" looks
                                    // up "42".
                                    for (int h = histList.size() - 1; h >= 0; h--) {
                                        String streamIndexId = (String) histList.get(h);
                                        try {
                                            if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                                seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                                visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        // The count restarts at 1 over the rebuilt list; for
                                        // example, it shows "1 / 6" after one of seven entries is
                                        // deleted, if all six remaining entries resolve.
                                        positionIndex = 1;
                                        totalCount = seriesList.size();
                                        if (M3uTvSeriesActivity.this.countView != null) {
                                            M3uTvSeriesActivity.this.countView.setText(positionIndex + " / " + totalCount);
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    M3uTvSeriesActivity.this.itemActionBlocked = false;
                                    if (deleteDialog != null && deleteDialog.isShowing()) {
                                        deleteDialog.dismiss();
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                try {
                                    M3uTvSeriesActivity.this.itemActionBlocked = false;
                                    if (deleteDialog != null && deleteDialog.isShowing()) {
                                        deleteDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        deleteDialog.show();
                    }
                } else {
                    if (((StreamIndex) seriesList.get(i)) != null) {
                        final Dialog favouriteDialog = new Dialog(M3uTvSeriesActivity.this);
                        View favAlert = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        favouriteDialog.requestWindowFeature(1);
                        favouriteDialog.setContentView(favAlert);
                        try {
                            favouriteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        TextView favMessage = favAlert.findViewById(R.id.fav_text);
                        Button okayButton = (Button) favAlert.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) favAlert.findViewById(R.id.dialog_cancel);
                        // selectedId is set here and in onKeyDown; the favourite key tested and
                        // stored is AppConfig.serverUrl followed by the series stream id.
                        selectedId = ((StreamIndex) seriesList.get(i)).series_stream_id;
                        // In the favourites view the okay button always removes the item. It then
                        // rebuilds seriesList, visibleList and AppData.favouriteIds from the store
                        // in stored order and resets the count to 1.
                        if (favouriteMode) {
                            favouriteDialog.setCancelable(false);
                            favMessage.setText("Do you want to remove  from Favorite?");
                            okayButton.setText("Remove");
                            okayButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        favouriteStore.removeSeries(AppConfig.serverUrl + selectedId);

                                        seriesList.clear();
                                        M3uTvSeriesActivity.this.visibleList.clear();
                                        AppData.favouriteIds.clear();
                                        Vector<String> stringVector = favouriteStore.getSeries();
                                        for (String streamIndexId : stringVector) {
                                            try {
                                                // Same key rule as the history rebuild, but in
                                                // stored order, and each kept entry also adds its
                                                // series_stream_id to AppData.favouriteIds.
                                                if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                                    seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                                    visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                                    AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d(M3uTvSeriesActivity.class.getSimpleName(), "onClick: " + seriesList.size());
                                        seriesAdapter.notifyDataSetChanged();
                                        seriesGrid.invalidate();
                                        categoryList.clearFocus();

                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                        try {
                                            positionIndex = 1;
                                            totalCount = seriesList.size();
                                            if (countView != null) {
                                                countView.setText(positionIndex + " / " + totalCount);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Cleared outside the try, so the block lifts even if the
                                    // rebuild failed.
                                    itemActionBlocked = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uTvSeriesActivity.this.itemActionBlocked = false;
                                        if (favouriteDialog.isShowing()) {
                                            favouriteDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            favouriteDialog.setCancelable(false);
                            // The dialog text and button label reflect the item's membership at
                            // the moment the dialog opens.
                            final Vector<String> favList = M3uTvSeriesActivity.favouriteStore.getSeries();
                            if (favList.contains("" + AppConfig.serverUrl + "" + selectedId)) {
                                favMessage.setText("Do you want to remove  from Favourite?");
                                okayButton.setText("Remove");
                            } else {
                                favMessage.setText("Do you want to add  to Favourite?");
                                okayButton.setText("Add");
                            }
                            okayButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The store is read again at click time, so the click toggles
                                    // whatever membership holds then. refreshFavourites("yes")
                                    // then rebuilds AppData.favouriteIds and redraws the grid
                                    // without rebuilding seriesList.
                                    final Vector<String> favList = M3uTvSeriesActivity.favouriteStore.getSeries();
                                    if (favList.contains("" + AppConfig.serverUrl + "" + selectedId)) {
                                        M3uTvSeriesActivity.favouriteStore.removeSeries(AppConfig.serverUrl + selectedId);
                                        Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        M3uTvSeriesActivity.favouriteStore.addSeries(AppConfig.serverUrl + selectedId);
                                        Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    refreshFavourites("yes");
                                    M3uTvSeriesActivity.this.itemActionBlocked = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        M3uTvSeriesActivity.this.itemActionBlocked = false;
                                        if (favouriteDialog.isShowing()) {
                                            favouriteDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                        favouriteDialog.show();
                    }
                }
                return false;
            }
        });
        //Grid item selection listener
        this.seriesGrid.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Blanks the title, shows the placeholder poster and moves the count; for example,
            // selecting position 4 of 40 shows "5 / 40". totalCount is not recomputed here.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    StreamIndex vod = (StreamIndex) seriesList.get(i);
                    if (vod != null) {
                        M3uTvSeriesActivity.this.movieNameView.setText("");
                        try {
                            Glide.with(M3uTvSeriesActivity.this)
                                    .load(R.drawable.placeholderblue1)
                                    .into(M3uTvSeriesActivity.this.posterView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {

                        positionIndex = i + 1;
                        if (M3uTvSeriesActivity.this.countView != null) {
                            M3uTvSeriesActivity.this.countView.setText(positionIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //Category item click listener
        this.categoryList.setOnItemClickListener(new OnItemClickListener() {
            // Loads the clicked category at once, without the delay used for selections:
            // favourites in stored order, history from its last entry to its first, and any group
            // through SeriesLoadTask.
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    M3uTvSeriesActivity.this.selectedCategory = i;
                    seriesList.clear();
                    M3uTvSeriesActivity.this.visibleList.clear();
                    switch (M3uTvSeriesActivity.this.selectedCategory) {
                        case 0:
                            // Favourites also rebuild AppData.favouriteIds from the same resolved
                            // entries.
                            AppData.favouriteIds.clear();
                            M3uTvSeriesActivity.this.showingHistory = false;
                            M3uTvSeriesActivity.this.favouriteMode = true;
                            Vector<String> histList = M3uTvSeriesActivity.favouriteStore.getSeries();
                            for (String streamIndexId : histList) {
                                try {
                                    if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                        seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                            M3uTvSeriesActivity.this.seriesGrid.invalidate();
                            M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                            break;
                        case 1:
                            M3uTvSeriesActivity.this.showingHistory = true;
                            M3uTvSeriesActivity.this.favouriteMode = false;
                            Vector<String> histList1 = M3uTvSeriesActivity.this.historyStore.getSeries();
                            // History is walked from its last stored entry back to its first, as
                            // in the delete handler.
                            for (int h = histList1.size() - 1; h >= 0; h--) {
                                String streamIndexId = histList1.get(h);
                                try {
                                    if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                        seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                            M3uTvSeriesActivity.this.seriesGrid.invalidate();
                            M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                            break;
                        default:
                            // The task fills the lists later on the UI thread, so until it does,
                            // seriesList stays empty after the clear above.
                            new SeriesLoadTask().execute(new String[0]);
                            break;
                    }
                    try {
                        // For a group, seriesList is still empty here, so the count reads "n / 0",
                        // with n the old positionIndex, until SeriesLoadTask writes "1 / N".
                        M3uTvSeriesActivity.this.totalCount = seriesList.size();
                        if (M3uTvSeriesActivity.this.countView != null) {
                            M3uTvSeriesActivity.this.countView.setText(positionIndex + " / " + totalCount);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
            }
        });
    }

    /**
     * One-shot flag: the first BACK that onKeyDown sees after it is set clears it and is consumed,
     * and a later BACK finishes the activity.
     */
    public boolean scrollBackPending;



    /**
     * Acts only on request code 7274. In the favourites view it rebuilds both lists and
     * AppData.favouriteIds from the store and resets the count; in any other view it only
     * refreshes the favourite cache and redraws. Results for code 99, which playSeries uses, skip
     * both.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (favouriteMode) {
                    seriesList.clear();
                    M3uTvSeriesActivity.this.visibleList.clear();
                    AppData.favouriteIds.clear();
                    Vector<String> stringVector = favouriteStore.getSeries();
                    for (String streamIndexId : stringVector) {
                        try {
                            if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(M3uTvSeriesActivity.class.getSimpleName(), "onClick: " + seriesList.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        positionIndex = 1;
                        totalCount = seriesList.size();
                        if (M3uTvSeriesActivity.this.countView != null) {
                            M3uTvSeriesActivity.this.countView.setText(positionIndex + " / " + totalCount);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, whatever the request code.
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Fills seriesList from AppData.m3uSeriesGroups[selectedCategory - 2]. Example: category 5 uses group
     * 3.
     */
    public class SeriesLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the UI thread before the background step and shows the small connecting
         * indicator, which onPostExecute hides on every path.
         */
        public void onPreExecute() {
            try {
                M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This runs off the UI thread and touches no shared state. seriesList and the mode flags
         * are filled in onPostExecute, on the UI thread.
         */
        public String doInBackground(String[] strings) {
            return null;
        }

        /**
         * Hides the indicator, then replaces both lists with the streams of group selectedCategory
         * - 2, clears both mode flags, applies the saved sort, redraws and selects the first item.
         */
        public void onPostExecute(String s) {
            try {
                try {
                    M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // An index outside the range of groups throws here. The catch leaves the
                    // lists as they are.
                    ChannelGroup group = AppData.m3uSeriesGroups.get(M3uTvSeriesActivity.this.selectedCategory - 2);
                    M3uTvSeriesActivity.this.showingHistory = false;
                    M3uTvSeriesActivity.this.favouriteMode = false;
                    seriesList.clear();
                    M3uTvSeriesActivity.this.visibleList.clear();
                    seriesList.addAll(group.streams);
                    M3uTvSeriesActivity.this.visibleList.addAll(group.streams);
                    // sortSeries(false) only reorders seriesList; the redraw follows below.
                    M3uTvSeriesActivity.this.sortSeries(false);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                // Runs even when the group lookup failed, so the grid redraws whatever the lists
                // already held.
                M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                M3uTvSeriesActivity.this.seriesGrid.invalidate();
                M3uTvSeriesActivity.this.seriesGrid.setSelection(0);

                try {
                    M3uTvSeriesActivity.this.totalCount = seriesList.size();
                    if (M3uTvSeriesActivity.this.countView != null) {
                        // Unlike the category click handler, this resets the count to the first
                        // item; for example, a group of 25 shows "1 / 25".
                        M3uTvSeriesActivity.this.countView.setText("1 / " + totalCount);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                // Hides the indicator again if anything above threw past the inner catches.
                try {
                    M3uTvSeriesActivity.this.findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the context returned by LocaleHelper.applySavedLanguage instead of the one
     * supplied.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * The flag ends clockRunnable's repost chain; it is set before the superclass call.
     */
    public void onDestroy() {
        this.activityDestroyed = true;
        super.onDestroy();
    }

    /**
     * BACK is consumed once when the grid has just sent focus back, and otherwise finishes the
     * activity. Keycode 82 and AppConfig.searchKey open the search dialog, and
     * AppConfig.keyFavourite changes the selected grid item's favourite status directly, without a
     * dialog. Every path that isn't consumed falls through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.scrollBackPending) {
                this.scrollBackPending = false;
                return true;
            }
            finish();
        } else if (keyCode == 82 || keyCode == AppConfig.searchKey) {
            showSearchDialog();
        } else if (keyCode == AppConfig.keyFavourite) {
            try {
                if (!(M3uTvSeriesActivity.seriesList == null || this.seriesGrid == null)) {
                    // With no grid selection, getSelectedItemPosition returns -1, get throws, and
                    // the catch ends the action.
                    StreamIndex vod = (StreamIndex) M3uTvSeriesActivity.seriesList.get(this.seriesGrid.getSelectedItemPosition());
                    if (vod != null) {
                        this.selectedId = vod.series_stream_id;
                        // Mirrors the long-press dialog: the favourites view removes the item and
                        // rebuilds the lists, and any other view toggles the item and refreshes
                        // the cache.
                        if (this.favouriteMode) {
                            favouriteStore.removeSeries(AppConfig.serverUrl + selectedId);
                            seriesList.clear();
                            visibleList.clear();
                            AppData.favouriteIds.clear();
                            Vector<String> stringVector = favouriteStore.getSeries();
                            for (String streamIndexId : stringVector) {
                                try {
                                    if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                        seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d(M3uTvSeriesActivity.class.getSimpleName(), "onClick: " + seriesList.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();

                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                            try {
                                positionIndex = 1;
                                totalCount = seriesList.size();
                                if (this.countView != null) {
                                    this.countView.setText(positionIndex + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            final Vector<String> favList = M3uTvSeriesActivity.favouriteStore.getSeries();
                            if (favList.contains("" + AppConfig.serverUrl + "" + selectedId)) {
                                M3uTvSeriesActivity.favouriteStore.removeSeries(AppConfig.serverUrl + selectedId);
                                Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                M3uTvSeriesActivity.favouriteStore.addSeries(AppConfig.serverUrl + selectedId);
                                Toast.makeText(M3uTvSeriesActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }
                            refreshFavourites("yes");
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The stored history entry is the server URL plus the series stream id, and the check prevents
     * a duplicate of that entry.
     */
    public void addToHistory(StreamIndex vod) {
        try {
            // An entry already stored is neither added again nor moved, so replaying a series
            // keeps its old place in the history order.
            if (this.historyStore != null) {
                if (!this.historyStore.getSeries().contains(AppConfig.serverUrl + vod.series_stream_id)) {
                    this.historyStore.addSeries(AppConfig.serverUrl + vod.series_stream_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounced loader posted by category selection. It checks every 100 ms, loads only once more
     * than 500 ms have passed since lastSelectTime, and then runs the same per-category loading as
     * a click.
     */
    public Runnable loadRunnable = new Runnable() {
        public void run() {
            try {
                // Example: a single selection at time 0 is checked at 100, 200, 300, 400 and 500
                // ms and loads at 600 ms, the first check where the gap exceeds 500.
                if (SystemClock.uptimeMillis() - M3uTvSeriesActivity.this.lastSelectTime > 500) {
                    M3uTvSeriesActivity.this.loadStarted = true;
                    // Hiding the image tells onItemSelected that no load is queued, so the next
                    // selection posts a new runnable.
                    M3uTvSeriesActivity.this.loadingImage.setVisibility(View.GONE);
                    try {
                        seriesList.clear();
                        visibleList.clear();
                        switch (selectedCategory) {
                            case 0:
                                AppData.favouriteIds.clear();
                                M3uTvSeriesActivity.this.showingHistory = false;
                                M3uTvSeriesActivity.this.favouriteMode = true;
                                Vector<String> histList = M3uTvSeriesActivity.favouriteStore.getSeries();
                                for (String streamIndexId : histList) {
                                    try {
                                        if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                            seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                            visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                            AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                                M3uTvSeriesActivity.this.seriesGrid.invalidate();
                                M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                                break;
                            case 1:
                                M3uTvSeriesActivity.this.showingHistory = true;
                                M3uTvSeriesActivity.this.favouriteMode = false;
                                Vector<String> histList1 = M3uTvSeriesActivity.this.historyStore.getSeries();
                                for (int h = histList1.size() - 1; h >= 0; h--) {
                                    String streamIndexId = histList1.get(h);
                                    try {
                                        if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                                            seriesList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                            visibleList.add(StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                M3uTvSeriesActivity.this.seriesAdapter.notifyDataSetChanged();
                                M3uTvSeriesActivity.this.seriesGrid.invalidate();
                                M3uTvSeriesActivity.this.seriesGrid.setSelection(0);
                                break;
                            default:
                                new SeriesLoadTask().execute(new String[0]);
                                break;
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                        // On failure the count is left unchanged.
                        return;
                    }
                    try {
                        totalCount = seriesList.size();
                        if (countView != null) {
                            // Like the click handler, this keeps the old positionIndex; for a
                            // group, the total here is 0 until SeriesLoadTask finishes.
                            countView.setText(positionIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!loadStarted) {
                    Handler h = new Handler();
                    h.postDelayed(M3uTvSeriesActivity.this.loadRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the saved sort key, which defaults to "stb_series_sort_default". The ascending and
     * descending keys sort seriesList with AscendingComparator or DescendingComparator; default,
     * latest, rating and any unknown key leave the order as it is. visibleList is never sorted.
     * With refresh true it also redraws and selects the first item, and any exception is logged
     * and ignored.
     */
    public void sortSeries(boolean refresh) {
        String sortKey;
        try {
            sortKey = M3uTvSeriesActivity.this.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!sortKey.equals("stb_series_sort_default")
                    && !sortKey.equals("stb_series_sort_latest")
                    && !sortKey.equals("stb_series_sort_rating")
            ) {
                if (sortKey.equals("stb_series_sort_ascending")) {
                    // Collections.sort is stable, so items the comparator rates equal keep their
                    // current relative order.
                    Collections.sort(seriesList, new AscendingComparator());
                } else if (sortKey.equals("stb_series_sort_descending")) {
                    Collections.sort(seriesList, new DescendingComparator());
                }
            }
            if (refresh) {
                this.seriesAdapter.notifyDataSetChanged();
                this.seriesGrid.invalidate();
                this.seriesGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sort dialog, in the TV or handheld layout, with three checkboxes: p1 for the
     * default key, p4 for ascending and p5 for descending. The box matching the saved key starts
     * checked, and latest or rating checks none. Each box gets a SortChoiceListener with the
     * preference file, its own key, a callback to sortSeries(true) and the other two boxes.
     */
    private void sortButtonOnClickAction(final Vector<StreamIndex> series) {
        try {
            final Dialog dialog = new Dialog(M3uTvSeriesActivity.this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(1);
            boolean isTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            if (isTV) {
                dialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            final CheckBox p1 = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4 = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
            final String sortKey = M3uTvSeriesActivity.this.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d(M3uTvSeriesActivity.class.getSimpleName(), "=>: " + sortKey);
            if (sortKey.equals("stb_series_sort_default")) {
                p1.setChecked(true);
            } else if (sortKey.equals("stb_series_sort_latest")) {

            } else if (sortKey.equals("stb_series_sort_rating")) {

            } else if (sortKey.equals("stb_series_sort_ascending")) {
                p4.setChecked(true);
            } else if (sortKey.equals("stb_series_sort_descending")) {
                p5.setChecked(true);
            }
            p1.setOnClickListener(new SortChoiceListener(M3uTvSeriesActivity.this, "stb_series_sort_Pref", "stb_series_sort_default", () -> sortSeries(true), p4, p5));
            p4.setOnClickListener(new SortChoiceListener(M3uTvSeriesActivity.this, "stb_series_sort_Pref", "stb_series_sort_ascending", () -> sortSeries(true), p1, p5));
            p5.setOnClickListener(new SortChoiceListener(M3uTvSeriesActivity.this, "stb_series_sort_Pref", "stb_series_sort_descending", () -> sortSeries(true), p1, p4));
            // Cancellable, so BACK closes the dialog without changing the sort.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog whose OK button closes the dialog and runs searchSeries on the entered
     * text, or shows a toast when StringUtils.isBlank reports the field blank; cancel uses
     * DismissOnClickListener.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            boolean isTV = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            View layout;
            if (isTV) {
                layout = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                layout = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }
            final EditText searchField = (EditText) layout.findViewById(R.id.search_et);
            Button okButton = (Button) layout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) layout.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            okButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (searchField == null || !StringUtils.isBlank(searchField)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // searchSeries receives the static seriesList and filters visibleList into
                        // it.
                        M3uTvSeriesActivity.this.searchSeries(searchField.getText().toString(), seriesList);
                        return;
                    }
                    Toast.makeText(M3uTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                }
            });
            cancelButton.setOnClickListener(new DismissOnClickListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favouriteIds from the favourites store, keeping the series_stream_id of
     * each entry that starts with the current server URL and resolves in StreamIndex.byCategory.
     * Only "yes", in any letter case, also redraws the grid; other values leave the adapter alone.
     */
    public void refreshFavourites(String ref) {
        try {
            if (favouriteStore != null) {
                AppData.favouriteIds.clear();
                Vector<String> stringVector = favouriteStore.getSeries();
                for (String streamIndexId : stringVector) {
                    try {
                        if (streamIndexId.startsWith(AppConfig.serverUrl) && StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())) != null) {
                            AppData.favouriteIds.add("" + StreamIndex.byCategory.get(streamIndexId.substring(("" + AppConfig.serverUrl).length())).series_stream_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ref.equalsIgnoreCase("yes")) {
                Log.d(M3uTvSeriesActivity.class.getSimpleName(), "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the given list, which callers pass as the static seriesList, with the items of
     * visibleList whose name contains the text, ignoring case; for example, "road" matches "Night
     * Road" and "ROADS". Empty text changes nothing. The saved sort is not reapplied, and the
     * count restarts at 1.
     */
    private void searchSeries(String searchTxt, Vector<StreamIndex> seriesList) {
        String searchText = searchTxt;
        if (searchText.length() != 0) {
            seriesList.clear();
            for (StreamIndex c : this.visibleList) {
                if (c.name.toLowerCase().contains(searchText.toLowerCase())) {
                    seriesList.add(c);
                }
            }
            this.seriesAdapter.notifyDataSetChanged();
            try {
                positionIndex = 1;
                totalCount = seriesList.size();
                if (this.countView != null) {
                    this.countView.setText(positionIndex + " / " + totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the clock text every 20 seconds by reposting itself until activityDestroyed is
     * set. An exception skips the repost and so stops further updates.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                DateFormat format = new SimpleDateFormat("HH:mm");
                DateFormat format1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (M3uTvSeriesActivity.this.dateTimeView != null) {
                    M3uTvSeriesActivity.this.dateTimeView.setText(format.format(c.getTime()) + " | " + format1.format(c.getTime()));
                }
                if (!M3uTvSeriesActivity.this.activityDestroyed) {
                    Handler h = new Handler();
                    h.postDelayed(M3uTvSeriesActivity.this.clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Dorvan", "Exception in setTime");
            }
        }
    };

    /**
     * Adds the item to history in its own try, so playback still starts if that step fails. It
     * then starts a player chosen by the "appplayer" preference: "vodijkplayer" opens
     * IjkBoxPlayerActivity, "vodexoplayer" or no saved value opens ExoNewMoviesPlayerActivity, and
     * any other value opens VlcM3uMoviesActivity.
     */
    public static void playSeries(M3uTvSeriesActivity p, StreamIndex e,int i) {
        try {
            p.addToHistory(e);
        } catch (Exception ae) {
            ae.printStackTrace();
        }
        try {
            Intent playIntent;
            SharedPreferences playerPref = p.getSharedPreferences("playerPreferences", 0);
            String playerNmae = playerPref.getString("appplayer", "vodexoplayer");
            if (playerNmae.equals("vodijkplayer")) {
                playIntent = new Intent(p, IjkBoxPlayerActivity.class);
                // All three players receive the same extras: the stream URL, grid position i, the
                // current category as catIndex, and empty text fields.
                playIntent.putExtra("url", e.url);
                playIntent.putExtra("name", "");
                playIntent.putExtra("description", "");
                playIntent.putExtra("orgName", "");
                playIntent.putExtra("logo", "");
                playIntent.putExtra("vodOrSeries", "vod");
                playIntent.putExtra("mIndex", i);
                playIntent.putExtra("catIndex", p.selectedCategory);
                playIntent.putExtra("sFocus", "natural");
                playIntent.putExtra("streamId", "");
                playIntent.putExtra("mGenre", "");
            } else {
                if (playerNmae.equals("vodexoplayer")) {
                    playIntent = new Intent(p, ExoNewMoviesPlayerActivity.class);
                    playIntent.putExtra("url", e.url);
                    playIntent.putExtra("name", "");
                    playIntent.putExtra("description", "");
                    playIntent.putExtra("orgName", "");
                    playIntent.putExtra("logo", "");
                    playIntent.putExtra("vodOrSeries", "vod");
                    playIntent.putExtra("mIndex", i);
                    playIntent.putExtra("catIndex", p.selectedCategory);
                    playIntent.putExtra("sFocus", "natural");
                    playIntent.putExtra("streamId", "");
                    playIntent.putExtra("mGenre", "");
                } else {
                    playIntent = new Intent(p, VlcM3uMoviesActivity.class);
                    playIntent.putExtra("url", e.url);
                    playIntent.putExtra("name", "");
                    playIntent.putExtra("description", "");
                    playIntent.putExtra("orgName", "");
                    playIntent.putExtra("logo", "");
                    playIntent.putExtra("vodOrSeries", "vod");
                    playIntent.putExtra("mIndex", i);
                    playIntent.putExtra("catIndex", p.selectedCategory);
                    playIntent.putExtra("sFocus", "natural");
                    playIntent.putExtra("streamId", "");
                    playIntent.putExtra("mGenre", "");
                }
            }
            playIntent.putExtra("mYear", "");
            playIntent.putExtra("portal", "abnormal_series");
            // Request code 99; onActivityResult refreshes only for 7274, so a return from the
            // player just hides the system UI again.
            p.startActivityForResult(playIntent, 99);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
