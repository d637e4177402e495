/*
 * Shows M3U series streams in a grid beside a category list whose rows 0 and 1 are favourites and
 * history and whose later rows map to AppData.m3uSeriesGroups. Each path refills displayedItems
 * and allItems with the same StreamIndex objects, taken from a group or from stored keys resolved
 * through StreamIndex.byCategory, and then notifies vodAdapter. Search narrows displayedItems from
 * allItems, and sorting reorders displayedItems. Favourites and history are stored as
 * AppConfig.serverUrl plus series_stream_id. A grid click records history and starts one of three
 * players, while a long press opens a history or favourite dialog and longPressActive holds back
 * clicks meanwhile.
 */
package com.media.alriyadtifi.M3uVod;

import app.common.StringUtils;

import com.bumptech.glide.request.transition.Transition;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.ExoMoviesMobilePlayerActivity;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.IjkSeriesMobilePlayerActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import app.adapters.CategoryAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.adapters.ItemGridAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import app.ui.SortChoiceListener;

import app.model.ChannelGroup;
import app.model.StreamIndex;

import com.bumptech.glide.request.target.CustomTarget;

public class M3uTvSeriesMobileActivity extends AppCompatActivity {

    /**
     * True while the history row (1) is loaded. The long-press handler then offers deletion from
     * history instead of the favourite dialog.
     */
    public boolean isHistoryMode = false;
    /**
     * This is the Vector handed to ItemGridAdapter in onCreate. Every path mutates it in place and
     * then notifies the adapter; no path assigns a new Vector, and search and sort both work on
     * it.
     */
    public Vector<StreamIndex> displayedItems = new Vector<>();
    /**
     * Holds the unfiltered contents of the current category. Search reads from it, so each new
     * search starts from the full list rather than from the previous result.
     */
    public Vector<StreamIndex> allItems = new Vector<>();
    public GridView channelGrid;
    public ItemGridAdapter vodAdapter;
    /**
     * Set in onDestroy. timeUpdater checks it before posting itself again, which ends the clock
     * updates.
     */
    public boolean destroyed;
    /**
     * Created anew in each onCreate, unlike the static favourites store.
     */
    public HistoryStore historyStore;
    public ListView categoryList;
    public TextView channelsCountText,dateTimeText;
    /**
     * Set when a grid item is long-pressed, so the item click handler ignores clicks until a
     * dialog button or a category selection clears it.
     */
    public boolean longPressActive = false;
    /**
     * True while the favourites row (0) is loaded. A long press then offers only removal, and
     * onActivityResult rebuilds the grid from the store.
     */
    public boolean isFavouriteMode = false;
    /**
     * Stream id of the item whose favourite dialog is open. The dialog's OK handlers read this
     * field when pressed instead of capturing the stream.
     */
    public String selectedStreamId = "";
    /**
     * Static, so the first instance creates it and later instances reuse the same store.
     */
    public static FavouritesStore favouritesStore;
    /**
     * 1-based position shown in the count text. It is set from the grid's selected index plus one
     * and reset to 1 after several rebuilds.
     */
    public int selectedPosition = 0;
    /**
     * Size of displayedItems as last recorded. The count text shows selectedPosition / itemCount,
     * for example "3 / 20".
     */
    public int itemCount;
    public EditText searchEditText;
    public ImageButton searchButton;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Sent to every player as the mYear extra.
     */
    public String seriesYear = "";
    public RelativeLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("M3uTvSeriesMobileA","onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        setContentView(R.layout.activity_m3u_tv_series_mobile);

        // Tablets also hide the action bar and the system UI; other devices only get the
        // fullscreen and keep-screen-on flags.
        if (isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            //for hiding topbar
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide(); // Hide the action bar
            }
            HomeActivity.hideSystemUi(this);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The top bar background loads through Glide. The callbacks below show
            // colorSettingBackground while loading and on failure, and the drawable replaces it
            // once ready.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground((Drawable) resource);

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        // Sets the plain colour first, so the bar is never left without a
                        // background while the drawable loads.
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                    });
        } catch (Exception exception) {
            // topLayout is assigned before Glide is called, so this fallback can still colour the
            // bar when the Glide setup itself throws.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            exception.printStackTrace();
        }

        TextView movieNameIs = findViewById(R.id.movie_name_is);
        TextView genre = findViewById(R.id.genre);
        TextView age = findViewById(R.id.age);
        TextView year = findViewById(R.id.year);
        TextView length = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView director = findViewById(R.id.director);
        TextView actors = findViewById(R.id.actors);
        TextView description = findViewById(R.id.description);
        ImageView poster = findViewById(R.id.poster);

        displayedItems.clear();
        allItems.clear();

        historyStore = new HistoryStore(this);
        // The favourites store is only created while the static field is still null, so a later
        // instance keeps using the store an earlier one made.
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(M3uTvSeriesMobileActivity.this);
        }

        // Passing "no" rebuilds AppData.favouriteIds without notifying the adapter. That matters
        // because vodAdapter is still null here and is only created further down.
        refreshFavourites("no");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeText = findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();
            // HH:mm gives a 24-hour time such as 14:05, which is joined to the long
            // weekday-and-date text with " | ".
            DateFormat tf = new SimpleDateFormat("HH:mm");
            DateFormat df3 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(tf.format(c.getTime()) + " | " + df3.format(c.getTime()));
            // The clock text is set once above. timeUpdater then rewrites it 20000 ms later and
            // keeps posting itself at that interval until destroyed is set.
            Handler mHandler = new Handler();
            mHandler.postDelayed(timeUpdater, 20000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);

        // The attached listener never consumes keys, so the grid keeps its normal D-pad and back
        // behaviour.
        channelGrid.setOnKeyListener(new ChannelKeyListener());
        // Focus moves right from the category list to the grid and left from the grid back to the
        // list, so D-pad navigation crosses between the two panes.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);
        // The adapter is built with AppData.m3uSeriesGroupNames(). Grid rows from 2 upward map to
        // AppData.m3uSeriesGroups shifted by 2, as LoadCategoryTask does.
        categoryList.setAdapter(new CategoryAdapter(M3uTvSeriesMobileActivity.this, AppData.m3uSeriesGroupNames(), 2));

        categoryList.requestFocus();
        // Starts on list row 2, which matches AppData.m3uSeriesGroups.get(0) loaded below.
        categoryList.setSelection(2);

        displayedItems.clear();
        allItems.clear();

        // AppData.m3uSeriesGroups must hold at least one group here. get(0) sits outside any try,
        // so an empty list stops onCreate with an exception.
        ChannelGroup channelGroup = AppData.m3uSeriesGroups.get(0);

        // Both lists take the same StreamIndex objects. Only displayedItems is later sorted or
        // filtered, while allItems keeps this order.
        displayedItems.addAll(channelGroup.streams);
        allItems.addAll(channelGroup.streams);

        // shouldNotify is false because vodAdapter does not exist yet. Sorting before the adapter
        // is built means the first draw already uses the saved order.
        sortItems(false);
        vodAdapter = new ItemGridAdapter(M3uTvSeriesMobileActivity.this, R.layout.category_text_item96, displayedItems);
        vodAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(vodAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int categoryPosition, long id) {
                try {
                    displayedItems.clear();
                    allItems.clear();
                    // Row 0 rebuilds from the favourites store and row 1 from the history store.
                    // Any other row is handed to LoadCategoryTask.
                    if (categoryPosition == 0) {
                        // favouriteIds is rebuilt in the same pass, so it ends up listing exactly
                        // the favourites that resolved to a stream.
                        AppData.favouriteIds.clear();
                        isHistoryMode = false;
                        isFavouriteMode = true;
                        // A stored key is kept only if it starts with the current serverUrl and
                        // the remainder resolves in StreamIndex.byCategory. For example, serverUrl
                        // followed by 42 looks up "42", and keys saved under another server are
                        // skipped. Favourites keep the store's order.
                        for (String key : favouritesStore.getSeries()) {
                            try {
                                if (key.startsWith(AppConfig.serverUrl)) {
                                    if (StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())) != null) {
                                        displayedItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                        allItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteIds.add("" + StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())).series_stream_id);
                                    }
                                }
                            } catch (Exception exception) {
                                // A key that fails here is logged and skipped, so the rest of the
                                // favourites still load.
                                exception.printStackTrace();
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        // Selection returns to the first item because the list has just been
                        // replaced.
                        channelGrid.setSelection(0);
                    } else if (categoryPosition == 1) {
                        // History category
                        isHistoryMode = true;
                        isFavouriteMode = false;
                        Vector<String> history = historyStore.getSeries();
                        // History is walked from its last entry back to its first, so the grid
                        // shows the stored order reversed: stored entries A, B, C appear as C, B,
                        // A.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String key = history.get(i);
                            try {
                                if (key.startsWith(AppConfig.serverUrl)) {
                                    if (StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())) != null) {
                                        displayedItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                        allItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        // Load the selected category through LoadCategoryTask
                        new LoadCategoryTask(categoryPosition).execute();
                    }
                    try {
                        // For rows 0 and 1 this is the rebuilt size. selectedPosition is not reset
                        // here, so the text keeps the previous position number.
                        itemCount = displayedItems.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + itemCount);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Moving to another category clears longPressActive, so grid clicks work again
                    // even if a long-press dialog was left without a button press.
                    longPressActive = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A long press returns false, so a click can follow it. This check stops that
                    // click from starting playback while the dialog is up.
                    if (longPressActive) {
                        return;
                    }
                    // An index outside displayedItems throws and is caught by the outer try, so
                    // nothing plays and no toast appears.
                    StreamIndex currentStream = M3uTvSeriesMobileActivity.this.displayedItems.get(position);
                    if (currentStream != null) {
                        // Playback goes through the static launchPlayer, which also records the
                        // stream in history.
                        launchPlayer(M3uTvSeriesMobileActivity.this, currentStream, position);
                    } else {
                        Toast.makeText(M3uTvSeriesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p1, View p2, int p3, long p4) {

                longPressActive = true;

                // In history mode the dialog deletes from history. Otherwise the favourite dialog
                // is shown, and its choices depend on isFavouriteMode.
                if (isHistoryMode) {
                    final StreamIndex liveStream = displayedItems.get(p3);
                    if (liveStream != null) {
                        final Dialog historyDialog = new Dialog(M3uTvSeriesMobileActivity.this);
                        LayoutInflater li = M3uTvSeriesMobileActivity.this.getLayoutInflater();
                        @SuppressLint("InflateParams")
                        View dialogView = li.inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialogView);
                        try {
                            // The transparent window background lets the inflated layout draw its
                            // own shape. A failure here is only logged, and the dialog still
                            // shows.
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final TextView titleTextView = dialogView.findViewById(R.id.history_text);
                        final Button deleteButton = dialogView.findViewById(R.id.dialog_yes);
                        final Button cancelButton = dialogView.findViewById(R.id.dialog_no);

                        // The dialog is not cancelable, so only its two buttons close it, and
                        // their normal path resets longPressActive.
                        historyDialog.setCancelable(false);
                        titleTextView.setText("Do you want to delete " + " from history?");

                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p1) {
                                try {
                                    // The key is serverUrl + series_stream_id, the same form
                                    // addToHistory stores, so the entry removed is the one the
                                    // user long-pressed.
                                    historyStore.removeSeries(AppConfig.serverUrl + liveStream.series_stream_id);
                                    displayedItems.clear();
                                    allItems.clear();
                                    // Rebuilds the grid from the store in the same reversed order
                                    // that selecting the history row uses.
                                    Vector<String> history = historyStore.getSeries();
                                    for (int i = history.size() - 1; i >= 0; i--) {
                                        String key = history.get(i);
                                        try {
                                            if (key.startsWith(AppConfig.serverUrl)) {
                                                if (StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())) != null) {
                                                    displayedItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                                    allItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                    vodAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    // clearing category focus
                                    categoryList.clearFocus();
                                    try {
                                        // The count resets to position 1 of the new size, so
                                        // removing one of five entries shows "1 / 4".
                                        selectedPosition = 1;
                                        itemCount = displayedItems.size();
                                        if (channelsCountText != null) {
                                            channelsCountText.setText(selectedPosition + " / " + itemCount);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                    longPressActive = false;
                                    try {
                                        // Dismissal sits in its own try, so a failure there does
                                        // not undo the removal already written to the store.
                                        if (historyDialog != null && historyDialog.isShowing()) {
                                            historyDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p1) {

                                try {
                                    longPressActive = false;
                                    try {
                                        if (historyDialog != null && historyDialog.isShowing()) {
                                            historyDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Handlers are attached before show(), so the buttons respond as soon as
                        // the dialog appears.
                        historyDialog.show();
                    }
                } else {
                    // Show the favourite dialog!!
                    final StreamIndex liveStream = displayedItems.get(p3);
                    if (liveStream != null) {
                        final Dialog favouriteDialog = new Dialog(M3uTvSeriesMobileActivity.this);
                        LayoutInflater li = M3uTvSeriesMobileActivity.this.getLayoutInflater();

                        @SuppressLint("InflateParams")
                        View dialogView = li.inflate(R.layout.app_fav_dialog, null);

                        favouriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favouriteDialog.setContentView(dialogView);

                        try {
                            favouriteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final TextView titleTextView = dialogView.findViewById(R.id.fav_text);
                        final Button okButton = dialogView.findViewById(R.id.dialog_okay);
                        final Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);

                        // Every add, remove and contains check below uses serverUrl plus
                        // selectedStreamId as the key.
                        selectedStreamId = liveStream.series_stream_id;
                        // In the favourites row the dialog can only remove. Elsewhere it adds or
                        // removes, depending on whether the key is already stored.
                        if (isFavouriteMode) {

                            favouriteDialog.setCancelable(false);
                            titleTextView.setText("Do you want to remove " + " from Favorite?");
                            okButton.setText("Remove");
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    try {
                                        // Uses selectedStreamId, which was set when this dialog
                                        // opened.
                                        favouritesStore.removeSeries(AppConfig.serverUrl + selectedStreamId);
                                        displayedItems.clear();
                                        allItems.clear();
                                        AppData.favouriteIds.clear();
                                        // Rebuilds both lists and favouriteIds the same way
                                        // selecting the favourites row does, so the removed item
                                        // leaves the grid at once.
                                        for (String favItem : favouritesStore.getSeries()) {
                                            try {
                                                if (favItem.startsWith(AppConfig.serverUrl)) {
                                                    if (StreamIndex.byCategory.get(favItem.substring(AppConfig.serverUrl.length())) != null) {
                                                        displayedItems.add(StreamIndex.byCategory.get(favItem.substring(AppConfig.serverUrl.length())));
                                                        allItems.add(StreamIndex.byCategory.get(favItem.substring(AppConfig.serverUrl.length())));
                                                        AppData.favouriteIds.add("" + StreamIndex.byCategory.get(favItem.substring(AppConfig.serverUrl.length())).series_stream_id);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                        Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                                        vodAdapter.notifyDataSetChanged();
                                        channelGrid.invalidate();
                                        // clearing category focus
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        try {
                                            // The count is reset to position 1 of the new
                                            // favourites total.
                                            selectedPosition = 1;
                                            itemCount = displayedItems.size();
                                            if (channelsCountText != null) {
                                                channelsCountText.setText(selectedPosition + " / " + itemCount);
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // These steps run outside the inner try, so the dialog closes
                                    // and clicks resume even if the rebuild failed.
                                    longPressActive = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    try {
                                        longPressActive = false;
                                        if (favouriteDialog.isShowing()) {
                                            favouriteDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // The store is read once here to pick the dialog text and read again
                            // when OK is pressed, so the action follows the store's state at the
                            // moment of the press.
                            Vector<String> favourites = favouritesStore.getSeries();
                            if (favourites.contains(AppConfig.serverUrl + selectedStreamId)) {
                                titleTextView.setText("Do you want to remove " + " from Favourite?");
                                okButton.setText("Remove");
                            } else {
                                titleTextView.setText("Do you want to add " + " to Favourite?");
                                okButton.setText("Add");
                            }

                            favouriteDialog.setCancelable(false);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    Vector<String> favourites = favouritesStore.getSeries();
                                    if (favourites.contains(AppConfig.serverUrl + selectedStreamId)) {
                                        // Toggle on the same key: a stored key is removed, and a
                                        // missing one is added.
                                        favouritesStore.removeSeries(AppConfig.serverUrl + selectedStreamId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouritesStore.addSeries(AppConfig.serverUrl + selectedStreamId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Only favouriteIds and the adapter are refreshed. The grid's
                                    // contents stay as they are, because this branch is not
                                    // showing the favourites list.
                                    refreshFavourites("yes");
                                    longPressActive = false;
                                    if (favouriteDialog.isShowing()) {
                                        favouriteDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View p1) {
                                    try {
                                        longPressActive = false;
                                        if (favouriteDialog.isShowing()) {
                                            favouriteDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // One dialog is shown for either branch once its text and handlers are
                        // set.
                        favouriteDialog.show();
                    }
                }
                return false;
            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // get(position) throws for an index outside displayedItems, and the count is
                    // then left unchanged.
                    StreamIndex currentStream = displayedItems.get(position);
                    try {
                        // Grid positions are 0-based while the count text is 1-based, so selecting
                        // position 0 of 20 shows "1 / 20".
                        selectedPosition = position + 1;
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + itemCount);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button sortButton = findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            // The sort dialog re-sorts the current grid through sortItems(true) when a choice is
            // made.
            @Override
            public void onClick(View v) {
                try {
                    M3uTvSeriesMobileActivity.this.showSortDialog();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        searchEditText = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);


        LinearLayout searchDialog = findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if editText has no text
                if (searchEditText != null && StringUtils.isEmpty(searchEditText)) {
                    Toast.makeText(M3uTvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    // Get the trimmed text
                    String filterString = searchEditText.getText().toString().trim();
                    // Text that trims to length 0 leaves the grid as it was.
                    if (filterString.length() != 0) {
                        // Clear and prepare the list for new results
                        displayedItems.clear();
                        // Filters allItems into displayedItems by series_name.
                        for (StreamIndex item : allItems) {
                            String title = item.series_name;
                            // The match is case-insensitive and can fall anywhere in the title, so
                            // "office" matches "The Office". Results follow allItems, which keeps
                            // load order rather than the sorted order of displayedItems.
                            if (title.toLowerCase().contains(filterString.toLowerCase()))
                            {
                                displayedItems.add(item);
                            }
                        }
                        vodAdapter.notifyDataSetChanged();
                        try {
                            // The count shows the first result against the number of matches, and
                            // reads "1 / 0" when nothing matches.
                            selectedPosition = 1;
                            itemCount = displayedItems.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText(selectedPosition + " / " + itemCount);
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    /**
     * Loads a normal category. The list position minus 2 gives the index into AppData.m3uSeriesGroups,
     * because rows 0 and 1 are favourites and history.
     */
    public final class LoadCategoryTask extends AsyncTask<String, Integer, String> {
        /**
         * The category list row this task loads. Only rows 2 and above start a task, since rows 0
         * and 1 are handled in the click handler.
         */
        public int categoryPosition;

        public LoadCategoryTask(int position) {
            categoryPosition = position;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String[] args) {
            // Does no background work, so all loading happens in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // This runs on the UI thread, where the grid adapter reads the shared Vectors.
                isHistoryMode = false;
                isFavouriteMode = false;
                // An index past the end of m3uSeriesGroups throws here, before the lists are
                // touched, and is only logged below.
                ChannelGroup channelGroup = AppData.m3uSeriesGroups.get(categoryPosition - 2);
                displayedItems.clear();
                allItems.clear();
                displayedItems.addAll(channelGroup.streams);
                allItems.addAll(channelGroup.streams);
                // Sorts without notifying, because the adapter is notified right below.
                sortItems(false);
                vodAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                // Notifies the adapter only after the fill above has finished.
                channelGrid.setSelection(0);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Define the time updater runnable
    public Runnable timeUpdater = new Runnable() {
        // Each run rewrites the clock text and, unless destroyed is set, posts itself again 20000
        // ms later on a new Handler.
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                DateFormat tf = new SimpleDateFormat("HH:mm");
                DateFormat df3 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(tf.format(c.getTime()) + " | " + df3.format(c.getTime()));
                }
                if (!destroyed) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(timeUpdater, 20000);
                }
            } catch (Exception e) {
                // A failure is only logged, and it also skips the repost, so the clock then stops
                // updating.
                Log.d("Tavi", "Exception in setTime");
            }
        }
    };

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper.applySavedLanguage before the activity loads
        // any resources from it.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    @Override
    public void onDestroy() {
        // Stops timeUpdater from posting itself again, though a run already posted still executes
        // once.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity, and the event still reaches super's default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addToHistory(StreamIndex currentStream) {

        // The id is read outside the try, so a null stream throws to the caller; launchPlayer
        // catches that and still starts the player.
        String streamId = currentStream.series_stream_id;

        try {
            if (historyStore != null) {
                // The key is serverUrl + id, as every lookup elsewhere uses.
                if (!historyStore.getSeries().contains(AppConfig.serverUrl + streamId)) {
                    historyStore.addSeries(AppConfig.serverUrl + streamId);
                }
            }
        } catch (Exception exception) {
            // Store failures are only logged, so playback is not blocked by history errors.
            exception.printStackTrace();
        }
    }

    public void sortItems(boolean shouldNotify) {

        try {
            // Reads the "stb_series_sort_Pref" file in private mode (0), defaulting to
            // stb_series_sort_default when no choice has been saved.
            SharedPreferences sData = getSharedPreferences("stb_series_sort_Pref", 0);
            String sortValue = sData.getString("stb_series_sort_Pref_name", "stb_series_sort_default");

            // Default, latest and rating all leave the load order as it is. Only ascending and
            // descending sort, and only displayedItems, so allItems keeps load order.
            if (sortValue.equals("stb_series_sort_default")) {

            } else if (sortValue.equals("stb_series_sort_latest")) {

            } else if (sortValue.equals("stb_series_sort_rating")) {

            } else if (sortValue.equals("stb_series_sort_ascending")) {
                Collections.sort(displayedItems, new AscendingSortComparator());
            } else if (sortValue.equals("stb_series_sort_descending")) {
                Collections.sort(displayedItems, new DescendingSortComparator());
            }

            // Callers pass false when the adapter is absent or about to be notified anyway.
            // Passing true re-sorts the visible grid in place and returns to the first item.
            if (shouldNotify) {
                vodAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(M3uTvSeriesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The three boxes map to default, ascending and descending. The latest and rating
            // values have no box, so the dialog opens with none checked when one of them is saved.
            CheckBox sort1CheckBox = dialog.findViewById(R.id.p1_checkbox);
            CheckBox sort4CheckBox = dialog.findViewById(R.id.p4_checkbox);
            CheckBox sort5CheckBox = dialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", 0);
            String sortValue = sharedPreferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesMobileA", "=>: " + sortValue);

            // Set the checkbox based on the saved preferences
            if (sortValue.equals("stb_series_sort_default")) {
                sort1CheckBox.setChecked(true);
            } else if (sortValue.equals("stb_series_sort_latest")) {
                // No action when "Latest Added Filter" is selected
            } else if (sortValue.equals("stb_series_sort_rating")) {
                // No action when "Top Rated Filter" is selected
            } else if (sortValue.equals("stb_series_sort_ascending")) {
                sort4CheckBox.setChecked(true);
            } else if (sortValue.equals("stb_series_sort_descending")) {
                sort5CheckBox.setChecked(true);
            }

            // Add OnClickListeners to handle interactions
            sort1CheckBox.setOnClickListener(new SortChoiceListener(this, "stb_series_sort_Pref", "stb_series_sort_default", () -> sortItems(true), sort4CheckBox, sort5CheckBox));
            sort4CheckBox.setOnClickListener(new SortChoiceListener(this, "stb_series_sort_Pref", "stb_series_sort_ascending", () -> sortItems(true), sort1CheckBox, sort5CheckBox));
            sort5CheckBox.setOnClickListener(new SortChoiceListener(this, "stb_series_sort_Pref", "stb_series_sort_descending", () -> sortItems(true), sort1CheckBox, sort4CheckBox));
            // Cancelable, so back or an outside tap closes it without changing the saved choice.
            dialog.setCancelable(true);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and takes the activity explicitly. index is the grid position and is sent as epPos.
     */
    public static void launchPlayer(M3uTvSeriesMobileActivity activity, StreamIndex liveStream, int index) {
        try {
            // History is added in its own try, so a failure there still lets the player start.
            activity.addToHistory(liveStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent;
            SharedPreferences prefs = activity.getSharedPreferences("playerPreferences", 0);
            // The player choice defaults to the Exo player. "vodijkplayer" picks Ijk,
            // "vodexoplayer" picks Exo, and any other stored value falls through to the VLC
            // player.
            String player = prefs.getString("appplayer", "vodexoplayer");

            // All three branches put the same extras: the stream URL, empty text fields, the
            // series flags, season 0, epPos and the year. Only the target class differs.
            if (player.equals("vodijkplayer")) {
                intent = new Intent(activity, IjkSeriesMobilePlayerActivity.class);
                intent.putExtra("url", liveStream.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", "");
                intent.putExtra("name", "");
                intent.putExtra("orgName", "");
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", index);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", activity.seriesYear);
            } else if (player.equals("vodexoplayer")) {
                intent = new Intent(activity, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", liveStream.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", "");
                intent.putExtra("name", "");
                intent.putExtra("orgName", "");
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", index);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", activity.seriesYear);
            } else {
                intent = new Intent(activity, VlcMobileTvSeriesPlayerActivity.class);
                intent.putExtra("url", liveStream.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", "");
                intent.putExtra("name", "");
                intent.putExtra("orgName", "");
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", index);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", activity.seriesYear);
            }
            // These two extras go to every player, after the branch-specific ones.
            intent.putExtra("mGenre", "");
            intent.putExtra("series_stream_id", "");
            // Request code 99 is not one onActivityResult acts on, since only 7274 leads to a
            // refresh there.
            activity.startActivityForResult(intent, 99);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * whereToUpdate "yes", in any case, also notifies the adapter. Any other value only rebuilds
     * AppData.favouriteIds, which onCreate relies on while vodAdapter is still null.
     */
    public void refreshFavourites(String whereToUpdate) {
        try {
            // With no store, the id list is left as it was.
            if (favouritesStore != null) {
                AppData.favouriteIds.clear();
                for (String key : favouritesStore.getSeries()) {
                    try {
                        if (key.startsWith(AppConfig.serverUrl)) {
                            if (StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())) != null) {

                                // This stores series_stream_id, as the favourites category click and
                                // onActivityResult do in the same list.
                                AppData.favouriteIds.add("" + StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())).series_stream_id);
                            }
                        }
                    } catch (Exception exception) {
                        // A key that fails to resolve is logged and skipped, and the other ids are
                        // still added.
                        exception.printStackTrace();
                    }
                }
            }
            if (whereToUpdate.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesMobileA", "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                vodAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesMobileA", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // Only request code 7274 refreshes. In favourites mode the grid is rebuilt from the store
        // so items removed elsewhere disappear; otherwise only the favourite ids and the adapter
        // are refreshed.
        if (requestCode == 7274) {
            try {
                if (isFavouriteMode) {
                    displayedItems.clear();
                    allItems.clear();
                    AppData.favouriteIds.clear();
                    // Same key filter as the favourites row: keys must start with serverUrl and
                    // resolve in StreamIndex.byCategory.
                    for (String key : favouritesStore.getSeries()) {
                        try {
                            if (key.startsWith(AppConfig.serverUrl)) {
                                if (StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())) != null) {
                                    displayedItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                    allItems.add(StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())));
                                    AppData.favouriteIds.add("" + StreamIndex.byCategory.get(key.substring(AppConfig.serverUrl.length())).series_stream_id);
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                    vodAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    // clearing category focus
                    categoryList.clearFocus();
                    try {
                        // The count resets to position 1 of the rebuilt favourites total.
                        selectedPosition = 1;
                        itemCount = displayedItems.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + itemCount);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
