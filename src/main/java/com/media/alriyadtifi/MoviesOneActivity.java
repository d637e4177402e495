/*
 * Shows a movie catalogue as a category list beside a grid of movies, with search, sort,
 * favourites and a PIN lock on categories whose names look adult. The static channelList is the
 * grid's data. loadChannels, the favourites handlers, sortChannels and the PIN dialog all rewrite
 * it in place and then notify channelAdapter. Moving through categories or grid items starts a
 * debounce runnable that shows an overlay image; for categories it calls loadChannels once
 * selection has rested for over 500 ms. Favourites are stored in the shared FavouritesStore as
 * AppConfig.serverUrl plus a stream id, and AppData.favouriteIds mirrors the ids that belong to
 * the current server. A grid click fills request fields and queues a details request on a shared
 * Volley queue.
 */
package com.media.alriyadtifi;

import android.view.WindowManager;
import app.adapters.CategoryAdapter;
import app.adapters.CategoryListAdapter;
import app.adapters.ProgramListAdapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.model.CategoryGroup;
import app.model.Movie;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.common.StringUtils;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.NameAscComparator2;
import app.ui.DescendingComparator;
import app.ui.DismissDialogClickListener;
import app.ui.LocaleHelper;
import app.ui.MovieDetailsResponse;
import app.ui.MoviesOneErrorListener;
import app.ui.MoviesSearchRequest;
import app.ui.MoviesSortDefaultListener;
import app.ui.MoviesSortLatestListener;
import app.ui.RatingSortListener;
import app.ui.SearchButtonClickListener;
import app.ui.DateUtils;
import app.ui.SortAscendingListener;
import app.ui.SortDescendingListener;
import app.ui.TitleDescComparator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class MoviesOneActivity extends AppCompatActivity {
    /**
     * Total shown on the right of the count label. It comes from Movie.moviesById's size for all
     * movies, and from channelList's size for favourites and categories.
     */
    public int channelCount;
    /**
     * One-based position of the selected grid item, shown on the left of the count label. Grid
     * selection sets it to position + 1, favourites rebuilds set it to 1, and an empty favourites
     * list sets it to 0.
     */
    public int channelPage = 0;
    public TextView categoryLabel;
    /**
     * Static backing list for the grid adapter, shared by every instance of this activity and by
     * sortChannels. It is changed in place and the adapter is then notified; the adapter keeps the
     * same list object and is never given a new one.
     */
    public static Vector<Movie> channelList = new Vector<>();
    public DateUtils channelStore;
    public ProgramListAdapter channelAdapter;
    public ListView categoryList;
    public GridView channelGrid;
    public ImageView sampleSelectionImage;
    public ImageView sampleImage;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    /**
     * Set by the grid long-click handler so the grid click handler drops clicks. The dialog
     * buttons clear it, and so does a new category selection.
     */
    public boolean ignoreItemClick = false;
    public boolean isTablet;
    /**
     * Uptime of the latest category selection. sampleHideTask compares against it to wait until
     * selection has stayed still for more than 500 ms.
     */
    public long lastCategoryTime;
    /**
     * Uptime of the latest grid selection, read by selectionHideTask in the same way
     * lastCategoryTime is read for categories.
     */
    public long lastChannelTime;
    /**
     * Ends the sampleHideTask polling loop once the overlay has been hidden; it is set back to
     * false whenever a new loop is started.
     */
    public boolean sampleHidden;
    public boolean selectionHidden;
    public Button sortButton;
    /**
     * Stream id that the open favourites dialog or the favourite key acts on. Dialog buttons read
     * it when clicked, not when the dialog opens.
     */
    public String selectedVodId = "";
    /**
     * Details request fields for the last clicked movie. A new map is built on each click before
     * the request is queued.
     */
    public HashMap<String, String> requestParams;
    public TextView channelCountText;
    public HistoryStore vodLoader;
    /**
     * Shared across instances and created only while null, so the store built by the first
     * instance in the process is reused by later ones.
     */
    public static FavouritesStore favourites = null;
    /**
     * Category list position that loadChannels reads: 0 means all movies, 1 means favourites, and
     * 2 and above map to a category.
     */
    public int selectedCategoryIndex;
    /**
     * True while the grid shows favourites. In that mode the long-click dialog and the favourite
     * key only remove, and the grid is rebuilt from the store afterwards.
     */
    public boolean favouritesMode = false;
    /**
     * False until the first category onItemSelected call. That first call only updates the label
     * and does not start the delayed reload; later selections do.
     */
    public boolean categorySelectedOnce;
    /**
     * Set in onDestroy so clockTask stops reposting itself.
     */
    public boolean destroyed;
    public ImageView searchButton;
    public RelativeLayout topLayout;
    /**
     * Debounce loop for category selection. It polls every 100 ms; once more than 500 ms have
     * passed since lastCategoryTime, it hides the overlay and loads the selected category.
     * Example: selections at 0 ms and 300 ms keep it polling, and the first poll after 800 ms
     * loads once. Further moves within 500 ms only push lastCategoryTime forward, so a burst of
     * scrolling ends in a single load.
     */
    public Runnable sampleHideTask = new Runnable() {
        public void run() {
            try {
                long uptime = SystemClock.uptimeMillis();
                if (uptime - MoviesOneActivity.this.lastCategoryTime > 500) {
                    MoviesOneActivity.this.sampleHidden = true;
                    MoviesOneActivity.this.sampleImage.setVisibility(View.GONE);
                    loadChannels();
                    return;
                }
                // Reposts only while the overlay is still meant to show. A poll that finds
                // sampleHidden true lets the loop end.
                if (!MoviesOneActivity.this.sampleHidden)
                    new Handler().postDelayed(this, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same 500 ms debounce as sampleHideTask, but for grid selection. It only hides the selection
     * overlay and loads nothing.
     */
    public Runnable selectionHideTask = new Runnable() {
        public void run() {
            try {
                long uptime = SystemClock.uptimeMillis();
                if (uptime - MoviesOneActivity.this.lastChannelTime > 500) {
                    MoviesOneActivity.this.selectionHidden = true;
                    MoviesOneActivity.this.sampleSelectionImage.setVisibility(View.GONE);
                    return;
                }
                if (!MoviesOneActivity.this.selectionHidden)
                    new Handler().postDelayed(this, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hands the framework the context returned by LocaleHelper.applySavedLanguage in place of
     * newBase, so resource lookups in this activity go through that context.
     */
    public final void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.applySavedLanguage(newBase);
        super.attachBaseContext(context);
    }

    public final void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // A resource boolean, so its value follows the resource qualifiers chosen for the current
        // device configuration.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        StringBuilder builder = new StringBuilder();
        builder.append("onCreate: ");
        // The metrics filled here are kept in a field. Their densityDpi feeds every later
        // TV-layout check, including the ones inside the dialogs.
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(this.displayMetrics);
        builder = builder.append(this.isTablet).append(" ").append(this.displayMetrics.densityDpi).append(" ");
        builder = builder.append(this.displayMetrics.density).append(" ").append(this.displayMetrics.widthPixels).append(" ");
        Log.d("MoviesOneActivity", builder.append(this.displayMetrics.heightPixels).toString());
        this.uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Picks the TV layout or the standard one. The same check later picks the search and sort
        // dialog layouts, the category adapter and the grid item layout.
        boolean isTvDevice = HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi);
        setContentView(isTvDevice ? R.layout.activity_movies_one_tv : R.layout.activity_movies_one);
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background drawable with disk and memory caching both off. The settings
            // colour is shown while it loads and again if loading fails.
            RequestBuilder<Drawable> request = Glide.with(this).load(R.drawable.def_background111).diskCacheStrategy(DiskCacheStrategy.NONE);
            request.skipMemoryCache(true).into(new CustomTarget<Drawable>() {
                public void onLoadStarted(Drawable errorDrawable) {
                    MoviesOneActivity.this.topLayout.setBackgroundColor(MoviesOneActivity.this.getColor(R.color.colorSettingBackground));
                }

                public void onLoadCleared(Drawable placeholderDrawable) {
                }

                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    Drawable d = (Drawable) drawable;
                    MoviesOneActivity.this.topLayout.setBackground(d);
                }

                public void onLoadFailed(Drawable errorDrawable) {
                    MoviesOneActivity.this.topLayout.setBackgroundColor(MoviesOneActivity.this.getColor(R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            // If the Glide setup itself throws, the plain settings colour is used as the
            // background.
            this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }
        this.channelStore = new DateUtils();
        // Clears whatever an earlier instance left in the shared list before the grid is bound to
        // it.
        channelList.clear();
        this.categorySelectedOnce = false;
        this.categoryLabel = (TextView) findViewById(R.id.channels_category);
        // Tablets also hide the action bar and the system UI through HomeActivity. Other devices
        // get only full screen and keep-screen-on.
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Starts clockTask 20 s from now; it then reposts itself every 20 s until destroyed is
        // set. clockTask and timeFormat are field initialisers, so they already exist when
        // onCreate runs even though they are declared further down.
        try {
            Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            (new Handler()).postDelayed(this.clockTask, 20000L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        getWindow().setSoftInputMode(2);
        this.sampleSelectionImage = (ImageView) findViewById(R.id.sample_selection_img);
        this.sampleImage = (ImageView) findViewById(R.id.sample_img);
        this.searchButton = (ImageView) findViewById(R.id.search_btn);
        this.sortButton = (Button) findViewById(R.id.sort_btn);
        // Builds a new search dialog on each tap, using the TV layout when the TV check passes.
        // SearchButtonClickListener receives the activity, the edit text and the dialog;
        // DismissDialogClickListener handles cancel.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Dialog dialog = new Dialog(MoviesOneActivity.this);
                    UiModeManager uiModeManager = (UiModeManager) MoviesOneActivity.this.getSystemService(UI_MODE_SERVICE);
                    View dialogLayout = HomeActivity.isTvDevice(uiModeManager, MoviesOneActivity.this.displayMetrics.densityDpi) ? MoviesOneActivity.this.getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, (ViewGroup) null) : MoviesOneActivity.this.getLayoutInflater().inflate(R.layout.vod_search_dialog, (ViewGroup) null);
                    EditText editText = (EditText) dialogLayout.findViewById(R.id.search_et);
                    Button search = (Button) dialogLayout.findViewById(R.id.search_ok_button);
                    Button cancel = (Button) dialogLayout.findViewById(R.id.search_cancel_button);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(dialogLayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                    search.setOnClickListener(new SearchButtonClickListener(MoviesOneActivity.this, editText, dialog));
                    cancel.setOnClickListener(new DismissDialogClickListener(dialog));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Builds a new sort dialog on each tap and ticks the box for the choice stored under
        // stb_sort_Pref_name in the stb_sort_Pref preferences, falling back to stb_sort_default.
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Dialog dialog = new Dialog((Context) MoviesOneActivity.this, 16973935);
                    dialog.requestWindowFeature(1);
                    boolean isTvDevice = HomeActivity.isTvDevice(MoviesOneActivity.this.uiModeManager, MoviesOneActivity.this.displayMetrics.densityDpi);
                    dialog.setContentView(isTvDevice ? R.layout.sort_option_dialog_tv : R.layout.sort_option_dialog);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CheckBox defaultBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
                    CheckBox latestBox = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
                    CheckBox ratingBox = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
                    CheckBox ascendingBox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
                    CheckBox descendingBox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
                    String sort = MoviesOneActivity.this.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", "stb_sort_default");
                    StringBuilder message = new StringBuilder();
                    message.append("=>: ");
                    message.append(sort);
                    Log.d("MoviesOneActivity", message.toString());
                    // A stored value that matches none of the five names leaves every box
                    // unticked.
                    if (sort.equals("stb_sort_default")) {
                        defaultBox.setChecked(true);
                    } else if (sort.equals("stb_sort_latest")) {
                        latestBox.setChecked(true);
                    } else if (sort.equals("stb_sort_rating")) {
                        ratingBox.setChecked(true);
                    } else if (sort.equals("stb_sort_ascending")) {
                        ascendingBox.setChecked(true);
                    } else if (sort.equals("stb_sort_descending")) {
                        descendingBox.setChecked(true);
                    }
                    // Each box's listener receives the activity and the other four boxes, so the
                    // choice handlers can act on the rest of the group and on this activity.
                    defaultBox.setOnClickListener(new MoviesSortDefaultListener(MoviesOneActivity.this, latestBox, ratingBox, ascendingBox, descendingBox));
                    latestBox.setOnClickListener(new MoviesSortLatestListener(MoviesOneActivity.this, defaultBox, ratingBox, ascendingBox, descendingBox));
                    ratingBox.setOnClickListener(new RatingSortListener(MoviesOneActivity.this, defaultBox, latestBox, ascendingBox, descendingBox));
                    ascendingBox.setOnClickListener(new SortAscendingListener(MoviesOneActivity.this, defaultBox, latestBox, ratingBox, descendingBox));
                    descendingBox.setOnClickListener(new SortDescendingListener(MoviesOneActivity.this, defaultBox, latestBox, ratingBox, ascendingBox));
                    dialog.setCancelable(true);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (favourites == null)
            favourites = new FavouritesStore(this);
        this.vodLoader = new HistoryStore(this);
        // Passes "no" because channelAdapter and channelGrid are only created further down, and
        // only "yes" touches them. Here it just rebuilds AppData.favouriteIds.
        refreshFavourites("no");
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.channelGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.channelCountText = (TextView) findViewById(R.id.channels_count);
        // Left on the grid moves focus to the category list only when the selected position modulo
        // 5 is 0. Example: position 10 gives 0 and jumps to the list, while position 7 gives 2 and
        // stays in the grid.
        this.channelGrid.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    try {
                        if (MoviesOneActivity.this.channelGrid != null) {
                            int column = MoviesOneActivity.this.channelGrid.getSelectedItemPosition() % 5;
                            StringBuilder b = new StringBuilder();
                            b.append("onKey: ");
                            b.append(column);
                            Log.d("MoviesOneActivity", b.toString());
                            if (column == 0)
                                MoviesOneActivity.this.categoryList.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Returning false lets the grid run its own left-key handling as well.
                return false;
            }
        });
        this.categoryList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
                    try {
                        // Search and sort lose focusability for 500 ms, so the right key lands on
                        // the grid and not on those buttons. The posted runnable restores them.
                        MoviesOneActivity.this.searchButton.setFocusable(false);
                        MoviesOneActivity.this.sortButton.setFocusable(false);
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                MoviesOneActivity.this.searchButton.setFocusable(true);
                                MoviesOneActivity.this.sortButton.setFocusable(true);
                            }
                        }, 500L);
                        StringBuilder b = new StringBuilder();
                        b.append("onKey: ");
                        b.append("calls");
                        Log.d("MoviesOneActivity", b.toString());
                        // Selecting item 0 before requesting focus puts focus on the first movie
                        // in the grid.
                        MoviesOneActivity.this.channelGrid.setSelection(0);
                        MoviesOneActivity.this.channelGrid.requestFocus();
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                if (MoviesOneActivity.this.searchButton != null && MoviesOneActivity.this.sortButton != null);
                            }
                        }, 700L);
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // Runs 500 ms after the right key. If the selection overlay is
                                    // already visible, only its timer is pushed forward and the
                                    // running loop keeps it up. Otherwise the overlay is shown and
                                    // a new selectionHideTask loop is started.
                                    if (MoviesOneActivity.this.sampleSelectionImage.getVisibility() == ImageView.VISIBLE) {
                                        MoviesOneActivity.this.lastChannelTime = SystemClock.uptimeMillis();
                                        return;
                                    }
                                    MoviesOneActivity.this.selectionHidden = false;
                                    (new Handler()).postDelayed(MoviesOneActivity.this.selectionHideTask, 100L);
                                    MoviesOneActivity.this.lastChannelTime = SystemClock.uptimeMillis();
                                    MoviesOneActivity.this.sampleSelectionImage.setVisibility(ImageView.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // Up on the first category is consumed by returning true, so focus cannot leave
                // the list upward.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)
                    try {
                        if (MoviesOneActivity.this.categoryList != null && MoviesOneActivity.this.categoryList.getSelectedItemPosition() == 0) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                return false;
            }
        });
        this.categoryList.setOnFocusChangeListener(new EmptyFocusListener());
        // Explicit D-pad focus links between the category list and the grid, in both directions.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.channelGrid.setNextFocusLeftId(R.id.cat_list);
        // The category list has the fixed entries, all and favourites, at positions 0 and 1; later
        // positions map to AppData.vodCategories at index minus 2.
        if (HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi))
            this.categoryList.setAdapter(new CategoryListAdapter(this, AppData.vodCategoryNames(), 1));
        else
            this.categoryList.setAdapter(new CategoryAdapter(this, AppData.vodCategoryNames(), 3));
        // Focus starts on the category list at its first entry, which is all movies.
        this.categoryList.requestFocus();
        this.categoryList.setSelection(0);
        // Both adapter variants wrap the shared channelList, channelStore and timeFormat; only the
        // item layout differs for TV.
        this.channelAdapter = HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi) ? new ProgramListAdapter(this, R.layout.category_text_item_androidtv, channelList, this.channelStore, timeFormat) : new ProgramListAdapter(this, R.layout.category_text_item95, channelList, this.channelStore, timeFormat);
        try {
            channelList.clear();
            // The grid starts with every movie in AppData.movies, the same content that category 0
            // loads.
            channelList.addAll((Collection<? extends Movie>) (Collection) AppData.movies.values());
            this.channelAdapter.notifyDataSetChanged();
            this.channelGrid.setAdapter(this.channelAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The count uses Movie.moviesById's size and stays 0 if that map is null. channelPage
            // is still 0 here, so the label reads 0 / N until a grid item is selected.
            if (Movie.moviesById != null)
                this.channelCount = Movie.moviesById.size();
            updateChannelCount(this.channelPage, this.channelCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MoviesOneActivity.this.ignoreItemClick = false;
                    TextView label = (TextView) view.findViewById(R.id.label);
                    // Position 1 gets a fixed favourites label. Other positions copy the text of
                    // the item's label view, and nothing changes if either view is missing.
                    if (label != null && MoviesOneActivity.this.categoryLabel != null)
                        if (position == 1) {
                            MoviesOneActivity.this.categoryLabel.setText("Group  |  Favourite");
                        } else {
                            MoviesOneActivity.this.categoryLabel.setText("Group  |  " + label.getText().toString());
                        }
                    // A selected category is not loaded at once. Its index and time are recorded,
                    // and sampleHideTask is started only if the overlay is hidden; otherwise the
                    // running loop picks up the new time.
                    if (MoviesOneActivity.this.categorySelectedOnce) {
                        MoviesOneActivity.this.selectedCategoryIndex = position;
                        if (MoviesOneActivity.this.sampleImage.getVisibility() == ImageView.VISIBLE) {
                            MoviesOneActivity.this.lastCategoryTime = SystemClock.uptimeMillis();
                        } else {
                            MoviesOneActivity.this.sampleHidden = false;
                            (new Handler()).postDelayed(MoviesOneActivity.this.sampleHideTask, 100L);
                            MoviesOneActivity.this.lastCategoryTime = SystemClock.uptimeMillis();
                            MoviesOneActivity.this.sampleImage.setVisibility(ImageView.VISIBLE);
                        }
                    }
                    MoviesOneActivity.this.categorySelectedOnce = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (MoviesOneActivity.this.ignoreItemClick)
                        return;
                    // The clicked movie becomes AppData.selectedMovie. Its request fields are
                    // filled before loadVodInfo queues the request, and the grid position is
                    // passed on to MovieDetailsResponse.
                    Movie movie = MoviesOneActivity.channelList.get(position);
                    AppData.selectedMovie = movie;
                    MoviesOneActivity.this.requestParams = new HashMap<>();
                    MoviesOneActivity.this.requestParams.clear();
                    MoviesOneActivity.this.requestParams.put("username", AppConfig.username);
                    MoviesOneActivity.this.requestParams.put("password", AppConfig.password);
                    MoviesOneActivity.this.requestParams.put("action", "get_vod_info");
                    MoviesOneActivity.this.requestParams.put("vod_id", movie.streamId);
                    MoviesOneActivity.loadVodInfo(MoviesOneActivity.this, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks grid clicks until a dialog button clears the flag. The handler returns
                // false whether or not a dialog is shown.
                MoviesOneActivity.this.ignoreItemClick = true;
                Movie movie = MoviesOneActivity.channelList.get(position);
                if (movie != null) {
                    final Dialog dialog = new Dialog(MoviesOneActivity.this);
                    View dialogLayout = MoviesOneActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog, (ViewGroup) null);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(dialogLayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView fav_text = (TextView) dialogLayout.findViewById(R.id.fav_text);
                    Button okay = (Button) dialogLayout.findViewById(R.id.dialog_okay);
                    Button cancel = (Button) dialogLayout.findViewById(R.id.dialog_cancel);
                    MoviesOneActivity.this.selectedVodId = movie.streamId;
                    // Outside favourites mode the dialog toggles. It offers removal when serverUrl
                    // + streamId is already in the store, and addition otherwise.
                    if (!MoviesOneActivity.this.favouritesMode) {
                        Vector<String> fav_channels = MoviesOneActivity.favourites.getMovies();
                        if (fav_channels.contains(AppConfig.serverUrl + MoviesOneActivity.this.selectedVodId)) {
                            String a = MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove);
                            StringBuilder b = new StringBuilder();
                            b.append(a);
                            b.append(movie.name);
                            b.append(MoviesOneActivity.this.getResources().getString(R.string.from_favourites));
                            fav_text.setText(b.toString());
                            okay.setText(MoviesOneActivity.this.getResources().getString(R.string.remove));
                        } else {
                            String a = MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_add);
                            StringBuilder b = new StringBuilder();
                            b.append(a);
                            b.append(movie.name);
                            b.append(MoviesOneActivity.this.getResources().getString(R.string.to_favourite));
                            fav_text.setText(b.toString());
                            okay.setText(MoviesOneActivity.this.getResources().getString(R.string.add));
                        }
                        // Not cancelable, so only the two buttons close it, and both of them clear
                        // ignoreItemClick.
                        dialog.setCancelable(false);
                        okay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Membership is checked again at click time, so the toggle follows
                                // the store as it is then, not as it was when the dialog opened.
                                Vector<String> fav_channels = MoviesOneActivity.favourites.getMovies();
                                if (fav_channels.contains(AppConfig.serverUrl + MoviesOneActivity.this.selectedVodId)) {
                                    MoviesOneActivity.favourites.removeMovie(AppConfig.serverUrl + MoviesOneActivity.this.selectedVodId);
                                    Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    MoviesOneActivity.favourites.addMovie(AppConfig.serverUrl + MoviesOneActivity.this.selectedVodId);
                                    Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Rebuilds favouriteIds and redraws the grid so item views can
                                // reflect the new favourite state.
                                MoviesOneActivity.this.refreshFavourites("yes");
                                MoviesOneActivity.this.ignoreItemClick = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    MoviesOneActivity.this.ignoreItemClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // In favourites mode the dialog offers only removal.
                        String st = MoviesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove);
                        StringBuilder b = new StringBuilder();
                        b.append(st);
                        b.append(movie.name);
                        b.append(MoviesOneActivity.this.getResources().getString(R.string.from_favourites));
                        fav_text.setText(b.toString());
                        okay.setText(MoviesOneActivity.this.getResources().getString(R.string.remove));
                        dialog.setCancelable(false);
                        okay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // After removal, the grid list and favouriteIds are rebuilt from
                                // the store, keeping only entries that start with the current
                                // serverUrl and whose id is still in Movie.moviesById. Example:
                                // with serverUrl S, the entry S42 gives id 42 and is kept if
                                // moviesById has key 42; an entry without the prefix S is skipped.
                                MoviesOneActivity.favourites.removeMovie(AppConfig.serverUrl + MoviesOneActivity.this.selectedVodId);
                                MoviesOneActivity.channelList.clear();
                                AppData.favouriteIds.clear();
                                for (String chName : MoviesOneActivity.favourites.getMovies()) {
                                    try {
                                        if (chName.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())) != null) {
                                            MoviesOneActivity.channelList.add(Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())));
                                            AppData.favouriteIds.add((Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length()))).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                StringBuilder b = new StringBuilder();
                                b.append("onClick: ");
                                b.append(MoviesOneActivity.channelList.size());
                                Log.d("MoviesOneActivity", b.toString());
                                MoviesOneActivity.this.channelAdapter.notifyDataSetChanged();
                                MoviesOneActivity.this.channelGrid.invalidate();
                                MoviesOneActivity.this.categoryList.clearFocus();
                                Toast.makeText(MoviesOneActivity.this.getBaseContext(), MoviesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    // The count label restarts at 1 over the new list size.
                                    MoviesOneActivity.this.channelPage = 1;
                                    MoviesOneActivity.this.channelCount = MoviesOneActivity.channelList.size();
                                    MoviesOneActivity.this.updateChannelCount(MoviesOneActivity.this.channelPage, MoviesOneActivity.this.channelCount);
                                } catch (Exception E) {
                                    E.printStackTrace();
                                }
                                MoviesOneActivity.this.ignoreItemClick = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    MoviesOneActivity.this.ignoreItemClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                return false;
            }
        });
        this.channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Same overlay handling as the category list: if the overlay is visible, only
                    // its timer moves forward; otherwise it is shown and a new selectionHideTask
                    // loop starts.
                    if (MoviesOneActivity.this.sampleSelectionImage.getVisibility() == ImageView.VISIBLE) {
                        MoviesOneActivity.this.lastChannelTime = SystemClock.uptimeMillis();
                    } else {
                        MoviesOneActivity.this.selectionHidden = false;
                        (new Handler()).postDelayed(MoviesOneActivity.this.selectionHideTask, 100L);
                        MoviesOneActivity.this.lastChannelTime = SystemClock.uptimeMillis();
                        MoviesOneActivity.this.sampleSelectionImage.setVisibility(ImageView.VISIBLE);
                    }
                    try {
                        // Positions are zero-based but the label is one-based, so position 4 shows
                        // 5 / channelCount.
                        MoviesOneActivity.this.channelPage = position + 1;
                        MoviesOneActivity.this.updateChannelCount(MoviesOneActivity.this.channelPage, MoviesOneActivity.this.channelCount);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A click on a category loads it at once, without the debounce used for selection.
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MoviesOneActivity.this.selectedCategoryIndex = position;
                    MoviesOneActivity.this.loadChannels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent results) {
        super.onActivityResult(requestCode, resultCode, results);
        Log.d("MoviesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 7274 refreshes favourites, and any result code is accepted.
        if (requestCode == 7274) {
            try {
                // In favourites mode the grid is rebuilt from the store, the same way as after a
                // long-click removal. Otherwise only favouriteIds is rebuilt and the grid redrawn.
                if (this.favouritesMode) {
                    if (favourites != null) {
                        channelList.clear();
                        AppData.favouriteIds.clear();
                        for (String chName : favourites.getMovies()) {
                            try {
                                if (chName.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())) != null) {
                                    channelList.add(Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add((Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length()))).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.channelAdapter.notifyDataSetChanged();
                        this.channelGrid.invalidate();
                        this.categoryList.clearFocus();
                        try {
                            this.channelPage = 1;
                            this.channelCount = channelList.size();
                            updateChannelCount(this.channelPage, this.channelCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // System UI is hidden again after every result, whatever the request code.
        HomeActivity.hideSystemUi(this);
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == AppConfig.keyFavourite) {
            try {
                if (channelList != null && this.channelGrid != null) {
                    // With no selection the position is -1, so get throws, the outer catch logs
                    // it, and the key does nothing.
                    Movie currentChannel = channelList.get(this.channelGrid.getSelectedItemPosition());
                    if (currentChannel != null)
                        try {
                            this.selectedVodId = currentChannel.streamId;
                            if (!this.favouritesMode) {
                                if (favourites.getMovies().contains(AppConfig.serverUrl + this.selectedVodId)) {
                                    favourites.removeMovie(AppConfig.serverUrl + this.selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favourites.addMovie(AppConfig.serverUrl + this.selectedVodId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                refreshFavourites("yes");
                            } else {
                                favourites.removeMovie(AppConfig.serverUrl + this.selectedVodId);
                                channelList.clear();
                                AppData.favouriteIds.clear();
                                for (String chName : favourites.getMovies()) {
                                    try {
                                        if (chName.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())) != null) {
                                            channelList.add(Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())));
                                            AppData.favouriteIds.add((Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length()))).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                StringBuilder b = new StringBuilder();
                                b.append("onClick: ");
                                b.append(channelList.size());
                                Log.d("MoviesOneActivity", b.toString());
                                this.channelAdapter.notifyDataSetChanged();
                                this.channelGrid.invalidate();
                                this.categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    this.channelPage = 1;
                                    this.channelCount = channelList.size();
                                    // The label is written directly here instead of through
                                    // updateChannelCount, with a null check on the text view.
                                    if (this.channelCountText != null)
                                        this.channelCountText.setText(this.channelPage + " / " + this.channelCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every key, handled above or not, also goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills channelList from selectedCategoryIndex: 0 means all movies, 1 means favourites for the
     * current server, and others map to AppData.vodCategories[index-2], with adult categories locked
     * behind a PIN.
     */
    public final void loadChannels() {
        try {
            channelList.clear();
            // Recreates the adapter if it is missing. It wraps channelList, so the clear above
            // shows once the adapter is notified.
            if (this.channelAdapter == null) {
                this.channelAdapter = HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi) ? new ProgramListAdapter(this, R.layout.category_text_item_androidtv, channelList, this.channelStore, timeFormat) : new ProgramListAdapter(this, R.layout.category_text_item95, channelList, this.channelStore, timeFormat);
            }
            // All movies: the count comes from Movie.moviesById, and channelPage keeps its current
            // value.
            if (this.selectedCategoryIndex == 0) {
                this.favouritesMode = false;
                channelList.addAll((Collection<? extends Movie>) (Collection) AppData.movies.values());
                this.channelAdapter.notifyDataSetChanged();
                this.channelGrid.invalidate();
                this.channelGrid.setSelection(0);
                try {
                    if (Movie.moviesById != null)
                        this.channelCount = Movie.moviesById.size();
                    updateChannelCount(this.channelPage, this.channelCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.selectedCategoryIndex == 1) {
                // Favourites: channelList and favouriteIds are filled in one pass over the store,
                // keeping only current-server entries whose id exists in Movie.moviesById.
                AppData.favouriteIds.clear();
                this.favouritesMode = true;
                for (String chName : favourites.getMovies()) {
                    try {
                        if (chName.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())) != null) {
                            channelList.add(Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())));
                            AppData.favouriteIds.add((Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length()))).streamId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.channelAdapter.notifyDataSetChanged();
                this.channelGrid.invalidate();
                this.channelGrid.setSelection(0);
                try {
                    this.channelCount = channelList.size();
                    // An empty favourites list resets the page so the label reads 0 / 0.
                    if (this.channelCount == 0)
                        channelPage = 0;
                    updateChannelCount(this.channelPage, this.channelCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.favouritesMode = false;
                // Categories start at list position 2, so position 2 reads vodCategories[0]. An
                // index past the end throws, and the outer catch logs it.
                CategoryGroup category = AppData.vodCategories.get(this.selectedCategoryIndex - 2);
                String categoryTitle = category.name;
                // For a locked category the list stays empty and the adapter is notified before
                // the PIN dialog opens. Its movies are added only after a correct PIN.
                if (isAdultCategory(categoryTitle)) {
                    this.channelAdapter.notifyDataSetChanged();
                    showPinDialog(category);
                } else {
                    channelList.addAll((Collection<? extends Movie>) (Collection) category.movies.values());
                    this.channelAdapter.notifyDataSetChanged();
                    this.channelGrid.invalidate();
                    this.channelGrid.setSelection(0);
                }
                try {
                    // The count is taken right away, so for a locked category it is the empty
                    // list's size, 0.
                    this.channelCount = channelList.size();
                    updateChannelCount(this.channelPage, this.channelCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favouriteIds from the store for the current server. Only requires_update
     * equal to "yes", ignoring case, also redraws the grid, which needs channelAdapter and
     * channelGrid to exist already.
     */
    public final void refreshFavourites(String requires_update) {
        try {
            if (favourites != null) {
                AppData.favouriteIds.clear();
                for (String chName : favourites.getMovies()) {
                    try {
                        if (chName.startsWith(AppConfig.serverUrl) && Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length())) != null)
                            AppData.favouriteIds.add((Movie.moviesById.get(chName.substring(AppConfig.serverUrl.length()))).streamId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (requires_update.equalsIgnoreCase("yes")) {
                StringBuilder b = new StringBuilder();
                b.append("updateFavouriteChIdsList: ");
                b.append("called... ");
                b.append(AppData.favouriteIds.size());
                Log.d("MoviesOneActivity", b.toString());
                this.channelAdapter.notifyDataSetChanged();
                this.channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily from the application context and held statically, so a single queue serves
     * every call from any instance.
     */
    private static RequestQueue vodInfoQueue;

    /**
     * Queues a details request to AppConfig.serverUrl + AppConfig.playerApiPath.
     * MovieDetailsResponse gets the activity and the grid index, and MoviesOneErrorListener
     * receives failures.
     */
    public static void loadVodInfo(MoviesOneActivity activity, int index) {
        if (vodInfoQueue == null)
            vodInfoQueue = Volley.newRequestQueue(activity.getApplicationContext());
        vodInfoQueue.add(new MoviesSearchRequest(activity, AppConfig.serverUrl + AppConfig.playerApiPath, new MovieDetailsResponse(activity, index), new MoviesOneErrorListener()));
    }

    /**
     * Applies the stored sort choice to channelList in place, then redraws and selects the first
     * item. The default choice leaves the order unchanged, latest reloads the current category
     * through loadChannels, and the other three sort with the comparator named in each branch.
     */
    public static void sortChannels(MoviesOneActivity activity) {
        try {
            String currentChoice = activity.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", "stb_sort_default");
            if (!currentChoice.equals("stb_sort_default")) {
                if (currentChoice.equals("stb_sort_latest")) {
                    activity.loadChannels();
                } else if (currentChoice.equals("stb_sort_rating")) {
                    Collections.sort(channelList, new TitleDescComparator());
                } else if (currentChoice.equals("stb_sort_ascending")) {
                    Collections.sort(channelList, new NameAscComparator2());
                } else if (currentChoice.equals("stb_sort_descending")) {
                    Collections.sort(channelList, new DescendingComparator());
                }
            }
            activity.channelAdapter.notifyDataSetChanged();
            activity.channelGrid.invalidate();
            activity.channelGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring test of the category name against a fixed word list. Example:
     * "Adult Movies" becomes "adult movies", contains "adult", and returns true. A null name
     * throws inside the try and returns false.
     */
    public final boolean isAdultCategory(String categoryName) {
        try {
            return categoryName.toLowerCase().contains("adults") || categoryName.toLowerCase().contains("adult") || categoryName.toLowerCase().contains("xxx") || categoryName.toLowerCase().contains("18+") || categoryName.toLowerCase().contains("porn");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes position and count as "position / count", for example 3 / 120. If the label view is
     * missing, the exception is only logged.
     */
    public final void updateChannelCount(int position, int count) {
        try {
            this.channelCountText.setText(position + " / " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reposts itself every 20 s while destroyed is false. An exception logs a message and ends the
     * loop, since nothing is reposted.
     */
    public Runnable clockTask = new Runnable() {
        public void run() {
            try {
                Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (!MoviesOneActivity.this.destroyed)
                    (new Handler()).postDelayed(this, 20000L);
            } catch (Exception Ex) {
                Log.d("Nemo", "Exception in setTime");
            }
        }
    };
    /**
     * Passed to every ProgramListAdapter built here. The fixed English locale keeps the pattern's
     * output from depending on the device language.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    public String cachedMovieImage = "";
    public String cachedGenre = "";
    public String cachedPlot = "";
    public String cachedCast = "";
    public String cachedRating = "";
    public String cachedDirector = "";
    public String cachedReleaseDate = "";
    public String cachedDuration = "";
    public String cachedTrailer = "";
    public String cachedCoverBack = "";
    public String cachedTmdbId = "";

    /**
     * Opens a PIN dialog for a locked category. A match with AppConfig.parentPassword appends the
     * category's movies to channelList and closes the dialog; cancel closes it and leaves the list
     * empty.
     */
    public final void showPinDialog(final CategoryGroup category) {
        try {
            final Dialog dialog = new Dialog(MoviesOneActivity.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.lock_dialog, (ViewGroup) null);
            final EditText pinField = (EditText) dialogLayout.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(17170445);
            } catch (Exception xe) {
                xe.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empty or blank input is rejected with a toast, and the dialog stays open.
                    if (pinField.getText().toString().equals("") || StringUtils.isBlank(pinField)) {
                        Toast.makeText(MoviesOneActivity.this, MoviesOneActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppConfig.parentPassword.equals(pinField.getText().toString())) {
                        MoviesOneActivity.channelList.addAll((Collection<? extends Movie>) (Collection) category.movies.values());
                        MoviesOneActivity.this.channelAdapter.notifyDataSetChanged();
                        MoviesOneActivity.this.channelGrid.setSelection(0);
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } else {
                        // A wrong PIN shows a toast and keeps the dialog open for another try.
                        Toast.makeText(MoviesOneActivity.this, MoviesOneActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel closes the dialog through DialogDismissListener and adds nothing to the list.
            cancelButton.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }
}
