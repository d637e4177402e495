/*
 * Shows M3U movie streams as a category list beside a grid; list position 0 is favourites, 1 is
 * history, and each later position p is movie group p - 2. A category tap fills allItems with the
 * category's streams and visibleItems with what the grid shows; search narrows visibleItems from
 * allItems. Favourites and history are stored as AppConfig.serverUrl plus the stream name and
 * resolved back through StreamIndex.byName, so entries from another server are skipped. A long
 * press opens a dialog and sets isItemClickBlocked so taps are ignored until it closes. A tap
 * records history and starts a player activity chosen from preferences.
 */
package com.media.alriyadtifi.M3uVod;

import app.common.StringUtils;

import com.bumptech.glide.request.transition.Transition;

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

import com.media.alriyadtifi.ExoMoviesMobilePlayerActivity;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.IjkMoviesMobilePlayerActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.VlcMoviesMobileActivity;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.Vector;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;

import app.adapters.CategoryAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.adapters.ItemGridAdapter;

import app.ui.SortChoiceListener;

import app.model.MovieGroup;
import app.model.StreamIndex;

import com.bumptech.glide.request.target.CustomTarget;

public class M3uMoviesMobileActivity extends AppCompatActivity {
  public ListView categoryList;
  public GridView channelGrid;
  public TextView dateTimeView;
  public TextView channelsCountView;
  public EditText searchField;
  public ImageButton searchButton;

  public ItemGridAdapter gridAdapter;

  /**
   * Streams the grid shows, in grid order; the grid's position i is used as an index into this
   * vector by the click handlers.
   */
  public Vector<StreamIndex> visibleItems = new Vector<StreamIndex>();
  /**
   * Full stream set of the current category and the base for every search; applySort never sorts
   * it, so search results come out in category order.
   */
  public Vector<StreamIndex> allItems = new Vector<StreamIndex>();
  /**
   * Shown as "currentPosition / totalCount"; totalCount is always reset to visibleItems.size(),
   * while currentPosition only changes to 1 in some paths, so a category tap keeps the old value.
   */
  public int currentPosition = 0, totalCount;

  /**
   * Category list position last tapped, passed to the player as "catIndex"; 0 and 1 mean
   * favourites and history, not movie groups.
   */
  public int categoryIndex; // clicked category
  public boolean isFavouritesMode;
  public boolean isHistoryMode = false;
  public boolean isTablet;
  public HistoryStore historyStore;
  /**
   * Set by a long press so the grid's click listener ignores the tap that may follow; cleared by
   * any dialog button, by a completed favourites toggle or by a category list selection change.
   */
  public boolean isItemClickBlocked = false;
  /**
   * Static, so it is created by the first onCreate and shared by later instances of this activity.
   */
  public static FavouritesStore favouritesStore;
  /**
   * Set in onDestroy; the clock runnable stops reposting itself once it sees it.
   */
  public boolean isDestroyed = false;
  public RelativeLayout topLayout;

