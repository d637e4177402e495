/*
 * Shows an M3U movie catalogue as a category list beside a grid of movies, with search, sort,
 * favourites and history, and starts a player chosen from preferences. Each category choice fills
 * displayedItems, which the grid shows, and allItems, the unfiltered source that search reads.
 * These lists come from the favourites store, the history store or a movie group. Stored keys are
 * AppConfig.serverUrl followed by a movie name, resolved through StreamIndex.byName. Moving the
 * selection reloads a category after a debounce through reloadRunnable, while a click reloads it
 * at once. A long-press opens a favourites or history dialog, and playMovie records history before
 * launching the player.
 */
package com.media.alriyadtifi.M3uVod;

import app.common.StringUtils;

import com.bumptech.glide.request.transition.Transition;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import app.adapters.CategoryAdapter;
import app.adapters.CategoryListAdapter;
import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.model.MovieGroup;
import app.model.StreamIndex;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.ExoNewMoviesPlayerActivity;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.IjkBoxPlayerActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcM3uMoviesActivity;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.adapters.ItemGridAdapter;

import app.ui.SortChoiceListener;

import com.bumptech.glide.request.target.CustomTarget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.Vector;

/**
 * Screen listing movies by category, with favourites at category position 0 and history at
 * position 1. Every other position indexes AppData.m3uMovieGroups at position minus 2.
 */
public class M3uMoviesActivity extends AppCompatActivity {
    /**
     * Unfiltered items of the current category, in load order. filterItems searches this list
     * rather than displayedItems, so each search starts from the whole category. Sorting reorders
     * only displayedItems, so this list keeps the order it was loaded in.
     */
    public Vector<StreamIndex> allItems = new Vector<StreamIndex>();
    /**
     * Category list position whose items the grid shows. Both selection and click set it.
     * reloadRunnable reads it once the debounce ends, and playMovie sends it to the player as
     * catIndex.
     */
    public int selectedCategory;
    /**
     * False while a debounced reload is pending. reloadRunnable sets it true when it loads the
     * category, and it only reposts itself while this is false.
     */
    public boolean selectedCategoryFlag;
    /**
     * False until the first category selection event. That keeps the selection made by
     * setSelection in onCreate from reloading the group that onCreate has already loaded.
     */
    public boolean categoryReady;
    /**
     * Uptime in milliseconds of the latest category selection. reloadRunnable waits until more
     * than 500 ms have passed since this value.
     */
    public long lastSelectTime;
    /**
     * Set in onDestroy. clockRunnable stops reposting itself once this is true.
     */
    public boolean destroyed;
    /**
     * Size of displayedItems as shown on the right of the count text. It is recomputed after each
     * reload, search and removal.
     */
    public int totalCount;
    /**
     * One-based position shown on the left of the "x / y" count. The grid selection listener sets
     * it to the index plus one. Removals from favourites or history, the result refresh and a
     * search reset it to 1.
     */
    public int selectedPosition = 0;
    public TextView dateTimeText;
    /**
     * True while the history category is shown. A long-press then offers deletion from history
     * instead of the favourites dialog.
     */
    public boolean historyMode = false;
    /**
     * Set by a long-press so that onItemClick does not start playback while that dialog flow is
     * active. The dialog buttons and any category selection clear it.
     */
    public boolean itemClickBlocked = false;
    /**
     * Static and created only while still null, so later instances of this screen reuse the store
     * made by the first one.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * True while the favourites category is shown. A long-press then offers only removal, and both
     * lists are rebuilt from the store afterwards.
     */
    public boolean favouritesMode = false;
    /**
     * Name of the last long-pressed movie. The dialog button handlers build the favourite key from
     * it when they run, not when the dialog opens.
     */
    public String selectedItemId = "";
    public HistoryStore historyStore;
    public HorizontalScrollView horScrollView;
    /**
     * Set when Back is pressed on the grid, which also scrolls back toward the category list.
     * onKeyDown then consumes that Back press instead of finishing, and clears the flag.
     */
    public boolean backFocusPending;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Static list the grid adapter is built over. Every change to it here is followed by
     * notifyDataSetChanged so the grid redraws. Because it is static it outlives an earlier
     * instance, which is why onCreate clears it.
     */
    public static Vector<StreamIndex> displayedItems = new Vector<StreamIndex>();
    public TextView categoryLabel;
    public TextView movieNameText;
    public LinearLayout groupInfoLayout;
    public RelativeLayout topLayout;
    /**
     * sampleImage visibility also serves as the "reload pending" marker for category selection. It
     * becomes visible at the first debounced selection and stays so until reloadRunnable loads the
     * category.
     */
    public ImageView posterImage, sampleImage;
    public TextView countText;
    public ListView categoryList;
    public GridView vodGrid;
    /**
     * Built in onCreate after the first refreshFavourites call. Any grid refresh made before that
     * point would find it null.
     */
    public ItemGridAdapter vodAdapter;

