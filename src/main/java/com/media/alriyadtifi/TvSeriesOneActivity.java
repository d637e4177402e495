/*
 * Shows a grid of series posters beside a category list, with favourites, search, sorting and a
 * way into a season detail screen. The grid is fed by the seriesItems Vector, which
 * applyCategoryFilter refills from AppData.series, the stored favourites or one
 * AppData.seriesCategories entry, then notifies the adapter and updates the counter. Favourites
 * live in the shared FavouritesStore as server URL plus series id, and refreshFavourites mirrors
 * the ids for the current server into AppData.favouriteIds. A selection change in either pane arms
 * a polling Runnable that hides a marker image after 500 ms of quiet; for the category list, that
 * is also when the filter is applied. Layouts and adapters are picked by HomeActivity.isTvDevice.
 */
package com.media.alriyadtifi;

import app.common.StringUtils;
import com.bumptech.glide.request.transition.Transition;
import app.util.DisplayInfoFormatter;
import app.adapters.CategoryAdapter;
import app.adapters.CategoryListAdapter;
import app.adapters.SeriesListAdapter;
import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.model.CategoryModel;
import app.model.SeriesInfo;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.CategoryNameDescComparator;
import app.ui.CategoryNameDescComparator2;
import app.ui.LocaleHelper;
import app.ui.NameAscComparator;
import app.ui.DialogDismissListener;
import app.ui.SearchOkListener;
import app.ui.DateUtils;
import app.ui.SortBoxListener;
import app.ui.SortBoxListener1;
import app.ui.SortBoxListener2;
import app.ui.SortBoxListener3;
import app.ui.SortBoxListener4;
import com.bumptech.glide.Glide;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.request.target.CustomTarget;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public class TvSeriesOneActivity extends AppCompatActivity {
    /**
     * Poster grid; D-pad LEFT in its first column and setNextFocusLeftId both lead back to
     * categoryList.
     */
    public GridView seriesGrid;
    /**
     * The adapter is constructed with this Vector; every reload clears and refills it in place and
     * then calls notifyDataSetChanged.
     */
    public Vector<SeriesInfo> seriesItems = new Vector<>();
    public TextView categoryLabel;
    public RelativeLayout topLayout;

    /**
     * Static, so the first instance's onCreate creates it and later instances reuse it;
     * refreshFavourites skips its rebuild while it is still null.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore historyStore;

    public SeriesListAdapter seriesAdapter;
    public ListView categoryList;
    /**
     * Set by a long press so that the item click which can follow it does not open the detail
     * screen; cleared by the dialog buttons and by any category selection.
     */
    public boolean longPressed = false;
    /**
     * False until the category list reports its first selection, so that first event only updates
     * the label and does not arm the filter.
     */
    public boolean initialized;
    /**
     * True while the favourites group is shown; the long press and the favourite key then remove
     * and rebuild the grid instead of toggling.
     */
    public boolean inFavourites = false;
    /**
     * Id of the series last long-pressed or targeted by the favourite key; the dialog handlers
     * read this field when clicked, not when they are created.
     */
    public String selectedId = "";
    /**
     * One-based position of the selected poster and the item total, written as "current / total"
     * by updateCount.
     */
    public int currentPosition = 0, itemCount;
    /**
     * Marker shown while the category selection moves; when sampleHideTask hides it, the filter is
     * applied too.
     */
    public ImageView sampleImage;
    public ImageView searchButton;
    public Button sortButton;
    public TextView countText;
    /**
     * Marker shown while the grid selection moves and hidden again by selectionHideTask.
     */
    public ImageView selectionImage;

    /**
     * Category row chosen last, as read by applyCategoryFilter; a click sets it at once, a
     * selection sets it right away but the filter waits for the debounce.
     */
    public int selectedGroup;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet;

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        StringUtils.logPair("onActivityResult req=", i, ", res=", i2, "TvSeriesOneActivity");
        // Returning from the season detail screen
        if (i == 7274) {
            try {
                // In the favourites view the list itself is rebuilt from the store, so the grid
                // matches what the store holds now; other views only need the favourite ids
                // refreshed for the adapter.
                if (inFavourites) {
                    seriesItems.clear();
                    AppData.favouriteIds.clear();
                    for (String favId : favouritesStore.getSeries()) {
                        try {
                            // Keys are server URL plus series id; only keys for the current server
                            // whose id is still in seriesById are kept. With server prefix "S" and
                            // key "S42", substring(1) gives "42".
                            if (favId.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())) != null) {
                                seriesItems.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())));
                                AppData.favouriteIds.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())).seriesId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        // After the rebuild the counter reads "1 / n", with n the new size.
                        currentPosition = 1;
                        itemCount = seriesItems.size();
                        updateCount(currentPosition, itemCount);

                    } catch (Exception e) {
                        e.printStackTrace();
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
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // isTablet comes from a boolean resource and chooses between the two window setups below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        // displayMetrics is handed to DisplayInfoFormatter.metricsLine with the default display
        // before its densityDpi is read by every isTvDevice check in this class.
        Log.d("TvSeriesOneActivity", DisplayInfoFormatter.metricsLine(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());


        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The same TV test later picks the category adapter, the poster layout and both dialog
        // layouts.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);
        } else {
            setContentView(R.layout.activity_tv_series_one);
        }

        // Both branches keep the screen on and go full screen; only tablets also hide the action
        // bar and call HomeActivity.hideSystemUi.
        if (isTablet) {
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
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously; the plain setting colour shows while it
            // loads, when it fails, and when starting the load throws.
            Glide.with(this).load(R.drawable.def_background111).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Drawable img = (Drawable) resource;
                    topLayout.setBackground(img);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeHolderDrawable) {
                    topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // selectionState and dateFormat must exist before the SeriesListAdapter that takes them is
        // built.
        selectionState = new DateUtils();
        seriesItems.clear();

        categoryLabel = findViewById(R.id.channels_category);
        initialized = false;
        historyStore = new HistoryStore(this);
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        // Called with "no" because seriesAdapter and seriesGrid are not assigned yet; only the
        // favourite ids are rebuilt here.
        refreshFavourites("no");

        getWindow().setSoftInputMode(2);
        selectionImage = findViewById(R.id.sample_selection_img);
        sampleImage = this.findViewById(R.id.sample_img);

        this.searchButton = this.findViewById(R.id.search_btn);
        this.sortButton = this.findViewById(R.id.sort_btn);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TvSeriesOneActivity.this.searchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortSeriesPref();
            }
        });
        this.categoryList = this.findViewById(R.id.cat_list);
        this.seriesGrid = this.findViewById(R.id.vod_chan_list);
        this.countText = this.findViewById(R.id.channels_count);

        // Returns false on every path, so the grid still handles each key itself; this listener
        // only adds the jump to categoryList.
        this.seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                }
                else {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        try {
                            if (seriesGrid != null) {
                                // Column of the selected poster in the five-column grid
                                int position = seriesGrid.getSelectedItemPosition() % 5;
                                Log.d("TvSeriesOneActivity", "onKey: " + position);
                                // Column 0 is the leftmost, so LEFT there moves focus to the
                                // categories; for example, position 10 gives 10 % 5 = 0.
                                if (position == 0) {
                                    categoryList.requestFocus();
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        this.categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // RIGHT moves focus to the first poster; the search and sort buttons are
                // unfocusable for 500 ms while this happens, and a delayed task then restores
                // them.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        searchButton.setFocusable(false);
                        sortButton.setFocusable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchButton.setFocusable(true);
                                sortButton.setFocusable(true);
                            }
                        }, 500);

                        Log.d("TvSeriesOneActivity", "onKey: calls");
                        seriesGrid.setSelection(0);
                        seriesGrid.requestFocus();
                        // After 500 ms the grid marker is shown, or its timestamp refreshed, and
                        // selectionHideTask is armed, just as the grid's own selection listener
                        // does.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (selectionImage.getVisibility() == View.VISIBLE) {
                                        selectionTime = SystemClock.uptimeMillis();
                                    } else {
                                        selectionHidden = false;
                                        new Handler().postDelayed(selectionHideTask, 100);
                                        selectionTime = SystemClock.uptimeMillis();
                                        selectionImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        // Returning false passes the key on to the default handling as well.
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (categoryList != null) {
                                // UP on the first category is consumed, so the default handling
                                // does not move focus out of the top of the list.
                                if (categoryList.getSelectedItemPosition() == 0) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        categoryList.setOnFocusChangeListener(new EmptyFocusListener());

        // Links the two panes for D-pad focus in both directions.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.seriesGrid.setNextFocusLeftId(R.id.cat_list);


        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            this.categoryList.setAdapter(new CategoryListAdapter(this, AppData.seriesCategoryNames(), 1));
        } else {
            this.categoryList.setAdapter(new CategoryAdapter(this, AppData.seriesCategoryNames(), 3));
        }
        categoryList.requestFocus();
        categoryList.setSelection(0);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            this.seriesAdapter = new SeriesListAdapter(this, R.layout.category_text_item_android_tv_poster, this.seriesItems, this.selectionState, this.dateFormat);
        } else {
            this.seriesAdapter = new SeriesListAdapter(this, R.layout.category_text_item_box_poster, this.seriesItems, this.selectionState, this.dateFormat);
        }
        // The grid starts with every series, the same content applyCategoryFilter gives for group
        // 0.
        try {
            seriesItems.clear();
            seriesItems.addAll(AppData.series.values());
            seriesAdapter.notifyDataSetChanged();
            this.seriesGrid.setAdapter(this.seriesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentPosition is still 0 here, so the counter reads "0 / n".
        try {
            itemCount = seriesItems.size();
            if (itemCount == 0) {
                currentPosition = 0;
            }
            updateCount(currentPosition, itemCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    longPressed = false;
                    TextView textView = view.findViewById(R.id.label);
                    if (!(textView == null || categoryLabel == null)) {
                        // Row 1 is labelled as the favourites group whatever its text.
                        categoryLabel.setText(i == 1 ? "Group  |  Favourite" : "Group  |  " + textView.getText().toString());
                    }
                    if (initialized) {
                        selectedGroup = i;

                        // When the marker is visible only sampleTime moves forward, pushing back
                        // the moment a running sampleHideTask hides it; when it is hidden, the
                        // flag is cleared, a task is posted and the marker is shown.
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            sampleTime = SystemClock.uptimeMillis();
                        } else {
                            sampleHidden = false;
                            new Handler().postDelayed(sampleHideTask, 100);
                            sampleTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the first event, so only later selections arm the debounce.
                    initialized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opens the season detail screen for the clicked series, which is also stored in
        // AppData.selectedSeries alongside the extras; request code 7274 lets onActivityResult
        // refresh favourites on return.
        this.seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    try {
                        // A click that follows a long press is dropped; longPressed stays true
                        // until a dialog button or a category selection clears it.
                        if (longPressed) {
                            return;
                        }
                        SeriesInfo seriesInfo = seriesItems.get(i);
                        AppData.selectedSeries = seriesInfo;

                        Intent intent = new Intent(TvSeriesOneActivity.this, PM3uSeriesSeasonDetailActivity.class);
                        intent.putExtra("seriesName", seriesInfo.name);
                        intent.putExtra("seriesImage", seriesInfo.cover);
                        intent.putExtra("releaseDate", seriesInfo.releaseDate);
                        intent.putExtra("seriesRating", seriesInfo.rating);
                        intent.putExtra("youtube", seriesInfo.trailerUrl);
                        intent.putExtra("series_stream_id", seriesInfo.seriesId);
                        intent.putExtra("tmdb_id", seriesInfo.tmdbId);
                        startActivityForResult(intent, 7274);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Offers to add or remove the pressed series in a favourites dialog. Returns false, so the
        // press is not reported as consumed; longPressed is what stops the click handler from also
        // opening the detail screen.
        this.seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                longPressed = true;

                SeriesInfo seriesInfo = seriesItems.get(i);

                if (seriesInfo != null) {
                    final Dialog dialog = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button exitButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    selectedId = seriesInfo.seriesId;

                    // Three cases: in the favourites view OK only removes the series and rebuilds
                    // the list; otherwise the prompt depends on whether containsAppended finds the
                    // series in the store, and OK checks the store again when clicked.
                    if (inFavourites) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + seriesInfo.name + getResources().getString(R.string.from_favourites));
                        okButton.setText(getResources().getString(R.string.remove));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the key, then rebuilds both seriesItems and
                                    // favouriteIds from the store with the same loop as
                                    // onActivityResult.
                                    favouritesStore.removeSeries(AppConfig.serverUrl + selectedId);
                                    seriesItems.clear();
                                    AppData.favouriteIds.clear();
                                    for (String favId : favouritesStore.getSeries()) {
                                        try {
                                            if (favId.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())) != null) {
                                                seriesItems.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())));

                                                AppData.favouriteIds.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())).seriesId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        itemCount = seriesItems.size();
                                        updateCount(currentPosition, itemCount);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both buttons reset longPressed before closing, since the dialog
                                // cannot be cancelled any other way.
                                longPressed = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), selectedId, favouritesStore.getSeries())) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + seriesInfo.name + getResources().getString(R.string.from_favourites));
                        okButton.setText(getResources().getString(R.string.remove));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is checked again at click time, so OK acts on the
                                // state at that moment and toggles either way;
                                // refreshFavourites("yes") then redraws the posters without
                                // reloading the list.
                                if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), selectedId, favouritesStore.getSeries())) {
                                    favouritesStore.removeSeries(AppConfig.serverUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addSeries(AppConfig.serverUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                refreshFavourites("yes");
                                longPressed = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        favText.setText(getResources().getString(R.string.do_you_want_to_add) + seriesInfo.name + getResources().getString(R.string.to_favourite));
                        okButton.setText(getResources().getString(R.string.add));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same toggle as the branch above; only the prompt text and the
                                // button label differ.
                                if (StringUtils.containsAppended(new StringBuilder().append(AppConfig.serverUrl), selectedId, favouritesStore.getSeries())) {
                                    favouritesStore.removeSeries(AppConfig.serverUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.addSeries(AppConfig.serverUrl + selectedId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }

                                refreshFavourites("yes");
                                longPressed = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        exitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressed = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Not cancelable, so back presses and outside touches leave it open and
                    // longPressed is cleared only through its buttons or a category selection.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return false;
            }
        });

        this.seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each selection shows the grid marker and arms or postpones selectionHideTask, then
            // writes the one-based position against the last stored itemCount: item 0 gives "1 /
            // n".
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    if (selectionImage.getVisibility() == View.VISIBLE) {
                        selectionTime = SystemClock.uptimeMillis();
                    } else {
                        selectionHidden = false;
                        new Handler().postDelayed(selectionHideTask, 100);
                        selectionTime = SystemClock.uptimeMillis();
                        selectionImage.setVisibility(View.VISIBLE);
                    }
                    try {
                        currentPosition = i + 1;
                        updateCount(currentPosition, itemCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A click applies the filter at once, without waiting for the selection debounce.
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    selectedGroup = i;
                    applyCategoryFilter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is passed through LocaleHelper.applySavedLanguage before super receives it,
        // so the activity's base context is the returned one.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (i == AppConfig.keyFavourite) {
            try {
                if (seriesItems != null && seriesGrid != null) {
                    // With nothing selected the position is -1 and get throws; the catch below
                    // then lets the key fall through to super.
                    SeriesInfo seriesInfo = seriesItems.get(seriesGrid.getSelectedItemPosition());
                    if (seriesInfo != null) {
                        selectedId = seriesInfo.seriesId;
                        // Follows the long-press dialog: in the favourites view the key removes
                        // the series and rebuilds the list, elsewhere it toggles.
                        if (inFavourites) {
                            favouritesStore.removeSeries(AppConfig.serverUrl + selectedId);
                            seriesItems.clear();
                            AppData.favouriteIds.clear();
                            for (String favId : favouritesStore.getSeries()) {
                                try {
                                    if (favId.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())) != null) {
                                        seriesItems.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteIds.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())).seriesId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("TvSeriesOneActivity", "onClick: " + seriesItems.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                currentPosition = 1;
                                itemCount = seriesItems.size();
                                if (countText != null) {
                                    countText.setText(currentPosition + " / " + itemCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Here membership is tested with contains on the full server URL plus
                            // id key.
                            if (favouritesStore.getSeries().contains(AppConfig.serverUrl + selectedId)) {
                                favouritesStore.removeSeries(AppConfig.serverUrl + selectedId);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouritesStore.addSeries(AppConfig.serverUrl + selectedId);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }

                            // Only favouriteIds and the redraw change; seriesItems keeps its
                            // content.
                            refreshFavourites("yes");
                        }
                        return super.onKeyDown(i, keyEvent);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uptime in ms of the last category selection; sampleHideTask measures its 500 ms quiet period
     * from here.
     */
    public long sampleTime;
    /**
     * Set once the category marker is hidden, which ends the sampleHideTask polling.
     */
    public boolean sampleHidden;

    /**
     * Pattern handed to SeriesListAdapter together with selectionState.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public DateUtils selectionState;

    /**
     * Reorders obj.seriesItems by the saved sort preference and redraws with the first poster
     * selected. The default value leaves the order unchanged, "latest" reloads the current group
     * through applyCategoryFilter and drops any earlier sort, and the other three sort the Vector
     * in place with the named comparators. An unknown value behaves like the default.
     */
    public static void sortSeries(TvSeriesOneActivity obj) {
        try {
            SharedPreferences sortPref = obj.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort_type = sortPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");

            if (sort_type.equals("stb_series_sort_default")) {

            } else if (sort_type.equals("stb_series_sort_latest")) {
                obj.applyCategoryFilter();
            } else if (sort_type.equals("stb_series_sort_rating")) {
                Collections.sort(obj.seriesItems, new NameAscComparator());
            } else if (sort_type.equals("stb_series_sort_ascending")) {
                Collections.sort(obj.seriesItems, new CategoryNameDescComparator());
            } else if (sort_type.equals("stb_series_sort_descending")) {
                Collections.sort(obj.seriesItems, new CategoryNameDescComparator2());
            }

            obj.seriesAdapter.notifyDataSetChanged();
            obj.seriesGrid.invalidate();
            obj.seriesGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a title-less search dialog whose layout follows the TV test; OK is handled by
     * SearchOkListener, given this activity, the text field and the dialog, and cancel by
     * DialogDismissListener.
     */
    private void searchDialog() {
        try {
            final Dialog dialog = new Dialog(TvSeriesOneActivity.this);
            View dialogView;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }

            final EditText editText = dialogView.findViewById(R.id.search_et);
            Button okButton = dialogView.findViewById(R.id.search_ok_button);
            Button canButton = dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new SearchOkListener(this, editText, dialog));
            canButton.setOnClickListener(new DialogDismissListener(dialog));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the five sort checkboxes with the saved choice ticked, giving each box a listener
     * built with this activity and the other four boxes. If the stored value matches none of the
     * five, no box starts ticked.
     */
    private void sortSeriesPref() {
        try {
            final Dialog filterDialog = new Dialog(TvSeriesOneActivity.this, android.R.style.Theme_Holo_Dialog);
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                filterDialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                filterDialog.setContentView(R.layout.sort_option_dialog);
            }
            // Sets the dialog's window animation style before it is shown.
            filterDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                filterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1 = filterDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2 = filterDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3 = filterDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4 = filterDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = filterDialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort_type = sortPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesOneActivity", "=>: " + sort_type);

            if (sort_type.equals("stb_series_sort_default")) {
                p1.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_latest")) {
                p2.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_rating")) {
                p3.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_ascending")) {
                p4.setChecked(true);
            } else if (sort_type.equals("stb_series_sort_descending")) {
                p5.setChecked(true);
            }

            p1.setOnClickListener(new SortBoxListener(this, p2, p3, p4, p5));
            p2.setOnClickListener(new SortBoxListener1(this, p1, p3, p4, p5));
            p3.setOnClickListener(new SortBoxListener2(this, p1, p2, p4, p5));
            p4.setOnClickListener(new SortBoxListener3(this, p1, p2, p3, p5));
            p5.setOnClickListener(new SortBoxListener4(this, p1, p2, p3, p4));

            filterDialog.setCancelable(true);
            filterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads seriesItems for selectedGroup: 0 is every series, 1 is favourites on the current
     * server, and 2 or more index AppData.seriesCategories offset by two.
     */
    public final void applyCategoryFilter() {
        try {
            // Cleared first for every group; each branch then refills it, notifies the adapter,
            // selects the first poster and updates the counter.
            seriesItems.clear();
            if (selectedGroup == 0) {
                inFavourites = false;
                seriesItems.addAll(AppData.series.values());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                try {
                    itemCount = seriesItems.size();
                    if (itemCount == 0) {
                        currentPosition = 0;
                    }
                    updateCount(currentPosition, itemCount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A plain if: group 0 matches neither this test nor the next, so only one branch runs.
            if (selectedGroup == 1) {
                AppData.favouriteIds.clear();
                inFavourites = true;
                // Rebuilds favouriteIds along with the list, keeping only keys for the current
                // server whose series still exists in seriesById.
                for (String favId : favouritesStore.getSeries()) {
                    try {
                        if (favId.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())) != null) {
                            seriesItems.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())));

                            AppData.favouriteIds.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())).seriesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                try {
                    itemCount = seriesItems.size();
                    if (itemCount == 0) {
                        currentPosition = 0;
                    }
                    updateCount(currentPosition, itemCount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedGroup > 1) {
                // Entries after "All" and "Favourite" map to the loaded categories
                inFavourites = false;
                CategoryModel categoryModel = AppData.seriesCategories.get(selectedGroup - 2);
                seriesItems.addAll(categoryModel.getSeries());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.setSelection(0);
                // currentPosition is not reset here, so the counter keeps the previous position
                // until the grid reports a selection.
                try {
                    itemCount = seriesItems.size();
                    updateCount(currentPosition, itemCount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms and hides the grid marker once more than 500 ms have passed since
     * selectionTime. With selections at 0 and 300 ms, the poll at 800 ms sees exactly 500 and
     * reposts, and the poll at 900 ms hides it. It stops rescheduling once it hides the marker or
     * finds selectionHidden set.
     */
    public Runnable selectionHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - selectionTime > 500L) {
                    selectionHidden = true;
                    selectionImage.setVisibility(View.GONE);
                } else if (!selectionHidden) {
                    new Handler().postDelayed(selectionHideTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uptime in ms of the last grid selection, moved forward by each selection to postpone the
     * hide.
     */
    public long selectionTime;
    /**
     * Cleared whenever the grid marker is shown and set when selectionHideTask hides it.
     */
    public boolean selectionHidden;
    /**
     * The same 500 ms quiet-period poll for the category marker, but hiding it also calls
     * applyCategoryFilter, so a D-pad run through the categories loads only the row it stops on.
     */
    public Runnable sampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - sampleTime > 500L) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                    applyCategoryFilter();
                } else if (!sampleHidden) {
                    new Handler().postDelayed(sampleHideTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds AppData.favouriteIds from the store for the current server without touching
     * seriesItems. Only "yes", in any case, also redraws the grid, and that needs seriesAdapter
     * and seriesGrid to be assigned.
     */
    public final void refreshFavourites(String bl) {
        try {
            if (favouritesStore != null) {
                AppData.favouriteIds.clear();
                for (String favId : favouritesStore.getSeries()) {
                    try {
                        if (favId.startsWith(AppConfig.serverUrl) && SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())) != null) {
                            AppData.favouriteIds.add(SeriesInfo.seriesById.get(favId.substring(AppConfig.serverUrl.length())).seriesId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bl.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesOneActivity", "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the values explicitly; 3
     * and 20 give "3 / 20".
     */
    public final void updateCount(int currentPosition, int itemCount) {
        try {
            countText.setText(currentPosition + " / " + itemCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
