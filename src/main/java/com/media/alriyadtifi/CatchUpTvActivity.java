/*
 * Catch-up screen with a category list and a channel grid, both built from AppData. Moving the
 * selection through categories shows sample_img and schedules updateRunnable. That runnable waits
 * until 500 ms pass with no further selection, then refills the channels. Clicking a category
 * refills them at once. Clicking a channel opens EpgListingsActivity with the stream id, the icon
 * and the archive length in hours. The channels vector is shared by ChannelAdapter and every
 * handler, so it is only changed in place and then followed by notifyDataSetChanged. Key listeners
 * move focus between the list and the grid.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Vector;

import com.bumptech.glide.request.transition.Transition;
import app.adapters.CategoryAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelAdapter;
import app.model.LiveStream;
import app.ui.AppData;
import app.ui.LocaleHelper;
import com.bumptech.glide.Glide;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.request.target.CustomTarget;

public class CatchUpTvActivity extends AppCompatActivity {
    /**
     * The one list held by ChannelAdapter; handlers clear and refill it in place, so the adapter
     * always sees the current contents.
     */
    public Vector<LiveStream> channels = new Vector();
    public ListView cat_list;
    public GridView chan_list;
    public ImageView sample_img;
    public ChannelAdapter channelAdapter;

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public RelativeLayout mainLayout;

    public UiModeManager uiModeManager;
    
    /**
     * Makes onItemSelected skip its first callback, such as one fired while the list is first
     * populated, so opening the screen does not schedule a reload.
     */
    public boolean initialSelectionDone;
    /**
     * Index in the category list: 0 means all channels, and any other value picks the same index
     * in AppData.archiveCategoryIds.
     */
    public int selectedCategory;
    /**
     * Uptime in ms of the latest category selection; updateRunnable measures the quiet period from
     * it.
     */
    public long lastScrollTime;
    /**
     * Set false when a reload is scheduled and true once it runs; while false, updateRunnable
     * keeps posting itself again.
     */
    public boolean channelsLoaded;

    /**
     * Debounces category selection. Example: selections at t=0, 80 and 300 ms. The run at 100 sees
     * only 20 ms since the last selection and reposts every 100 ms. The first run that sees more
     * than 500 ms is at about t=900 (600 ms quiet), and it loads the category chosen at 300.
     */
    public Runnable updateRunnable = new Runnable() {
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastScrollTime > 500) {
                    // Only load channels if we're not scrolling
                    channelsLoaded = true;
                    // Hiding the placeholder means the next selection schedules a new reload
                    // instead of only updating the timestamp.
                    sample_img.setVisibility(View.GONE);
                    try {
                        channels.clear();
                        // Category position 0 means all channels; any other position is looked up
                        // in AppData.archiveCategoryIds by the same index, so that list must line up
                        // with the category adapter.
                        if (selectedCategory == 0) {
                            channels.addAll(AppData.liveStreams);
                            channelAdapter.notifyDataSetChanged();
                            chan_list.setAdapter(channelAdapter);
                        } else {
                            // A stream whose categoryId is null makes equals throw. The catch then
                            // leaves only the channels matched before it, without notifying the
                            // adapter.
                            String categoryId = AppData.archiveCategoryIds.get(selectedCategory);
                            for (LiveStream liveStream : AppData.liveStreams) {
                                if (liveStream.categoryId.equals(categoryId)) {
                                    channels.add(liveStream);
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chan_list.setAdapter(channelAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!channelsLoaded) {
                    // If we're still scrolling, post another delayed update
                    new Handler().postDelayed(updateRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("CatchUpTvActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        // TV gets activity_catch_up_and_tv, a tablet gets activity_catch_up_tv, and anything else
        // gets activity_catch_up_mobile.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)?R.layout.activity_catch_up_and_tv:(isTablet?R.layout.activity_catch_up_tv:R.layout.activity_catch_up_mobile));
        // Tablets go fullscreen, hide the action bar and the system UI; other devices go
        // fullscreen and keep the screen on.
        if (isTablet) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(8);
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
                mainLayout = findViewById(R.id.main_relative_layout);
                // Same background handling as the app grid: the solid color shows until the Glide
                // drawable is ready, and also on failure.
                Glide.with(this).load(R.drawable.def_background111).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        mainLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        mainLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mainLayout.setBackground((Drawable) resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                mainLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                e.printStackTrace();
            }

        // Preloaded with all streams before the adapters exist, matching category 0, the default
        // selection.
        channels.clear();
        channels.addAll(AppData.liveStreams);

        cat_list = (ListView) findViewById(R.id.cat_list);
        chan_list = (GridView) findViewById(R.id.chan_list);
        sample_img = (ImageView) findViewById(R.id.sample_img);
        
        initialSelectionDone = false;

        // Six columns on TV and tablets, five on other devices.
        chan_list.setNumColumns(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)?6:(isTablet ? 6 : 5));

        cat_list.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // D-pad right on the categories selects the first channel and focuses the grid.
            // Returning false lets the list handle the key as well.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    Log.d("CatchUpTvActivity", "onKey: calls");
                    chan_list.setSelection(0);
                    chan_list.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });
        
        chan_list.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (chan_list != null) {
                        int position = chan_list.getSelectedItemPosition();
                        // Example for a six-wide grid: position 12 gives column 0, so focus moves
                        // to the categories, while 13 gives 1 and stays. With nothing selected the
                        // position is -1, so -1 % 6 is -1 and focus does not move.
                        int column = position % 6; // number of columns
                        Log.d("CatchUpTvActivity", "onKey: "+column);
                        if (column == 0) {
                            // first column, move to categories
                            cat_list.requestFocus();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

        cat_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Log.d("CatchUpTvActivity", "onItemSelected: catList called...");

                if (initialSelectionDone) {
                    selectedCategory = position;
                    // A visible placeholder means a reload is already pending, so only the
                    // timestamp moves forward and the pending runnable keeps waiting.
                    if (sample_img.getVisibility() == View.VISIBLE) {
                        // Still scrolling, just update the scroll time
                        lastScrollTime = SystemClock.uptimeMillis();
                    } else {
                        // Not scrolling, post delayed update
                        channelsLoaded = false;
                        // Schedules the first check and marks a reload as pending by showing the
                        // placeholder.
                        new Handler().postDelayed(updateRunnable, 100);
                        lastScrollTime = SystemClock.uptimeMillis();
                        sample_img.setVisibility(View.VISIBLE);
                    }
                }
                initialSelectionDone = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    });

        // Category click: show the channels of that category
        cat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // A click reloads at once. It does not hide sample_img or cancel a pending
                // runnable, so a pending run may reload the same category again later.
                channels.clear();
                selectedCategory = position;
                if (position == 0) {
                    channels.addAll(AppData.liveStreams);
                    channelAdapter.notifyDataSetChanged();
                    chan_list.setAdapter(channelAdapter);
                } else {
                    String categoryId = AppData.archiveCategoryIds.get(selectedCategory);
                    for (LiveStream liveStream : AppData.liveStreams) {
                        if (liveStream.categoryId.equals(categoryId)) {
                            channels.add(liveStream);
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                    chan_list.setAdapter(channelAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
);

        // Channel click: open the EPG listings of that channel
        chan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                LiveStream channel = channels.get(position);
                // archiveDuration is whole days as text, for example "7" gives 168 hours. A null
                // or non-numeric value throws, the catch swallows it, and no screen opens.
                int archiveDuration = Integer.parseInt(channel.archiveDuration) * 24; // Convert days to hours
                Intent intent = new Intent(CatchUpTvActivity.this, EpgListingsActivity.class);
                intent.putExtra("chid", channel.streamId);
                intent.putExtra("logo", channel.icon);
                intent.putExtra("duration", archiveDuration);
                CatchUpTvActivity.this.startActivityForResult(intent, 12219);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

        // TV uses CategoryTvAdapter with 0, a tablet uses CategoryTvAdapter with 2, and other
        // devices use CategoryAdapter. The channel adapter picks its item layout by the same
        // three-way test. channelAdapter stays null until this point.
        try {
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                cat_list.setAdapter(new CategoryTvAdapter(this, AppData.archiveCategoryNames(),0));
            } else if (isTablet){
                cat_list.setAdapter(new CategoryTvAdapter(this, AppData.archiveCategoryNames(),2));
            } else {
                cat_list.setAdapter(new CategoryAdapter(this, AppData.archiveCategoryNames(),0));
            }
            channelAdapter = (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new ChannelAdapter(this, R.layout.text_catchup_tv, channels) : (isTablet ?
                    new ChannelAdapter(this, R.layout.text_catchup_item, channels) : new ChannelAdapter(this, R.layout.text_catchup_mobile, channels)));
            chan_list.setAdapter(channelAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before any resources are read.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so keys behave as in AppCompatActivity.
        return super.onKeyDown(keyCode, event);
    }
}
