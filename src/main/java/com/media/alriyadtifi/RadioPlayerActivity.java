/*
 * Plays live radio streams. On creation it measures the screen, picks a layout, loads a background
 * image, and queues a Volley request for the live stream list using the username and password in
 * AppConfig. Clicking a grid cell looks up the station at that position in channels and passes it
 * to playChannel, which replaces the single IjkMediaPlayer held in mediaPlayer with a new one
 * pointed at that station. progressUpdater reads the player's position once a second into
 * durationView until onDestroy sets the static playbackStopped flag. onPause and onStop both stop
 * and release the player, so playback ends once the activity leaves the foreground.
 */
package com.media.alriyadtifi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.bumptech.glide.request.transition.Transition;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

import app.model.RadioStation;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.EmptyCompletionListener;
import app.ui.PlayerErrorListener;
import app.ui.PreparedListener;
import app.ui.RadioResponseListener;
import app.ui.RadioRequest;
import app.ui.VolleyErrorLogger;

import app.util.ProgressCalculator;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import com.bumptech.glide.request.target.CustomTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RadioPlayerActivity extends Activity {
    /**
     * Null whenever no stream is loaded: playChannel, onPause and onStop each stop, release and
     * null it, so every reader checks for null first.
     */
    public IjkMediaPlayer mediaPlayer;
    public HashMap<String, String> requestParams;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public boolean isTablet;
    Vector<RadioStation> items = new Vector<>();

    public TextView durationView;
    public TextView currentChannelView;
    /**
     * Indexed by grid position in the click handler and emptied at the start of each onCreate.
     */
    public Vector<RadioStation> channels = new Vector<>();

    /**
     * Static, so the snapped sizes from the most recent onCreate can be read without an instance.
     */
    public static int screenHeight;
    public static int screenWidth;

    public GridView channelList;

    /**
     * Shared by every instance: onCreate clears it, onDestroy sets it, and progressUpdater reads
     * it to decide whether to post itself again.
     */
    public static boolean playbackStopped;
    public Handler handler = new Handler();
    public ProgressCalculator timeFormatter;
    public RelativeLayout topLayout;


    /**
     * First posted 500 ms after onCreate, then reposted every 1000 ms while playbackStopped is
     * false. With no player it skips the text update but keeps ticking, so the display resumes
     * once playChannel creates a player.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    long position = mediaPlayer.getCurrentPosition();
                    durationView.setText(timeFormatter.formatTime(position));
                }
                if (!playbackStopped) {
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception par1) {

                // An exception thrown before the repost is only logged, and the loop then stops
                // until something posts progressUpdater again.
                par1.printStackTrace();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("RadioPlayerActivity", "metrics density: "+displayMetrics.density);

        WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenHeight = systemService.getDefaultDisplay().getHeight();
        Log.d("RadioPlayerActivity", "Height: "+screenHeight);

        // Snaps heights near common panel sizes: 1200 becomes 1080 and 700 becomes 720. The ranges
        // are open, so exactly 1000 or 1400 stays as read.
        if (screenHeight>1000 && screenHeight<1400 ) {
            screenHeight = 1080;
        } else if (screenHeight>650 && screenHeight<800) {
            screenHeight = 720;
        }

        screenWidth = systemService.getDefaultDisplay().getWidth();
        Log.d("RadioPlayerActivity", "Width: "+screenWidth);

        // Snaps width the same way: 1900 becomes 1920 and 1300 becomes 1280, while exactly 1850
        // stays 1850.
        if (screenWidth>1850 && screenWidth<2000 ) {
            screenWidth = 1920;
        } else if (screenWidth>1200 && screenWidth<1350) {
            screenWidth = 1280;
        }

        Log.d("RadioPlayerActivity", "onCreate: "+ displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        // Read from a boolean resource, so the value follows the device's resource qualifiers. It
        // picks the layout below and decides whether the system bars are hidden again.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Load DisplayMetrics
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("RadioPlayerActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        SharedPreferences preferences = getSharedPreferences("MainScreenPreferences", MODE_PRIVATE);
        preferences.getString("stbmainscreen", "stbmainscreenitalic");

        // TV devices and non-tablets share the standard layout; only a tablet that HomeActivity
        // does not report as a TV gets the box layout.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) || !isTablet) {
            setContentView(R.layout.activity_radio_player);
        } else {

            setContentView(R.layout.activity_radio_player_box);

        }


        try {

            topLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
            // The image loads asynchronously. topLayout shows the plain settings colour while
            // loading and on failure, and keeps its current background when the load is cleared.
            Glide.with(RadioPlayerActivity.this)
                    .load(R.drawable.def_background111).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> t)
                        {
                            topLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                    });
        } catch (Exception e) {

            // Reached only if starting the Glide load throws; it falls back to the same plain
            // colour.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Enable full screen mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        // Hide the action bar
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        // Only tablets get the extra system UI hiding, both here and in the visibility listener
        // below.
        if (isTablet) {
            HomeActivity.hideSystemUi(RadioPlayerActivity.this);
        }

        // Initialize components
        channelList = findViewById(R.id.chan_list);
        durationView = findViewById(R.id.duration);
        currentChannelView = findViewById(R.id.current_radio_channel);
        timeFormatter = new ProgressCalculator();



        // Start the progress updater
        handler.postDelayed(progressUpdater, 500);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // When channels is null or empty the click does nothing, instead of throwing
                    // on get.
                    if (RadioPlayerActivity.this.channels == null || RadioPlayerActivity.this.channels.isEmpty()) {
                        return;
                    }

                    // The grid position indexes channels directly, so the grid must list stations
                    // in the same order as channels. An out-of-range position throws and is only
                    // logged.
                    RadioStation currentStream = RadioPlayerActivity.this.channels.get(position);

                    if (currentStream != null) {
                        RadioPlayerActivity.playChannel(RadioPlayerActivity.this, currentStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Selection changes are ignored; only clicks start playback.
        channelList.setOnItemSelectedListener(new NoOpItemSelectedListener());

        // Start Radio API request
        channels.clear();
        // Cleared right after creation, so the map holds only the username, password and
        // get_live_streams action put below.
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_live_streams");

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Targets the player API path on AppConfig.serverUrl. The response goes to
        // RadioResponseListener, which is given this activity, and failures go to
        // VolleyErrorLogger.
        Request requestRadio = new RadioRequest(this, AppConfig.serverUrl + AppConfig.playerApiPath,
                new RadioResponseListener(this ),
                new VolleyErrorLogger());
        // Each attempt times out after 10000 ms, with one retry at Volley's default backoff
        // multiplier. With caching off, every onCreate fetches the list again.
        requestRadio.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestRadio.setShouldCache(false);
        requestQueue.add(requestRadio);
        // Reset here so progressUpdater keeps reposting even after an earlier instance's onDestroy
        // set the shared flag.
        playbackStopped = false;

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Fires when either the hide-navigation or the fullscreen flag is cleared,
                        // meaning system bars have reappeared. After 2000 ms they are hidden
                        // again, on tablets only.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (isTablet) {

                                        HomeActivity.hideSystemUi(RadioPlayerActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }


    /**
     * Static, so the activity is passed in. It stops and releases any current player first, so
     * each activity holds at most one IjkMediaPlayer at a time.
     */
    public static void playChannel(RadioPlayerActivity radioPlayerActivity, RadioStation currentStream) {
        try {

            if (radioPlayerActivity.mediaPlayer != null) {
                radioPlayerActivity.mediaPlayer.stop();
                radioPlayerActivity.mediaPlayer.release();
                radioPlayerActivity.mediaPlayer = null;
            }

            // Joins server URL, username, password and the station's streamId with slashes; for
            // streamId 42 the URL ends in /42.
            String streamUrl = AppConfig.serverUrl + "/" + AppConfig.username + "/" + AppConfig.password + "/" + currentStream.streamId;

            radioPlayerActivity.mediaPlayer = new IjkMediaPlayer();

            radioPlayerActivity.mediaPlayer.setDataSource(radioPlayerActivity, Uri.parse(streamUrl));
            radioPlayerActivity.mediaPlayer.prepareAsync();
            radioPlayerActivity.mediaPlayer.start();

            radioPlayerActivity.currentChannelView.setText(currentStream.name);


            // The prepared, completion and error listeners are attached after start;
            // PlayerErrorListener receives the activity.
            radioPlayerActivity.mediaPlayer.setOnPreparedListener(new app.ui.PreparedListener());

            radioPlayerActivity.mediaPlayer.setOnCompletionListener(new app.ui.EmptyCompletionListener());

            radioPlayerActivity.mediaPlayer.setOnErrorListener(new PlayerErrorListener(radioPlayerActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ArrayList<RadioStation> cachedItems = new ArrayList<>();

    @Override
    public final void onDestroy() {
        // The flag stops any further reposting, and removeCallbacks drops the tick already queued,
        // so no update runs after destruction.
        playbackStopped = true;
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Stops and releases on every pause, and nothing in this class restarts playback on
            // resume; a new click must call playChannel.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (Exception par1) {

        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Repeats the release done in onPause. After a pause mediaPlayer is already null, so
            // this does nothing, and any exception is swallowed without logging.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } catch (Exception par1) {
        }
    }
}