  @Override
  public void onActivityResult(int req, int res, Intent data) {
    super.onActivityResult(req, res, data);
    Log.d("M3uMoviesMobileActivity", "onActivityResult req=" + req + ", res=" + res);
    // Only results for request code 7274 are handled; anything else just reaches the super call
    // and the log.
    if (req == 7274) {
      try {
        // In favourites mode the whole grid is rebuilt from the store, because the returning
        // screen may have added or removed favourites.
        if (isFavouritesMode) {
          if (favouritesStore == null) return;

          visibleItems.clear();
          allItems.clear();

          AppData.favouriteIds.clear();
          for (String pair : favouritesStore.getMovies()) {
            try {
              // A stored entry is used only if it starts with the current server URL and the rest
              // is a known stream name; for example with server URL S, the entry "S" + "Foo" looks
              // up "Foo".
              if (pair.startsWith(AppConfig.serverUrl)
                  && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())) != null) {
                visibleItems.add(
                    StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                allItems.add(StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                Objects.requireNonNull(
                    StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                AppData.favouriteIds.add(StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())).name);
              }
            } catch (Exception e1) {
              e1.printStackTrace();
            }
          }
          gridAdapter.notifyDataSetChanged();
          channelGrid.invalidate();
          categoryList.clearFocus();
          try {
            // After a rebuild the counter shows the first item, for example "1 / 12" for twelve
            // favourites.
            currentPosition = 1;
            totalCount = visibleItems.size();
            if (channelsCountView != null)
              channelsCountView.setText(currentPosition + " / " + totalCount);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
            // Outside favourites mode the grid content stays the same; only AppData.favouriteIds
            // is rebuilt and the grid is told to redraw.
            refreshFavouriteIds("yes");
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isTablet = getResources().getBoolean(R.bool.isTablet);
    setContentView(R.layout.activity_m3u_movies_mobile);

    try {
      topLayout = findViewById(R.id.top_relative_layout);
      // Loads the top bar background through Glide; while loading and on failure a solid settings
      // color is shown instead, and clearing the target leaves the background as it is.
      Glide.with(M3uMoviesMobileActivity.this)
          .load(R.drawable.time_format_background)
          .into(
              new CustomTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                  topLayout.setBackgroundColor(
                      M3uMoviesMobileActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(
                    Drawable resource, Transition<? super Drawable> transition) {
                  topLayout.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                  topLayout.setBackgroundColor(
                      M3uMoviesMobileActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}
              });
    } catch (Exception e) {
      topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
      e.printStackTrace();
    }
    TextView title = findViewById(R.id.movie_name_is);
    TextView genre_is = findViewById(R.id.genre);
    TextView age_is = findViewById(R.id.age);
    TextView year_is = findViewById(R.id.year);
    TextView length_is = findViewById(R.id.length);
    RatingBar ratingBar = findViewById(R.id.rating_bar);
    TextView director_is = findViewById(R.id.director);
    TextView actor_is = findViewById(R.id.actors);
    TextView description_is = findViewById(R.id.description);
    ImageView logo = findViewById(R.id.poster);

    visibleItems.clear();
    allItems.clear();
    // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
    // system UI.
    if (isTablet) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(8);
      ActionBar actionBar = getActionBar();
      if (actionBar != null) actionBar.hide();
      HomeActivity.hideSystemUi(this);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    try {
      // The clock shows the time as HH:mm, then " | ", then weekday, day, month name and year, in
      // the default locale.
      dateTimeView = findViewById(R.id.vod_date_time);
      Calendar c = Calendar.getInstance();
      SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
      SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
      dateTimeView.setText(df1.format(c.getTime()) + " | " + df2.format(c.getTime()));
      // The first refresh runs 20 seconds later; clockUpdater then reposts itself every 20
      // seconds.
      new Handler().postDelayed(clockUpdater, 20000);
    } catch (Exception e) {
      e.printStackTrace();
    }
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    if (favouritesStore == null) favouritesStore = new FavouritesStore(this);
    // The history store is created per instance, unlike the static favourites store.
    historyStore = new HistoryStore(this);

    // "no" skips the grid refresh, because gridAdapter is not created until further down and
    // calling notifyDataSetChanged now would fail on a null adapter.
    refreshFavouriteIds("no");

    categoryList = findViewById(R.id.cat_list);
    channelGrid = findViewById(R.id.vod_chan_list);
    channelsCountView = findViewById(R.id.channels_count);
    categoryList.setNextFocusRightId(R.id.vod_chan_list);
    channelGrid.setNextFocusLeftId(R.id.cat_list);
    categoryList.setAdapter(
        new CategoryAdapter(this, AppData.m3uMovieGroupNames(), 2));
    categoryList.requestFocus();
    // Position 2 is the first movie group, which matches group 0 loaded into the grid just below.
    categoryList.setSelection(2);
    visibleItems.clear();
    allItems.clear();
    // At least one movie group must exist; with none, get(0) throws here, outside any try block.
    MovieGroup g = AppData.m3uMovieGroups.get(0);
    visibleItems.addAll(g.streams);
    allItems.addAll(g.streams);

    // false because gridAdapter does not exist yet; the sorted visibleItems is passed to the
    // adapter when it is built.
    applySort(false);

    categoryList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int i, long id) {
            try {
              // Both lists are emptied before any branch runs, so a branch that fails part way
              // leaves a shorter or empty grid rather than the old category.
              visibleItems.clear();
              allItems.clear();
              categoryIndex = i;
              if (i == 0) {
                // Favourite ids are rebuilt together with the grid, so both reflect the store at
                // the same moment.
                AppData.favouriteIds.clear();
                isFavouritesMode = true;
                isHistoryMode = false;

                for (String pair : favouritesStore.getMovies()) {
                  try {
                    if (pair.startsWith(AppConfig.serverUrl)
                        && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length()))
                            != null) {
                      visibleItems.add(
                          StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                      allItems.add(
                          StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                      Objects.requireNonNull(
                          StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                      AppData.favouriteIds.add(StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())).name);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
              } else if (i == 1) { // history
                isHistoryMode = true;
                isFavouritesMode = false;
                try {
                  Vector<String> entries = historyStore.getMovies();
                  // The history entries are walked from last to first, so with stored entries A,
                  // B, C the grid shows C, B, A.
                  for (int j = entries.size() - 1; j >= 0; j--) {
                    String pair = entries.get(j);
                    if (pair.startsWith(AppConfig.serverUrl)
                        && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length()))
                            != null) {
                      visibleItems.add(
                          StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                      allItems.add(
                          StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
              } else { // other categories
                isHistoryMode = false;
                isFavouritesMode = false;
                // List positions are shifted by the two fixed rows, so tapping position 5 opens
                // movie group 3.
                MovieGroup g = AppData.m3uMovieGroups.get(i - 2);
                visibleItems.addAll(g.streams);
                allItems.addAll(g.streams);
                // Only a movie group is sorted; favourites and history keep store order, and true
                // also moves the grid selection to the top.
                applySort(true);
              }
              try {
                // currentPosition is not reset here, so the counter keeps whatever position was
                // shown before.
                totalCount = visibleItems.size();
                if (channelsCountView != null)
                  channelsCountView.setText(currentPosition + " / " + totalCount);
              } catch (Exception e) {
                e.printStackTrace();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

    categoryList.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
              // Any selection change in the category list lifts a tap block left by a long press.
              isItemClickBlocked = false;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });

    channelGrid.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int i, long id) {
            try {
              // Taps are dropped while a long-press dialog is in progress, so one gesture does not
              // both open the dialog and start playback.
              if (isItemClickBlocked) {
                return;
              }
              // The grid position indexes visibleItems directly, so it is only right while the
              // grid has been refreshed after the last change to that vector.
              StreamIndex item = visibleItems.get(i);
              if (item != null) {
                playMovie(M3uMoviesMobileActivity.this, item, i);
              } else {
                Toast.makeText(M3uMoviesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT)
                    .show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

    channelGrid.setOnItemLongClickListener(
        new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(
              AdapterView<?> adapter, android.view.View view, int i, long id) {
            // Raised before any dialog exists; if no dialog is shown, for a null item, it stays
            // set until a category selection change clears it.
            isItemClickBlocked = true;
            // The mode is read once at long press, so the dialog acts on the view that was open
            // when it was shown.
            boolean finalIsHistoryMode = isHistoryMode;
            StreamIndex item = visibleItems.get(i);
            if (finalIsHistoryMode) {
              if (item != null) {
                final Dialog dialog = new Dialog(M3uMoviesMobileActivity.this);
                LayoutInflater inflater = M3uMoviesMobileActivity.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.app_history_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before
                dialog.setContentView(dialogView);
                try {
                  dialog
                      .getWindow()
                      .setBackgroundDrawableResource(android.R.color.transparent); // Transparent
                } catch (Exception e) {
                  e.printStackTrace();
                }
                TextView message = (TextView) dialogView.findViewById(R.id.history_text);
                Button yes = (Button) dialogView.findViewById(R.id.dialog_yes);
                Button no = (Button) dialogView.findViewById(R.id.dialog_no);
                // Not cancelable, so the dialog closes only through its buttons, and each button
                // clears the tap block.
                dialog.setCancelable(false);
                message.setText("Do you want to delete  from history?");
                yes.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          Objects.requireNonNull(item);
                          // Removes the same key addToHistory writes, then rebuilds the grid from
                          // the store in the same last-first order as the category tap.
                          historyStore.removeMovie(AppConfig.serverUrl + item.name);
                          visibleItems.clear();
                          allItems.clear();
                          Vector<String> entries = historyStore.getMovies();
                          for (int j = entries.size() - 1; j >= 0; j--) {
                            String pair = entries.get(j);
                            if (pair.startsWith(AppConfig.serverUrl)
                                && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length()))
                                    != null) {
                              visibleItems.add(
                                  StreamIndex.byName.get(
                                      pair.substring(AppConfig.serverUrl.length())));
                              allItems.add(
                                  StreamIndex.byName.get(
                                      pair.substring(AppConfig.serverUrl.length())));
                            }
                          }
                          gridAdapter.notifyDataSetChanged();
                          channelGrid.invalidate();
                          categoryList.clearFocus();
                          try {
                            // After removal the counter shows the first item, for example "1 / 4"
                            // when four history items remain.
                            currentPosition = 1;
                            totalCount = visibleItems.size();
                            if (channelsCountView != null)
                              channelsCountView.setText(currentPosition + " / " + totalCount);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                          isItemClickBlocked = false;
                          if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
                no.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          isItemClickBlocked = false;
                          if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                          }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
                dialog.show();
              }
            } else {
              if (item != null) {
                final Dialog dialog = new Dialog(M3uMoviesMobileActivity.this);
                LayoutInflater inflater = M3uMoviesMobileActivity.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before
                dialog.setContentView(dialogView);
                try {
                  dialog
                      .getWindow()
                      .setBackgroundDrawableResource(android.R.color.transparent); // Transparent
                } catch (Exception e) {
                  e.printStackTrace();
                }
                TextView message = (TextView) dialogView.findViewById(R.id.fav_text);
                Button yes = (Button) dialogView.findViewById(R.id.dialog_okay);
                Button no = (Button) dialogView.findViewById(R.id.dialog_cancel);
                // The keys below are the server URL plus selectedStreamId, the entry name.
                selectedStreamId = item.name;
                boolean finalIsFavouritesMode = isFavouritesMode;
                dialog.setCancelable(false);
                // In the favourites view the only action offered is removal.
                if (finalIsFavouritesMode) {
                  message.setText("Do you want to remove  from Favorite?");
                  yes.setText("Remove");
                  yes.setOnClickListener(
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          // The grid and AppData.favouriteIds are rebuilt from the store after
                          // removal, so the removed stream disappears from both.
                          favouritesStore.removeMovie(AppConfig.serverUrl + selectedStreamId);
                          visibleItems.clear();
                          allItems.clear();
                          AppData.favouriteIds.clear();
                          for (String pair : favouritesStore.getMovies()) {
                            try {
                              if (pair.startsWith(AppConfig.serverUrl)
                                  && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length()))
                                      != null) {
                                visibleItems.add(
                                    StreamIndex.byName.get(
                                        pair.substring(AppConfig.serverUrl.length())));
                                allItems.add(
                                    StreamIndex.byName.get(
                                        pair.substring(AppConfig.serverUrl.length())));
                                Objects.requireNonNull(
                                    StreamIndex.byName.get(
                                        pair.substring(AppConfig.serverUrl.length())));
                                AppData.favouriteIds.add(StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())).name);
                              }
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                          }
                          Log.d(
                              "M3uMoviesMobileActivity",
                              "onClick: " + visibleItems.size());
                          gridAdapter.notifyDataSetChanged();
                          channelGrid.invalidate();
                          categoryList.clearFocus();
                          Toast.makeText(
                                  M3uMoviesMobileActivity.this.getBaseContext(),
                                  "Removed From Favorites.",
                                  Toast.LENGTH_LONG)
                              .show();
                          try {
                            currentPosition = 1;
                            totalCount = visibleItems.size();
                            if (channelsCountView != null)
                              channelsCountView.setText(currentPosition + " / " + totalCount);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                          isItemClickBlocked = false;
                          if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                          }
                        }
                      });
                  no.setOnClickListener(
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          try {
                            isItemClickBlocked = false;
                            if (dialog != null && dialog.isShowing()) {
                              dialog.dismiss();
                            }
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        }
                      });
                } else {
                  // The button label reflects whether the stream is a favourite when the dialog
                  // opens.
                  Vector<String> entries = favouritesStore.getMovies();
                  if (entries.contains(AppConfig.serverUrl + selectedStreamId)) {
                    message.setText("Do you want to remove  from Favourite?");
                    yes.setText("Remove");
                  } else {
                    message.setText("Do you want to add  to Favourite?");
                    yes.setText("Add");
                  }

                  yes.setOnClickListener(
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          // The store is checked again on click and the entry toggled: a missing
                          // key is added with an "Added" toast, and a present one is removed with
                          // a "Removed" toast.
                          Vector<String> entries = favouritesStore.getMovies();
                          if (entries.contains(AppConfig.serverUrl + selectedStreamId)) {
                            favouritesStore.removeMovie(AppConfig.serverUrl + selectedStreamId);
                            Toast.makeText(
                                    M3uMoviesMobileActivity.this.getBaseContext(),
                                    "Removed From Favorites.",
                                    Toast.LENGTH_LONG)
                                .show();
                          } else {
                            favouritesStore.addMovie(AppConfig.serverUrl + selectedStreamId);
                            Toast.makeText(
                                    M3uMoviesMobileActivity.this.getBaseContext(),
                                    "Added To Favorites.",
                                    Toast.LENGTH_LONG)
                                .show();
                          }
                          // Only the favourite ids and the grid drawing are refreshed;
                          // visibleItems is unchanged because this view is not the favourites
                          // list.
                          refreshFavouriteIds("yes");
                          isItemClickBlocked = false;
                          if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                          }
                        }
                      });
                  no.setOnClickListener(
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          try {
                            isItemClickBlocked = false;
                            if (dialog != null && dialog.isShowing()) {
                              dialog.dismiss();
                            }
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        }
                      });
                }
                dialog.show();
              }
            }
            // Returning false reports the long press as not handled to the grid.
            return false;
          }
        });
    // Selection changes in the grid, for example from key focus moves, trigger no action.
    channelGrid.setOnItemSelectedListener(new NoOpItemSelectedListener());

    gridAdapter =
        new ItemGridAdapter(this, R.layout.category_text_item96, visibleItems);
        gridAdapter.notifyDataSetChanged();
    channelGrid.setAdapter(this.gridAdapter);


    Button sortBtn = findViewById(R.id.sort_btn);
    sortBtn.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                try {
                  // Opens a sort dialog whose three boxes map to the default, ascending and
                  // descending sort values.
                  final Dialog dialog = new Dialog(M3uMoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
                  WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                  wmlp.windowAnimations = R.style.DialogAnimation;
                  try {
                    dialog
                            .getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent); // Transparent
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
                  CheckBox checkBox2 = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
                  CheckBox checkBox3 = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
                  SharedPreferences prefs =
                          M3uMoviesMobileActivity.this.getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                  // This is the same preference file and key that applySort reads; the values for
                  // latest and rating match no box, so none is checked.
                  String name = prefs.getString("stb_sort_Pref_name", "stb_sort_default");
                  Log.d("M3uMoviesMobileActivity", "=>: " + name);
                  if (name.equals("stb_sort_default")) {
                    checkBox1.setChecked(true);
                  } else if (name.equals("stb_sort_latest")) {
                  } else if (name.equals("stb_sort_rating")) {
                  } else if (name.equals("stb_sort_ascending")) {
                    checkBox2.setChecked(true);
                  } else if (name.equals("stb_sort_descending")) {
                    checkBox3.setChecked(true);
                  }
                  checkBox1.setOnClickListener(
                          new SortChoiceListener(
                                  M3uMoviesMobileActivity.this, "stb_sort_Pref", "stb_sort_default", () -> applySort(true), checkBox2, checkBox3));
                  checkBox2.setOnClickListener(
                          new SortChoiceListener(
                                  M3uMoviesMobileActivity.this, "stb_sort_Pref", "stb_sort_ascending", () -> applySort(true), checkBox1, checkBox3));
                  checkBox3.setOnClickListener(
                          new SortChoiceListener(
                                  M3uMoviesMobileActivity.this, "stb_sort_Pref", "stb_sort_descending", () -> applySort(true),
                                  checkBox1,
                                  checkBox2));
                  // Unlike the favourite and history dialogs, this one can be dismissed with back
                  // or an outside tap.
                  dialog.setCancelable(true);
                  dialog.show();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });

    searchField = findViewById(R.id.search_et);
    searchButton = findViewById(R.id.movie_drama_search_button);
    LinearLayout searchDialog = findViewById(R.id.search_dialog);
    searchButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            // A blank field only shows a toast; the grid is left unchanged.
            if (searchField != null && StringUtils.isBlank(searchField)) {
              Toast.makeText(
                      M3uMoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT)
                  .show();
            } else {
              // The query is trimmed and a result of zero length returns without a message.
              String query = searchField.getText().toString().trim();
              if (query.length() == 0) return;
              visibleItems.clear();
              // Matching is a case-insensitive substring test on the name against the whole
              // category, so each search starts afresh; for example "man" keeps "Batman" and drops
              // "Alien".
              for (StreamIndex item : allItems) {
                Objects.requireNonNull(item);
                if (item.name.toLowerCase().contains(query.toLowerCase())) {
                  visibleItems.add(item);
                }
              }
              gridAdapter.notifyDataSetChanged();
              try {
                // A search always resets the counter to the first match, for example "1 / 3" for
                // three hits.
                currentPosition = 1;
                totalCount = visibleItems.size();
                if (channelsCountView != null)
                  channelsCountView.setText(currentPosition + " / " + totalCount);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        });
  }

  /**
   * Static, taking the activity explicitly; the grid's click listener calls it with the tapped
   * item and its grid position.
   */
  public static void playMovie(M3uMoviesMobileActivity prev, StreamIndex item, int position) {
    try {
      // A history failure is logged and does not stop playback.
      prev.addToHistory(item);
    } catch (Exception e) {
      e.printStackTrace();
    }

    SharedPreferences prefs = prev.getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
    // Player choice comes from the "appplayer" preference: "vodijkplayer" picks the Ijk player,
    // "vodexoplayer" (the default when unset) picks Exo, and any other value picks the VLC
    // activity.
    String str = prefs.getString("appplayer", "vodexoplayer");

    Intent intent;

    if (str.equals("vodijkplayer")) {
      intent = new Intent(prev, IjkMoviesMobilePlayerActivity.class);
    } else if (str.equals("vodexoplayer")) {
      intent = new Intent(prev, ExoMoviesMobilePlayerActivity.class);
    } else {
      intent = new Intent(prev, VlcMoviesMobileActivity.class);
    }

    // Only the URL, the grid position, the category index, the "vod" marker and the focus mode
    // carry data; the other extras are passed as empty strings.
    intent.putExtra("url", item.url);

    intent.putExtra("name", "");

    intent.putExtra("description", "");

    intent.putExtra("orgName", "");

    intent.putExtra("logo", "");

    intent.putExtra("vodOrSeries", "vod");

    intent.putExtra("mIndex", position);

    intent.putExtra("catIndex", prev.categoryIndex);

    intent.putExtra("sFocus", "natural");

    intent.putExtra("streamId", "");

    intent.putExtra("mGenre", "");

    intent.putExtra("mYear", "");

    // Started with request code 99, which onActivityResult does not act on, so returning from the
    // player does not rebuild the grid.
    prev.startActivityForResult(intent, 99);
  }

  @Override
  public void attachBaseContext(Context newBase) {
    // Wraps the base context with the saved language so the activity's resources resolve in that
    // locale.
    super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
  }

  /**
   * Redraws the clock and reposts itself every 20 seconds on the handler of the thread that runs
   * it, which is the main thread since onCreate posts it first.
   */
  public Runnable clockUpdater =
      new Runnable() {
        @Override
        public void run() {
          try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            if (dateTimeView != null) {
              dateTimeView.setText(df1.format(cal.getTime()) + " | " + df2.format(cal.getTime()));
            }
            // The repost sits inside the try, so an exception before it ends the loop; after
            // onDestroy one more run may still happen, but it does not repost.
            if (!isDestroyed) new Handler().postDelayed(this, 20000);
          } catch (Exception e) {
            Log.d("Tomas", "Exception in setTime");
          }
        }
      };

  @Override
  public void onDestroy() {
    // Set before the super call so a pending clock run stops rescheduling.
    isDestroyed = true;
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity; the event is still passed to the super implementation.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Records a stream under the server URL plus name key, skipping keys already present so the
   * history holds each stream once.
   */
  public void addToHistory(StreamIndex item) {
    try {
      if (historyStore != null) {
        Vector<String> entries = historyStore.getMovies();
        if (!entries.contains(AppConfig.serverUrl + item.name)) {
          historyStore.addMovie(AppConfig.serverUrl + item.name);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sorts visibleItems only, by the saved sort preference; true also refreshes the grid and moves
   * its selection to the top, so it must only be passed once gridAdapter exists.
   */
  public void applySort(boolean refresh) {
    try {
      SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
      String mode = prefs.getString("stb_sort_Pref_name", "stb_sort_default");

      // The default, latest and rating values leave the current order unchanged.
      if (mode.equals("stb_sort_default")) {
        // do nothing
      } else if (mode.equals("stb_sort_latest")) {
      } else if (mode.equals("stb_sort_rating")) {
      } else if (mode.equals("stb_sort_ascending")) {
        Collections.sort(visibleItems, new AscendingComparator());
      } else if (mode.equals("stb_sort_descending")) {
        Collections.sort(visibleItems, new DescendingComparator());
      }

      if (refresh) {
        gridAdapter.notifyDataSetChanged();
        channelGrid.invalidate();
        channelGrid.setSelection(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds AppData.favouriteIds from the favourites store, keeping only entries for the current
   * server that resolve to a known stream; when the argument equals "yes" in any letter case it
   * also refreshes the grid, so "no" is the value to use before gridAdapter exists.
   */
  public void refreshFavouriteIds(String s) {
    try {
      // sync favouriteIds
      if (favouritesStore != null) {
        AppData.favouriteIds.clear();
        for (String pair : favouritesStore.getMovies()) {
          try {
            if (pair.startsWith(AppConfig.serverUrl)
                && StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())) != null) {
              Objects.requireNonNull(
                  StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())));
              AppData.favouriteIds.add(StreamIndex.byName.get(pair.substring(AppConfig.serverUrl.length())).name);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // update listing
      if (s.equalsIgnoreCase("yes")) {
        Log.d(
            "M3uMoviesMobileActivity",
            "updateFavouriteChIdsList: called... " + AppData.favouriteIds.size());
        gridAdapter.notifyDataSetChanged();
        channelGrid.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Name of the stream last long-pressed outside the history view; the favourite dialog buttons
   * build their store key from it.
   */
  public String selectedStreamId = "";
}