    public ImageView searchButton;
    public Button sortButton;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before anything else uses it, so
        // resources resolve in that locale.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * Steps are ordered so that the stores exist before refreshFavourites and the handlers use
     * them. The first movie group is loaded and the adapter attached before the listeners can
     * fire. The TV or phone decision made here is repeated for the adapters and dialogs.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();

        // densityDpi from these metrics is passed to HomeActivity.isTvDevice each time the code
        // chooses between TV and phone layouts.
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        StringBuilder sb = new StringBuilder();
        sb.append("onCreate: ");
        sb.append(this.isTablet);
        sb.append(" ");
        sb.append(this.displayMetrics.densityDpi);
        sb.append(" ");
        sb.append(this.displayMetrics.density);
        sb.append(" ");
        sb.append(this.displayMetrics.widthPixels);
        sb.append(" ");
        sb.append(this.displayMetrics.heightPixels);
        Log.d("M3uMoviesActivity", sb.toString());

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_movies_tv);
        } else {
            setContentView(R.layout.activity_m3u_movies);


        }


        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background with no disk or memory caching into a CustomTarget, so the
            // drawable is applied as the layout's background rather than into an ImageView. While
            // loading, or if the load fails, the layout shows the setting background colour
            // instead.
            Glide.with(this)
                    .load(R.drawable.def_background111)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception ee) {
            // Reached only if the load call itself throws. It applies the same fallback colour.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            ee.printStackTrace();
        }
        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        TextView genreText = (TextView) findViewById(R.id.genre);
        TextView ageText = (TextView) findViewById(R.id.age);
        TextView yearText = (TextView) findViewById(R.id.year);
        TextView lengthText = (TextView) findViewById(R.id.length);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        TextView directorText = (TextView) findViewById(R.id.director);
        TextView actorsText = (TextView) findViewById(R.id.actors);
        TextView descText = (TextView) findViewById(R.id.description);

        posterImage = (ImageView) findViewById(R.id.poster);

        // Cleared before any adapter exists, since the static displayedItems may still hold a
        // previous instance's items.
        displayedItems.clear();
        allItems.clear();
        categoryReady = false;
        categoryLabel = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        // Both branches keep the screen on and go fullscreen. Tablets also hide the action bar and
        // system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();


            // Shows the time in 24-hour form, then the weekday, day, month name and year,
            // formatted with the default locale.
            SimpleDateFormat dateIs = new SimpleDateFormat("HH:mm");
            SimpleDateFormat mainDateIs = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            dateTimeText.setText(dateIs.format(c.getTime()) + " | " + mainDateIs.format(c.getTime()));
            // clockRunnable refreshes this text every 20 s and keeps reposting itself until
            // destroyed is set.
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception ee) {
            ee.printStackTrace();
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sampleImage = (ImageView) findViewById(R.id.sample_img);
        horScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);
        // Search and sort stay hidden while focus is on the category list. They appear 700 ms
        // after D-pad right moves focus into the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The lists are passed along, but the resulting order comes from sortItems, which
                // reads the stored preference and reorders displayedItems.
                showSortDialog(allItems, displayedItems);
            }
        });

        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);
        // Builds AppData.favouriteIds now. "no" is passed because vodAdapter does not exist yet,
        // so the grid must not be refreshed.
        refreshFavourites("no");
        categoryList = (ListView) findViewById(R.id.cat_list);
        vodGrid = (GridView) findViewById(R.id.vod_chan_list);
        countText = (TextView) findViewById(R.id.channels_count);

        // Back on the grid scrolls the horizontal view left and hides group info. Returning false
        // lets the key go on to onKeyDown, where backFocusPending keeps this press from finishing
        // the activity.
        vodGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int kkCode, KeyEvent keyEvent) {
                if (kkCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    backFocusPending = true;
                    horScrollView.setSmoothScrollingEnabled(true);
                    horScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // D-pad right on the category list selects and focuses the grid's first cell, scrolls
        // right and shows group info, and shows search and sort 700 ms later. Returning false lets
        // the list's own key handling continue.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int dirIs, KeyEvent event) {
                if (dirIs == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("M3uMoviesActivity", "onKey: calls");
                        vodGrid.setSelection(0);
                        vodGrid.requestFocus();
                        horScrollView.setSmoothScrollingEnabled(true);
                        horScrollView.arrowScroll(View.FOCUS_RIGHT);


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);

                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Focus returning to the category list undoes what D-pad right showed: group info and the
        // search and sort buttons are hidden.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Explicit focus links make D-pad left and right move between the list and the grid.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);

        vodGrid.setNextFocusLeftId(R.id.cat_list);


        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            categoryList.setAdapter(new CategoryListAdapter(this, AppData.m3uMovieGroupNames(), 1));
        } else {
            categoryList.setAdapter(new CategoryAdapter(this, AppData.m3uMovieGroupNames(), 3));

        }

        // Starts on position 2, the first movie group, which is the group loaded into the grid
        // below. Because categoryReady is false, this selection does not trigger a reload.
        categoryList.requestFocus();
        categoryList.setSelection(2);


        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            vodAdapter = new ItemGridAdapter(this, R.layout.category_text_item_androidtv, displayedItems);
        } else {
            vodAdapter = new ItemGridAdapter(this, R.layout.category_text_item95, displayedItems);
        }
        // Loads AppData.m3uMovieGroups index 0, the group at category position 2. sortItems(false)
        // only reorders, because the adapter is notified and attached right after. If any step
        // throws, the catch skips the rest, including attaching the adapter.
        try {
            displayedItems.clear();
            allItems.clear();

            MovieGroup group = AppData.m3uMovieGroups.get(0);
            displayedItems.addAll(group.streams);
            allItems.addAll(group.streams);
            sortItems(false);
            vodAdapter.notifyDataSetChanged();
            vodGrid.setAdapter(vodAdapter);
            vodGrid.setSelection(0);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        try {
            // The count starts as "1 / N" for the first cell.
            totalCount = displayedItems.size();
            if (countText != null)
                countText.setText(1 + " / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first call only sets categoryReady. Later calls record the position and time. If
            // sampleImage is visible a reload is already pending, so only the time moves forward;
            // otherwise reloadRunnable starts polling every 100 ms. Example: selections at 0 and
            // 300 ms make the polls from 400 to 800 ms too early, since 800 minus 300 is not over
            // 500. The category then loads on the poll near 900 ms.
            public void onItemSelected(AdapterView<?> item, View v, int i, long j) {
                try {
                    itemClickBlocked = false;
                    // The header text comes from the row's label view. A row without one leaves
                    // the header unchanged.
                    TextView txt_tv = (TextView) v.findViewById(R.id.label);
                    if (txt_tv != null && categoryLabel != null)
                        categoryLabel.setText("Group  |" + "  " + txt_tv.getText().toString());
                    if (categoryReady) {
                        selectedCategory = i;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            selectedCategoryFlag = false;
                            new Handler().postDelayed(reloadRunnable, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categoryReady = true;
                    // Any selection move hides search and sort, since focus is on the list.
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
        vodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> item, View v, int i, long j) {
                try {
                    // Ignores clicks while a long-press dialog flow holds the flag.
                    if (itemClickBlocked) {
                        return;
                    }
                    // The index addresses displayedItems, so it is a position in the current
                    // filtered and sorted list. It is passed on to the player as mIndex.
                    StreamIndex streamIndex = displayedItems.get(i);
                    if (streamIndex != null) {
                        playMovie(M3uMoviesActivity.this, streamIndex, i);
                    } else
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens a confirm dialog for the pressed movie. In history mode the dialog deletes it from
        // history; otherwise it adds or removes a favourite. The flag is set before the item
        // check, so for a null item no dialog opens and clicks stay blocked until a category
        // selection clears the flag.
        vodGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> item, View v, int i, long l) {

                itemClickBlocked = true;
                if (historyMode) {
                    final StreamIndex streamIndex = displayedItems.get(i);
                    if (streamIndex != null) {
                        final Dialog historyDialog = new Dialog(M3uMoviesActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialogView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView infoText = (TextView) dialogView.findViewById(R.id.history_text);
                        Button positiveBut = (Button) dialogView.findViewById(R.id.dialog_yes);
                        Button negativeBut = (Button) dialogView.findViewById(R.id.dialog_no);
                        // Not cancelable, so the flag can only be cleared through one of the two
                        // buttons.
                        historyDialog.setCancelable(false);
                        infoText.setText("Do you want to delete  from history?");
                        positiveBut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Objects.requireNonNull(streamIndex);
                                    // The history key is the server URL plus the name, the same
                                    // key addToHistory writes.
                                    historyStore.removeMovie(AppConfig.serverUrl + streamIndex.name);
                                    // Rebuilds both lists from the store after the removal,
                                    // keeping only keys that start with the current serverUrl and
                                    // whose remainder names a known stream. Example: with
                                    // serverUrl S, the entry "SAlpha" shows the stream named
                                    // Alpha, while an entry stored under another server is
                                    // skipped.
                                    displayedItems.clear();
                                    allItems.clear();
                                    Vector<String> pathList;
                                    pathList = historyStore.getMovies();
                                    // Walks the stored list from its last entry to its first, so
                                    // the grid shows history in reverse of the store's order.
                                    for (int i = pathList.size() - 1; i >= 0; i--) {
                                        String str = pathList.get(i);
                                        if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                            displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                            allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                        }
                                    }

                                    vodAdapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        // The count resets to 1 of the new total, whatever the
                                        // grid selection is.
                                        selectedPosition = 1;
                                        totalCount = displayedItems.size();
                                        if (countText != null)
                                            countText.setText(selectedPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    itemClickBlocked = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        negativeBut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        historyDialog.show();
                    }
                } else {
                    StreamIndex streamIndex = displayedItems.get(i);
                    if (streamIndex != null) {
                        final Dialog favDialog = new Dialog(M3uMoviesActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(dialogView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView infoText = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button positiveBut = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button negativeBut = (Button) dialogView.findViewById(R.id.dialog_cancel);
                        // Set before each dialog. The favourite keys below are the server URL
                        // plus this value.
                        selectedItemId = streamIndex.name;
                        // In favourites mode every shown item is a favourite, so the dialog only
                        // offers removal.
                        if (favouritesMode) {
                            favDialog.setCancelable(false);
                            infoText.setText("Do you want to remove  from Favorite?");
                            positiveBut.setText("Remove");
                            positiveBut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The key is built from selectedItemId at press time, which is
                                    // the last long-pressed movie.
                                    favouritesStore.removeMovie(AppConfig.serverUrl + selectedItemId);
                                    displayedItems.clear();
                                    allItems.clear();
                                    // favouriteIds is rebuilt together with the lists so that it
                                    // matches the store after the removal.
                                    AppData.favouriteIds.clear();
                                    Vector<String> pathList;
                                    pathList = favouritesStore.getMovies();
                                    for (String str : pathList) {
                                        try {
                                            if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                                displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                                allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));

                                                Objects.requireNonNull(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                                AppData.favouriteIds.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())).name);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Logs the rebuilt favourites count.
                                    Log.d("M3uMoviesActivity", "onClick: " + displayedItems.size());

                                    vodAdapter.notifyDataSetChanged();
                                    vodGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                    try {
                                        selectedPosition = 1;
                                        totalCount = displayedItems.size();
                                        if (countText != null)
                                            countText.setText(selectedPosition + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    itemClickBlocked = false;
                                    if (favDialog != null && favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });
                            negativeBut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        itemClickBlocked = false;
                                        if (favDialog != null && favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Outside favourites mode, the dialog text depends on whether
                            // StringUtils.containsAppended reports the server URL plus name in the
                            // stored favourites.
                            Vector<String> folderArr = favouritesStore.getMovies();
                            boolean hasItem = StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), selectedItemId, folderArr);
                            if (hasItem) {
                                favDialog.setCancelable(false);
                                infoText.setText("Do you want to remove  from Favourite?");
                                positiveBut.setText("Remove");
                            } else {
                                favDialog.setCancelable(false);
                                infoText.setText("Do you want to add  to Favourite?");
                                positiveBut.setText("Add");
                            }
                            positiveBut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Re-reads the store when the button is pressed and toggles:
                                    // it removes the item when present and adds it when absent.
                                    // The action therefore follows the store at that moment, not
                                    // the label chosen when the dialog opened.
                                    Vector<String> folderArr = favouritesStore.getMovies();
                                    boolean hasItem = StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), selectedItemId, folderArr);
                                    if (hasItem) {
                                        favouritesStore.removeMovie(AppConfig.serverUrl + selectedItemId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesStore.addMovie(AppConfig.serverUrl + selectedItemId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Rebuilds favouriteIds and refreshes the grid so that it
                                    // reflects the change. The current category's lists are left
                                    // as they are.
                                    refreshFavourites("yes");
                                    itemClickBlocked = false;
                                    if (favDialog != null && favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }

                                }
                            });
                            negativeBut.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        itemClickBlocked = false;
                                        if (favDialog != null && favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        favDialog.show();
                    }
                }
                return false;
            }
        });
        // Moving the grid selection clears the name text, shows the placeholder poster and updates
        // the count. Example: selecting index 4 of 20 items shows "5 / 20".
        vodGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> item, View view, int i, long j) {
                try {
                    StreamIndex stIdx = displayedItems.get(i);
                    if (stIdx != null) {
                        movieNameText.setText("");
                        try {
                            Glide.with(M3uMoviesActivity.this)
                                    .load(R.drawable.placeholderblue1)
                                    .into(posterImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    selectedPosition = i + 1;
                    if (countText != null)
                        countText.setText(selectedPosition + " / " + totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A click reloads the category at once, without the debounce used for selection, and
        // follows the same three cases as reloadRunnable.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionGot,
                                    long id) {
                try {

                    selectedCategory = positionGot;
                    displayedItems.clear();
                    allItems.clear();
                    // Favourites keep store order and are filtered by the current serverUrl and a
                    // known stream name. favouriteIds is rebuilt alongside, and no sort is
                    // applied.
                    if (positionGot == 0) {
                        AppData.favouriteIds.clear();
                        historyMode = false;
                        favouritesMode = true;
                        Vector<String> pathList;
                        pathList = favouritesStore.getMovies();
                        for (String str : pathList) {
                            try {
                                if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                    displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    Objects.requireNonNull(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())).name);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);
                    } else if (positionGot == 1) {
                        historyMode = true;
                        favouritesMode = false;
                        try {
                            Vector<String> pathList;
                            pathList = historyStore.getMovies();
                            for (int i = pathList.size() - 1; i >= 0; i--) {
                                String str = pathList.get(i);
                                if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                    displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        vodGrid.setSelection(0);
                    } else {
                        historyMode = false;
                        favouritesMode = false;
                        displayedItems.addAll(AppData.m3uMovieGroups.get(positionGot - 2).streams);
                        allItems.addAll(AppData.m3uMovieGroups.get(positionGot - 2).streams);
                        sortItems(true);
                    }
                    // The count keeps the current selectedPosition and shows the new total.
                    try {
                        totalCount = displayedItems.size();
                        if (countText != null)
                            countText.setText(selectedPosition + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only request code 7274 refreshes state. In favourites mode the lists and favouriteIds are
     * rebuilt from the store. In any other mode only favouriteIds is rebuilt and the grid redrawn.
     * System UI is hidden again for every result.
     */
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.d("M3uMoviesActivity", "onActivityResult req=" + i + ", res=" + i2);
        if (i == 7274) {
            try {
                if (favouritesMode) {
                    if (favouritesStore != null) {
                        displayedItems.clear();
                        allItems.clear();
                        AppData.favouriteIds.clear();
                        Vector<String> pathList = favouritesStore.getMovies();
                        for (String str : pathList) {
                            try {
                                if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                    displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    Objects.requireNonNull(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        vodGrid.invalidate();
                        categoryList.clearFocus();
                        try {
                            selectedPosition = 1;
                            totalCount = displayedItems.size();
                            if (countText != null)
                                countText.setText(selectedPosition + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Outside favourites mode the shown lists stay as they are; only the favourite
                    // marks are refreshed.
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HomeActivity.hideSystemUi(this);
    }

    /**
     * destroyed stops clockRunnable from reposting itself.
     */
    public final void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    /**
     * Shows a search box. OK with text filters the current category, and cancel just dismisses.
     * The TV or phone layout is chosen the same way as elsewhere. Any failure while building the
     * dialog is caught, and no dialog is shown.
     */
    public final void showSearchDialog() {

        try {
            final Dialog dialog = new Dialog(M3uMoviesActivity.this);
            View dialogView = null;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }
            final EditText editText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okBut = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button noBut = (Button) dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When StringUtils.isEmpty reports the field empty, the dialog stays open with
                    // a toast. Otherwise the dialog closes before filtering.
                    if (editText != null && StringUtils.isEmpty(editText)) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterItems(editText.getText().toString(), allItems, displayedItems);
                    }
                }
            });
            noBut.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches each name in allItems, case-insensitively and as a substring, and writes the hits
     * into displayedItems. Null or empty text does nothing and leaves the current list. Example:
     * "star" matches "Lone Star" and "STARDUST". Results follow allItems order, so a sort applied
     * earlier is not kept.
     */
    private void filterItems(String searchText, Vector<StreamIndex> allItems, Vector<StreamIndex> displayedItems) {
        if (searchText != null && searchText.length() != 0) {
            displayedItems.clear();
            for (StreamIndex channel : allItems) {
                Objects.requireNonNull(channel);
                boolean matchSeriescon = channel.name.toLowerCase().contains(searchText.toLowerCase());

                if (matchSeriescon) {
                    displayedItems.add(channel);
                }
            }
            vodAdapter.notifyDataSetChanged();
            try {
                selectedPosition = 1;
                totalCount = displayedItems.size();
                if (countText != null)
                    countText.setText(selectedPosition + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored sort choice and reorders displayedItems. Ascending and descending sort by
     * name ignoring case; default, latest, rating or any other value keep the current order. Pass
     * true to refresh the grid and select its first cell. Pass false when the caller refreshes the
     * grid itself.
     */
    public final void sortItems(boolean withAdoptDataset) {
        try {
            SharedPreferences sortPrefs = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String sortList = sortPrefs.getString("stb_sort_Pref_name", "stb_sort_default");

            if (sortList.equals("stb_sort_default")) {

            } else if (sortList.equals("stb_sort_latest")) {

            } else if (sortList.equals("stb_sort_rating")) {

            } else if (sortList.equals("stb_sort_ascending")) {
                Collections.sort(displayedItems, new AscendingComparator());
            } else if (sortList.equals("stb_sort_descending")) {
                Collections.sort(displayedItems, new DescendingComparator());
            }
            if (withAdoptDataset) {
                vodAdapter.notifyDataSetChanged();
                vodGrid.invalidate();
                vodGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds AppData.favouriteIds from the favourites store, using the same server URL and
     * known-name filter as the list loaders. Only "yes", in any letter case, refreshes the grid. A
     * null store skips the rebuild but not the refresh.
     */
    public final void refreshFavourites(String isFavoritesChange) {
        try {
            if (favouritesStore != null) {
                AppData.favouriteIds.clear();


                Vector<String> pathList = favouritesStore.getMovies();
                for (String str : pathList) {
                    try {
                        if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                            Objects.requireNonNull(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                            AppData.favouriteIds.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isFavoritesChange.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                vodAdapter.notifyDataSetChanged();
                vodGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the clock text, then reposts itself 20 s later unless destroyed is set. The repost
     * sits inside the try, so an exception logs and ends the chain.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();


                SimpleDateFormat dateIs = new SimpleDateFormat("HH:mm");
                SimpleDateFormat mainDateIs = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeText != null) {
                    dateTimeText.setText(dateIs.format(c.getTime()) + " | " + mainDateIs.format(c.getTime()));
                }

                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e2) {
                Log.d("ClockDebug", "Exception in setTime");
            }
        }
    };
    // Reloads the selected category once the selection has been stable for 500 ms.
    public Runnable reloadRunnable = new Runnable() {
        public void run() {
            try {
                // Runs every 100 ms after a selection. Once more than 500 ms have passed since
                // lastSelectTime, it marks the reload done, hides sampleImage and loads the
                // selected category. Until then it reposts itself while selectedCategoryFlag is
                // false.
                if (SystemClock.uptimeMillis() - lastSelectTime > 500) {
                    selectedCategoryFlag = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        displayedItems.clear();
                        allItems.clear();
                        // Follows the same three cases as the category click handler: favourites,
                        // history, then the group at selectedCategory minus 2.
                        if (selectedCategory == 0) {
                            AppData.favouriteIds.clear();
                            historyMode = false;
                            favouritesMode = true;
                            Vector<String> pathList;
                            pathList = favouritesStore.getMovies();
                            for (String str : pathList) {
                                try {
                                    if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                        displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                        allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                        Objects.requireNonNull(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteIds.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())).name);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            vodAdapter.notifyDataSetChanged();
                            vodGrid.invalidate();
                            vodGrid.setSelection(0);
                        } else if (selectedCategory == 1) {
                            historyMode = true;
                            favouritesMode = false;
                            try {
                                Vector<String> pathList;
                                pathList = historyStore.getMovies();
                                for (int i = pathList.size() - 1; i >= 0; i--) {
                                    String str = pathList.get(i);
                                    if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                        displayedItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                        allItems.add(StreamIndex.byName.get(str.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            vodAdapter.notifyDataSetChanged();
                            vodGrid.invalidate();
                            vodGrid.setSelection(0);
                        } else {
                            historyMode = false;
                            favouritesMode = false;
                            displayedItems.addAll(AppData.m3uMovieGroups.get(selectedCategory - 2).streams);
                            allItems.addAll(AppData.m3uMovieGroups.get(selectedCategory - 2).streams);
                            sortItems(true);
                        }
                        try {
                            totalCount = displayedItems.size();
                            if (countText != null)
                                countText.setText(selectedPosition + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (!selectedCategoryFlag) {
                    new Handler().postDelayed(reloadRunnable, 100);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    };


    /**
     * Back either consumes the press that followed Back on the grid or finishes the activity. Menu
     * opens search. After finish() and after Menu, the event still goes to super.onKeyDown; the
     * consumed press does not.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backFocusPending) {
                backFocusPending = false;
                return true;
            }

            finish();

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            showSearchDialog();
        } else if (keyCode == AppConfig.configCode) {

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records history, then picks the player from the "appplayer" preference. "vodijkplayer" and
     * "vodexoplayer" map to those players, a missing value falls back to Exo, and any other value
     * opens the VLC screen. All three get the same extras: empty metadata, pos as mIndex and
     * selectedCategory as catIndex.
     */
    public static void playMovie(M3uMoviesActivity activity, StreamIndex streamIndex, final int pos) {
        try {
            // History is written in its own try, so a failure there does not stop playback.
            activity.addToHistory(streamIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = null;

            SharedPreferences getAppPlayerPref = activity.getSharedPreferences("playerPreferences", MODE_PRIVATE);
            String getPlayerIs = getAppPlayerPref.getString("appplayer", "vodexoplayer");
            if (getPlayerIs.equals("vodijkplayer")) {
                intent = new Intent(activity, IjkBoxPlayerActivity.class);
                intent.putExtra("url", streamIndex.url);
                intent.putExtra("name", "");
                intent.putExtra("description", "");
                intent.putExtra("orgName", "");
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", "");
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
            } else if (getPlayerIs.equals("vodexoplayer")) {
                intent = new Intent(activity, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", streamIndex.url);
                intent.putExtra("name", "");
                intent.putExtra("description", "");
                intent.putExtra("orgName", "");
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", "");
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
            } else {
                intent = new Intent(activity, VlcM3uMoviesActivity.class);
                intent.putExtra("url", streamIndex.url);
                intent.putExtra("name", "");
                intent.putExtra("description", "");
                intent.putExtra("orgName", "");
                intent.putExtra("logo", "");
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", activity.selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", "");
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
            }


            intent.putExtra("portal", "abnormal");
            // The result returns to onActivityResult with request code 99. That method rebuilds
            // state only for 7274, but hides system UI for every result.
            activity.startActivityForResult(intent, 99);


        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Adds the server URL plus name to history only when that exact key is absent, so replaying a
     * movie adds no second entry. This is the key shape the history loaders strip and resolve
     * through StreamIndex.byName.
     */
    public final void addToHistory(StreamIndex streamIndex) {
        try {
            if (historyStore != null) {
                if (!historyStore.getMovies().contains(AppConfig.serverUrl + streamIndex.name)) {
                    historyStore.addMovie(AppConfig.serverUrl + streamIndex.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows three checkboxes for default, ascending and descending by name. The stored choice
     * checks one of them, while "latest" and "rating" check none. Each box gets a
     * SortChoiceListener with the preference file, its own value, a callback that runs
     * sortItems(true) and the other two boxes.
     */
    private void showSortDialog(Vector<StreamIndex> allItems, Vector<StreamIndex> displayedItems) {
        try {
            final Dialog sortDialog = new Dialog(M3uMoviesActivity.this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            WindowManager.LayoutParams wmlp = sortDialog.getWindow().getAttributes();
            // The animation style is set on the window attributes before show().
            wmlp.windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckBox p1_checkbox = (CheckBox) sortDialog.findViewById(R.id.p1_checkbox);
            CheckBox p4_checkbox = (CheckBox) sortDialog.findViewById(R.id.p4_checkbox);
            CheckBox p5_checkbox = (CheckBox) sortDialog.findViewById(R.id.p5_checkbox);
            SharedPreferences sortPrefs = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String sortList = sortPrefs.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesActivity", "=>: " + sortList);
            if (sortList.equals("stb_sort_default")) {
                p1_checkbox.setChecked(true);
            } else if (sortList.equals("stb_sort_latest")) {

            } else if (sortList.equals("stb_sort_rating")) {

            } else if (sortList.equals("stb_sort_ascending")) {
                p4_checkbox.setChecked(true);
            } else if (sortList.equals("stb_sort_descending")) {
                p5_checkbox.setChecked(true);
            }

            p1_checkbox.setOnClickListener(new SortChoiceListener(M3uMoviesActivity.this, "stb_sort_Pref", "stb_sort_default", () -> sortItems(true), p4_checkbox, p5_checkbox));
            p4_checkbox.setOnClickListener(new SortChoiceListener(M3uMoviesActivity.this, "stb_sort_Pref", "stb_sort_ascending", () -> sortItems(true), p1_checkbox, p5_checkbox));
            p5_checkbox.setOnClickListener(new SortChoiceListener(M3uMoviesActivity.this, "stb_sort_Pref", "stb_sort_descending", () -> sortItems(true), p1_checkbox, p4_checkbox));

            sortDialog.setCancelable(true);
            sortDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
