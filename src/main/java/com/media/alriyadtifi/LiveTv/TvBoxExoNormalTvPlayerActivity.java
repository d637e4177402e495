/*
 * Full-screen live TV player: it lists saved categories and their channels from local databases,
 * plays the chosen channel with ExoPlayer, and shows overlays that hide themselves on timers.
 * onCreate builds the lists in setupLists, then restores the last category and channel from
 * PlaybackStore or falls back to loadDefaultChannel. playChannel saves that state, records history
 * and starts a StreamLoader thread, which may resolve one redirect before it builds the media
 * source on the UI thread. Each overlay timer pairs a shown-at uptime stamp and a hidden flag with
 * a Runnable that reposts itself. Stalls and errors schedule retryPlayer on handler2, limited by
 * errorCount and playbackRetryActive.
 */
package com.media.alriyadtifi.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.BaseGridView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.Rearrange.RearrangeLiveTvCat;
import com.media.alriyadtifi.Rearrange.RearrangeLiveTvChannels;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;

import app.adapters.ChannelListAdapter2;
import app.adapters.LiveTvCategoryAdapter;
import app.adapters.ShortEpgListAdapter;
import app.adapters.ShortEpgTvAdapter;

import app.model.CategoryPositionComparator;
import com.media.alriyadtifi.AllowAllHostnameVerifier;

import app.livetv.db.CategoryDatabase;
import app.livetv.db.CategoryStore;
import app.livetv.db.ChannelDatabase;
import app.livetv.db.PlaybackStore;

import app.model.Channel;
import app.model.LiveCategory;
import app.model.LocalEpgProgram;

import app.model.ChannelPositionComparator;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;
import app.ui.TrackItem;
import app.ui.ErrorPrintListener;
import app.ui.ShortEpgListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.ui.ItemClickSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;

import okhttp3.OkHttpClient;

public class TvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    private static final String TAG = "TvBoxExoNormalTvPl";

    /**
     * Static, so shared by every instance; onCreate snaps it to 720 or 1080 when the display
     * height is near those values.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Set once in the static initializer to yyyy-MM-dd and HH:mm.
     */
    public static String dateFormatPattern;
    public static String timeFormatPattern;

    /**
     * Uptime in ms when the channel info overlay was last shown or refreshed; ChannelInfoHider
     * hides the overlay 5 s after it.
     */
    public long channelInfoShownAt;
    public ImageView playingSampleImage;
    /**
     * Uptime when playingSampleImage was last shown; sampleHider hides the image once 700 ms have
     * passed since then.
     */
    public long sampleImageShownAt;
    public boolean sampleImageHidden;
    /**
     * Checked by StreamLoader before preparing: onPause sets it false, so a load that finishes
     * while paused builds its source but does not play it.
     */
    public boolean isResumed;
    public RearrangeLiveTvCat catList;
    public SimpleExoPlayer player;
    public LiveTvCategoryAdapter catAdapter;
    public SurfaceView surfaceView;
    /**
     * Name that CategoryLoader and SaveSortOrderTask pass to AppData.findSavedLiveCategory;
     * setupLists resets it to an empty string.
     */
    public String savedCategoryType;
    public DefaultTrackSelector trackSelector;
    public RearrangeLiveTvChannels channelList;
    /**
     * The three track lists are rebuilt from scratch on each first rendered frame.
     */
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> textTracks;
    public ArrayList<TrackItem> videoTracks;
    public ChannelListAdapter2 channelAdapter;
    public Button searchButton;
    /**
     * Unsorted channels of the last table read by loadChannels; filter always searches this full
     * list, and loadDefaultChannel plays its first entry.
     */
    public Vector<Channel> allChannels;
    public Button favouriteButton;
    public CategoryDatabase catStore;
    public ChannelDatabase database;
    public ListView shortEpgList;
    public RequestQueue requestQueue;
    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelNameView;
    public View channelInfoLayout;
    public SeekBar progressSeekBar;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardText;
    /**
     * Seek counters shown in the forward/backward layout; forwardHider sets both back to zero when
     * it hides that layout.
     */
    public int seekForwardCount;
    public int seekBackwardCount;
    public boolean forwardLayoutHidden;
    public TextView categoryText;
    public RelativeLayout videoViewLayout;
    /**
     * Channel last passed to playChannel; retryPlayer, onRestart, onActivityResult and the
     * favourite button all act on it.
     */
    public Channel currentChannel;
    /**
     * Copied from AppConfig in onCreate and placed as path segments in each stream URL.
     */
    public String streamUser;
    public String streamPass;
    public String resolutionText;
    public TextView resolutionView;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImage;
    /**
     * Read by CategoryLoader, which loads only when more than 500 ms of uptime have passed since
     * this value.
     */
    public long lastLoadTime;
    public PlaybackStore savedState;
    /**
     * Set when CategoryLoader actually loads; it stops that loader's 100 ms polling.
     */
    public boolean loadStarted;
    /**
     * Holds the category id ("0" for favourites); currentCategoryType holds the display name that
     * playChannel checks before saving.
     */
    public String currentCategoryName;
    public String currentCategoryType;
    public RelativeLayout catChanLayout;
    /**
     * Cleared between a DPAD_CENTER down and up seen by a list's unhandled-key listener, so
     * onKeyDown does not toggle the panel on that press.
     */
    public boolean okKeyReady;
    /**
     * Uptime of the last show or refresh of the category/channel panel; categoryHider hides the
     * panel 11 s after it.
     */
    public long categoryLayoutShownAt;
    public boolean categoryLayoutHidden;
    public UiModeManager uiModeManager;
    public LinearLayout rearrangeInfoLayout;
    /**
     * "yes" makes StreamLoader resolve one HTTP redirect before the URL reaches the player.
     */
    public String drillOption;
    public ImageView epgSampleImage;
    /**
     * "yes" enables short EPG requests and the EPG and sample image overlays.
     */
    public String epgOption;
    public long epgShownAt;
    /**
     * Consecutive playback errors since the last ready state or first frame; onPlayerError gives
     * up after the second retry.
     */
    public int errorCount;
    public boolean epgHidden;
    /**
     * Gates retryPlayer: onPlayerError clears it after its retries, and channel up/down keys set
     * it again.
     */
    public boolean playbackRetryActive;
    /**
     * Cleared for 400 ms by blockDpadBriefly; while it is false the category list consumes DPAD up
     * and down.
     */
    public boolean dpadEnabled = false;
    /**
     * Delay before a stalled or ended stream is restarted through retryPlayer.
     */
    public int retryDelayMs = 5000; // ms

    /**
     * Hides epgSampleImage once more than 700 ms have passed since epgShownAt, polling every 100
     * ms until then; a refreshed stamp pushes the hide back.
     */
    public Runnable epgHider = new Runnable() {
        @Override
        public void run() {
            try {
                final long now = SystemClock.uptimeMillis();
                if (now - epgShownAt > 700) {
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (channelList != null) {
                            // The get is guarded: the list must be non-empty and have a selection
                            // of zero or more.
                            if (displayedChannels != null && !displayedChannels.isEmpty() && channelList.getSelectedPosition() >= 0) {
                                Channel channel = displayedChannels.get(channelList.getSelectedPosition());
                                if (channel != null) {
                                    String cu = AppConfig.serverUrl;
                                    String cp = AppConfig.playerApiPath;
                                    String cuser = AppConfig.username;
                                    String cpass = AppConfig.password;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!epgHidden) {
                        new Handler().postDelayed(epgHider, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same polling pattern for playingSampleImage: it hides 700 ms after sampleImageShownAt and
     * stops polling once sampleImageHidden is true.
     */
    public Runnable sampleHider = new Runnable() {
        @Override
        public void run() {
            try {
                final long now = SystemClock.uptimeMillis();
                if (now - sampleImageShownAt > 700) {
                    sampleImageHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else {
                    if (!sampleImageHidden) {
                        new Handler().postDelayed(sampleHider, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Category names for the current base URL, with that prefix removed, read from the "catptable"
     * store; categories named here go to savedCats instead of the visible list.
     */
    public Vector<String> savedCatNames = new Vector<>();
    /**
     * Categories held out of AppData.savedLiveCategories; SaveCategoriesTask writes them back
     * after the visible ones so they stay in the store.
     */
    public Vector<LiveCategory> savedCats = new Vector<>();
    /**
     * Rows shown in channelList and indexed by currentChannelIndex; adapters wrap this same
     * Vector, so methods clear and refill it in place and then notify the adapter.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    /**
     * Used only for retryPlayer, so removeCallbacks on it cancels exactly the pending retries.
     */
    public Handler handler2 = new Handler();
    /**
     * The most recent loader; a loader whose UI step finds another one here drops its result, so
     * only the last channel chosen is prepared.
     */
    private StreamLoader activeLoader;

    /**
     * Replays currentChannel unless onPlayerError has given up; each replay goes through
     * playChannel and so creates a new StreamLoader.
     */
    public Runnable retryPlayer = new Runnable() {
        public void run() {
            if (!playbackRetryActive) {
                return;
            }
            playChannel(currentChannel);
        }
    };

    /**
     * -1 until a channel is chosen; DPAD up and down step it through displayedChannels.
     */
    public int currentChannelIndex = -1;
    public boolean favouriteMode = false;
    public CategoryLoader categoryLoader = new CategoryLoader(this);
    /**
     * True for 3 s after the first back press; a second back press in that window finishes the
     * activity.
     */
    public Boolean backPressedOnce = false;

    /**
     * Hides the panel once 11 s have passed since categoryLayoutShownAt, checking every 300 ms;
     * showCategoryLayout refreshes that stamp on each unhandled list key.
     */
    public Runnable categoryHider = new Runnable() {
        @Override
        public void run() {
            try {
                final long now = SystemClock.uptimeMillis();
                if (now - categoryLayoutShownAt > 11000) {
                    categoryLayoutHidden = true;
                    try {
                        catChanLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!categoryLayoutHidden) {
                        new Handler().postDelayed(categoryHider, 300);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public boolean channelInfoHidden = false;
    public ChannelInfoHider channelInfoHiderTask = new ChannelInfoHider(this);

    /**
     * Resets both seek counters, hides the forward/backward layout and brings up the channel info
     * overlay in its place.
     */
    public Runnable forwardHider = new Runnable() {
        @Override
        public void run() {
            try {
                final long now = SystemClock.uptimeMillis();
                if (now - 0 > 1000) {
                    forwardLayoutHidden = true;
                    if (secForwardText != null) {
                        seekForwardCount = 0;
                        seekBackwardCount = 0;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        showChannelInfo(TvBoxExoNormalTvPlayerActivity.this);
                    }
                } else {
                    if (!forwardLayoutHidden) {
                        new Handler().postDelayed(forwardHider, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Backing list of the short EPG adapter, handed with shortEpgList to a ShortEpgListener on
     * each EPG request.
     */
    public Vector<LocalEpgProgram> shortEpgItems = new Vector<>();

    static {
        new LinkedList<>();
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    public TvBoxExoNormalTvPlayerActivity() {
        new SimpleDateFormat(dateFormatPattern);
        new SimpleDateFormat(timeFormatPattern);
        new SimpleDateFormat(timeFormatPattern);
        new SimpleDateFormat(timeFormatPattern);
    }

    /**
     * Shows the channel info overlay, or only refreshes its stamp when it is already visible, so
     * ChannelInfoHider waits another 5 s. The hider is posted only on the hidden-to-visible
     * change, so repeated calls do not start extra polling chains.
     */
    public static void showChannelInfo(TvBoxExoNormalTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.channelInfoShownAt = SystemClock.uptimeMillis();
            } else {
                activity.channelInfoHidden = false;
                new Handler().postDelayed(activity.channelInfoHiderTask, 1000);
                activity.channelInfoShownAt = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same show-or-refresh pattern for epgSampleImage, applied only when epgOption is "yes";
     * epgHider first checks after 100 ms.
     */
    public static void showEpgOverlay(TvBoxExoNormalTvPlayerActivity activity) {
        try {
            if (activity.epgOption.equals("yes")) {
                if (activity.epgSampleImage.getVisibility() == View.VISIBLE) {
                    activity.epgShownAt = SystemClock.uptimeMillis();
                } else {
                    activity.epgHidden = false;
                    new Handler().postDelayed(activity.epgHider, 100);
                    activity.epgShownAt = SystemClock.uptimeMillis();
                    activity.epgSampleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices, as decided by HomeActivity from the UI mode and density, get the TV layout;
        // other devices get the standard one.
        int layout = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_tv_box_exo_normal_tv_player_tv : R.layout.activity_tv_box_exo_normal_tv_player;
        setContentView(layout);

        SharedPreferences sharedPreferences = getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);
        drillOption = sharedPreferences.getString("more_options_manage_drill", "");
        epgOption = sharedPreferences.getString("more_options_manage_epg", "");
        errorCount = 0;
        // Retries start enabled; onPlayerError turns them off once its limit is reached.
        playbackRetryActive = true;

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(TvBoxExoNormalTvPlayerActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + screenHeight);

        // Snaps near-standard heights: 1200 becomes 1080 and 700 becomes 720; a height such as 900
        // is kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);

        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        // The EPG adapter matches the device type, and both kinds wrap shortEpgItems.
        ArrayAdapter shortEpgAdapter = HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) ? new ShortEpgTvAdapter(shortEpgItems, this) : new ShortEpgListAdapter(shortEpgItems, this);
        shortEpgList.setAdapter(shortEpgAdapter);
        shortEpgList.setFocusable(false);

        catChanLayout = findViewById(R.id.cat_chan_layout);

        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);

            // On the search button, DPAD left, right and up presses are consumed so focus stays
            // put; every other key passes on.
            searchButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // The favourite button consumes the same three directions on key down.
            favouriteButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // Both buttons stay invisible for 1.3 s after creation and are then shown.
            searchButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        searchButton.setVisibility(View.VISIBLE);
                        favouriteButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1300);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchDialog();
                }
            });

            // Favourites live in their own table, keyed by the base URL plus "_Favourite".
            final String catType = AppConfig.baseUrl + "_Favourite";

            // Sets the label only when a channel and database exist; playChannel also updates it
            // for each channel played.
            if (currentChannel != null && database != null) {
                if (database.getChannelNames(catType).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (currentChannel != null) {
                            if (database != null) {
                                // Toggles membership by name: a missing name is inserted, a
                                // present one removed, and the label flips to the next available
                                // action.
                                boolean inFavouriteList = database.getChannelNames(catType).contains(currentChannel.name);
                                if (!inFavouriteList) {
                                    database.insertChannelUnique(currentChannel, catType);
                                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                                } else {
                                    database.removeChannel(currentChannel, catType);
                                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                                }
                            }
                        }
                        // In favourites view the list is reloaded, so an added or removed channel
                        // appears or disappears at once.
                        if (favouriteMode) {
                            loadFavourites();
                        }

                        if (channelAdapter != null) {
                            channelAdapter.notifyDataSetChanged();
                        }

                        if (channelList != null) {
                            channelList.invalidate();
                        }

                        if (catAdapter != null) {
                            catAdapter.notifyDataSetChanged();
                        }

                        if (catList != null) {
                            catList.invalidate();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView channelProgramView = findViewById(R.id.viewing_channel_program);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);
        TextView programNameView = findViewById(R.id.channel_full_program);

        categoryText = findViewById(R.id.channels_category);

        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView nextChannelProgramName = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);

        // Progress runs from 0 to 100; playChannel resets it to 0 for each new channel.
        progressSeekBar = findViewById(R.id.progressBar2);
        progressSeekBar.setProgress(0);
        progressSeekBar.setMax(100);

        seekForwardCount = 0;
        seekBackwardCount = 0;
        okKeyReady = true;
        dpadEnabled = true;

        secForwardText = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            streamUser = AppConfig.username;
            streamPass = AppConfig.password;
            favouriteMode = false;
            isResumed = true;
            // "no" refreshes only the favourite-name cache; the "yes" path would notify
            // channelAdapter, which is created later.
            refreshFavouriteCache("no");

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + screenWidth * 9 / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Clicks on the video surface are swallowed, and the surface cannot take focus, so the
            // d-pad stays on the lists and buttons.
            surfaceView.setOnClickListener(new NoOpClickListener());

            sampleImage = findViewById(R.id.sample_img);

            resolutionView = findViewById(R.id.channel_resolution);

            videoViewLayout = findViewById(R.id.video_view_rl);

            rearrangeInfoLayout = findViewById(R.id.rearrange_info_layout);
            rearrangeInfoLayout.setVisibility(View.GONE);

            // Creates savedState and the databases that the restore below reads.
            setupLists();

            // No saved category id means there is nothing to restore, so the default category is
            // loaded.
            String savedCategoryName = savedState.getCategoryId();
            if (savedCategoryName == null || savedCategoryName.isEmpty()) {
                Log.d(TAG, "Fresh Load: 5");
                loadDefaultChannel();
            } else {
                Log.d(TAG, "onCreate: reload...");

                String lastCategoryName = savedState.getCategoryId();
                String lastCategoryType = savedState.getCategoryName();
                String channelName = savedState.getChannelName();

                // The category id, its name and the channel name must all be non-empty before
                // anything is restored.
                if (lastCategoryName != null && !lastCategoryName.isEmpty() && lastCategoryType != null && !lastCategoryType.isEmpty() && channelName != null && !channelName.isEmpty()) {
                    Log.d(TAG, "onCreate1: " + lastCategoryName);
                    Log.d(TAG, "onCreate2: " + lastCategoryType);
                    Log.d(TAG, "onCreate4: " + channelName);
                    savedCategoryType = lastCategoryType;
                    // Favourites are restored from their own table through openFavouriteChannel.
                    if (lastCategoryType.equalsIgnoreCase("Favourite")) {
                        openFavouriteChannel(channelName);
                    } else {

                        // Requires more than two categories, like loadDefaultChannel, which reads
                        // index 2.
                        if (AppData.savedLiveCategories.size() > 2) {
                            loadChannels(AppConfig.baseUrl + "_" + lastCategoryName.replace(" ", "").trim(), false);
                            currentCategoryName = lastCategoryName;
                            currentCategoryType = lastCategoryType;
                        }

                        // The adapter is built after loadChannels, so it wraps the list that was
                        // just filled.
                        channelAdapter = new ChannelListAdapter2(TvBoxExoNormalTvPlayerActivity.this, displayedChannels, uiModeManager, metrics.densityDpi);
                        channelList.setAdapter(channelAdapter);

                        if (displayedChannels != null) {
                            // index of the saved channel in the loaded list
                            int savedChaapterPosition = -1;
                            // Linear search by channel name; the first match wins when names
                            // repeat.
                            for (int i = 0; i < displayedChannels.size(); i++) {
                                if (displayedChannels.get(i).name.equals(channelName)) {
                                    savedChaapterPosition = i;
                                    break;
                                }
                            }

                            // A saved channel that is no longer in the category falls back to the
                            // default channel.
                            if (savedChaapterPosition != -1) {
                                Log.d(TAG, "onCreate channel index: " + savedChaapterPosition);
                                currentChannelIndex = savedChaapterPosition;

                                loadShortEpg(savedChaapterPosition);

                                categoryText.setText("" + lastCategoryType);

                                try {
                                    displayedChannels.size();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Defaults to row 2, the same row setupLists selects, when no
                                // category display name matches.
                                int savedCatPosition = 2;
                                for (int i = 0; i < AppData.savedLiveCategories.size(); i++) {
                                    if (AppData.savedLiveCategories.get(i).name.equals(currentCategoryType)) {
                                        savedCatPosition = i;
                                        break;
                                    }
                                }
                                Log.d(TAG, "onCreate: cat index: " + savedCatPosition);
                                if (savedCatPosition != -1) {
                                    catList.setSelectedPosition(savedCatPosition);
                                }

                                final Channel channel = displayedChannels.get(savedChaapterPosition);
                                if (channel != null) {
                                    final int pos = savedChaapterPosition;
                                    // Selects and focuses the restored row after 350 ms, while the
                                    // channel starts playing at once.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            channelList.setSelectedPosition(pos);
                                            channelList.requestFocus();
                                        }
                                    }, 350);
                                    playChannel(channel);
                                } else {
                                    Log.d(TAG, "Fresh Load: 1");
                                    loadDefaultChannel();
                                }
                            } else {
                                Log.d(TAG, "Fresh Load: 2");
                                loadDefaultChannel();
                            }
                        } else {
                            Log.d(TAG, "Fresh Load: 3");
                            loadDefaultChannel();
                        }
                    }
                }
            }

            // The panel is hidden first, so showCategoryLayout takes its hidden branch and shows
            // it again with a fresh 11 s hide timer.
            catChanLayout.setVisibility(View.GONE);
            showCategoryLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores a saved favourite. It refills displayedChannels from the favourite table, sorted by
     * position, refreshes AppData.favouriteNames, and plays the entry whose name matches. An empty
     * table, a missing name or a null database falls back to loadDefaultChannel.
     */
    public final void openFavouriteChannel(String channelName) {
        try {

            favouriteMode = true;
            // Favourites use "0" as the category id and select row 0 of the category list.
            currentCategoryName = "0";
            currentCategoryType = "Favourite";
            categoryText.setText("Favourite");
            if (database != null) {
                displayedChannels.clear();
                AppData.favouriteNames.clear();
                final String catType = AppConfig.baseUrl + "_Favourite";
                displayedChannels.addAll(database.getChannels(catType));
                AppData.favouriteNames.addAll(database.getChannelNames(catType));
                Collections.sort(displayedChannels, ChannelPositionComparator.INSTANCE);
                if (displayedChannels != null && !displayedChannels.isEmpty()) {
                    channelAdapter = new ChannelListAdapter2(TvBoxExoNormalTvPlayerActivity.this, displayedChannels, uiModeManager, displayMetrics.densityDpi);
                    channelList.setAdapter(channelAdapter);

                    // index of the saved channel in the favourites
                    int savedChaapterPosition = -1;
                    for (int i = 0; i < displayedChannels.size(); i++) {
                        if (displayedChannels.get(i).name.equals(channelName)) {
                            savedChaapterPosition = i;
                            break;
                        }
                    }

                    if (savedChaapterPosition != -1) {
                        currentChannelIndex = savedChaapterPosition;
                        loadShortEpg(savedChaapterPosition);

                        catList.setSelectedPosition(0);

                        final Channel channel = displayedChannels.get(savedChaapterPosition);
                        if (channel != null) {
                            final int pos = savedChaapterPosition;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    channelList.setSelectedPosition(pos);
                                    channelList.requestFocus();
                                }
                            }, 350);
                            playChannel(channel);
                            try {
                                displayedChannels.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "Fav Fresh Load: 1");
                            loadDefaultChannel();
                        }
                    } else {
                        Log.d(TAG, "Fav Fresh Load: 2");
                        loadDefaultChannel();
                    }
                } else {
                    Log.d(TAG, "Fav Fresh Load: 2");
                    loadDefaultChannel();
                }
            } else {
                Log.d(TAG, "Fav Fresh Load: 5");
                loadDefaultChannel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the panel when it is visible. Otherwise it hides channel info and opens the panel with
     * focus on the current channel, or on the category list when no channels are loaded. The from
     * argument is used only in the log line.
     */
    public final void toggleCategoryChannelLayout(String from) {
        try {
            Log.d(TAG, "toggleCatChanLayout: " + from);
            if (catChanLayout.getVisibility() == View.VISIBLE) {
                categoryLayoutHidden = true;
                catChanLayout.setVisibility(View.GONE);
            } else {
                try {
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelInfoHidden = true;

                try {
                    // Category rows cannot take focus for the first 400 ms after the panel opens;
                    // after that, normal focus order returns.
                    catList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                catList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // showCategoryLayout sees the panel still hidden, clears this flag and starts the
                // 11 s hider before the panel becomes visible.
                categoryLayoutHidden = true;
                showCategoryLayout();
                catChanLayout.setVisibility(View.VISIBLE);

                if (displayedChannels.isEmpty()) {
                    catList.requestFocus();
                } else {
                    Log.d(TAG, "toggleCatChanLayout: in else..");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against an index left over from a longer list; focus moves
                            // after 50 ms so it lands once the panel is visible.
                            if (currentChannelIndex < displayedChannels.size()) {
                                channelList.setSelectedPosition(currentChannelIndex);
                                channelList.requestFocus();
                            }
                        }
                    }, 50);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            isResumed = true;
            playChannel(currentChannel);
        }
    }

    @Override
    public final void onDestroy() {
        handler2.removeCallbacks(retryPlayer);
        activeLoader = null;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && catChanLayout.getVisibility() == View.GONE) {
            try {
                playbackRetryActive = true; // Reset retry flag for new channel
                Channel channel;
                // Steps forward within displayedChannels; an index of -1 moves to row 0, and at
                // the last row the current channel restarts.
                if (currentChannelIndex + 1 < displayedChannels.size()) {
                    channel = displayedChannels.get(++currentChannelIndex);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);

                // Same show-or-refresh logic as showChannelInfo, written inline.
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoShownAt = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoHiderTask, 1000);
                    channelInfoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && catChanLayout.getVisibility() == View.GONE) {
            try {
                playbackRetryActive = true; // Reset retry flag for new channel
                Channel channel;
                // With no previous row (index 0 or -1), the current channel restarts.
                if (currentChannelIndex - 1 >= 0) {
                    channel = displayedChannels.get(--currentChannelIndex);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoShownAt = SystemClock.uptimeMillis();
                } else {
                    channelInfoHidden = false;
                    new Handler().postDelayed(channelInfoHiderTask, 1000);
                    channelInfoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                // Rearrange mode takes priority: back leaves it, and the new order is saved.
                if (catList != null && catList.reArrangeMode) {
                    exitCategoryEditMode();
                    return true;
                }

                if (channelList != null && channelList.reArrangeMode) {
                    exitChannelEditMode();
                    return true;
                }

                // Back closes the panel first, then the info overlay; only after both are gone
                // does it take two presses within 3 s to exit.
                if (catChanLayout.getVisibility() == View.VISIBLE) {
                    categoryLayoutHidden = true;
                    catChanLayout.setVisibility(View.GONE);
                } else if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    try {
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    channelInfoHidden = true;
                } else if (backPressedOnce) {
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                    backPressedOnce = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 3000);
                }
                // Back is always consumed here unless an exception is thrown, in which case the
                // superclass handles it.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && okKeyReady) {
            // OK does nothing while either list is being rearranged; the okKeyReady check above
            // skips presses already seen by a list.
            try {
                if (catList.reArrangeMode || channelList.reArrangeMode) {
                    return true;
                }

                toggleCategoryChannelLayout("from dpad ok");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            isResumed = false;
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the stores, splits saved categories into visible and held-out ones, and builds both
     * lists with click, selection and key handlers, opening on row 2. Everything runs inside one
     * try, so a failure part way leaves later fields null and the later steps skipped.
     */
    public final void setupLists() {
        try {
            savedState = new PlaybackStore(this);
            catStore = new CategoryDatabase(this);

            database = new ChannelDatabase(this);

            savedCatNames.clear();
            savedCats.clear();

            AppData.savedLiveCategories.clear();

            displayedChannels.clear();
            savedCategoryType = "";

            // Keeps only names that start with the current base URL and strips that prefix, so
            // baseUrl + "News" becomes "News".
            Vector<String> savedCategoryNames = new CategoryStore(this).getBlocked("catptable");
            if (!savedCategoryNames.isEmpty()) {
                for (String catName : savedCategoryNames) {
                    if (catName.startsWith(AppConfig.baseUrl)) {
                        savedCatNames.add(catName.substring(AppConfig.baseUrl.length()));
                    }
                }
            }

            catList = (RearrangeLiveTvCat) findViewById(R.id.live_tv_cat_list_view);
            catList.setNumColumns(1);
            channelList = (RearrangeLiveTvChannels) findViewById(R.id.live_tv_channels_list_view);
            channelList.setNumColumns(1);

            // The second handler argument is 0 for the category list and 1 for the channel list.
            ItemClickSupport.addTo(catList).onItemLongClickListener = new ItemLongClickHandler(this, 0);
            ItemClickSupport.addTo(catList).onItemClickListener = new ItemClickHandler(this, 0);
            ItemClickSupport.addTo(catList).onItemSelectedListener = new ItemSelectedHandler(this, 0);
            ItemClickSupport.addTo(channelList).onItemLongClickListener = new ItemLongClickHandler(this, 1);
            ItemClickSupport.addTo(channelList).onItemClickListener = new ItemClickHandler(this, 1);
            ItemClickSupport.addTo(channelList).onItemSelectedListener = new ItemSelectedHandler(this, 1);

            // Categories named in savedCatNames go to savedCats; every other entry goes to the
            // visible list, which is then sorted by position.
            for (LiveCategory category : catStore.getCategories(AppConfig.baseUrl)) {
                if (category != null && savedCatNames.contains(category.name)) {
                    savedCats.add(category);
                } else {
                    AppData.savedLiveCategories.add(category);
                }
            }
            Collections.sort(AppData.savedLiveCategories, CategoryPositionComparator.INSTANCE);

            catAdapter = new LiveTvCategoryAdapter(TvBoxExoNormalTvPlayerActivity.this, AppData.savedLiveCategories, uiModeManager, displayMetrics.densityDpi);
            catList.setAdapter(catAdapter);
            catList.requestFocus();
            // Row 2 is the default selection, matching loadDefaultChannel and the restore fallback
            // in onCreate.
            catList.setSelectedPosition(2);

            try {
                catList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        // Any key the category list leaves unhandled refreshes the panel's 11 s
                        // timer before it is examined.
                        showCategoryLayout();
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // OK down clears okKeyReady and OK up sets it again, so onKeyDown
                            // skips the toggle while a press is in progress.
                            okKeyReady = false;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                            okKeyReady = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (catList != null && catList.reArrangeMode) {
                                    return true;
                                }
                                // Right moves focus to the first channel row; meanwhile the search
                                // and favourite buttons cannot take focus for 500 ms.
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);
                                channelList.setSelectedPosition(0);
                                channelList.requestFocus();
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                Log.e(TAG, "onUnhandledKey KEYCODE_DPAD_UP: " + dpadEnabled);
                                // Up is consumed only while dpadEnabled is false, holding focus
                                // during the 400 ms block.
                                return !dpadEnabled;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Down follows the same rule; all other keys are left to normal
                            // handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                                Log.e(TAG, "onUnhandledKey KEYCODE_DPAD_DOWN: " + dpadEnabled);
                                if (!dpadEnabled) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return false;
                    }
                });

                channelList.setOnUnhandledKeyListener(new BaseGridView.OnUnhandledKeyListener() {
                    @Override
                    public boolean onUnhandledKey(KeyEvent event) {
                        // The channel list also refreshes the panel timer and tracks OK down and
                        // up for okKeyReady.
                        showCategoryLayout();
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                            okKeyReady = false;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                            okKeyReady = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Left starts the 400 ms d-pad block, during which the category list
                            // consumes up and down.
                            blockDpadBriefly();
                            Log.d(TAG, "onUnhandledKey KEYCODE_DPAD_LEFT: called...");
                        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) ||
                                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)) {
                            // Moving through channels flashes the EPG overlay.
                            showEpgOverlay(TvBoxExoNormalTvPlayerActivity.this);
                        }
                        return false;
                    }
                });

                // From the buttons, left and up return focus to the channel list.
                searchButton.setNextFocusLeftId(R.id.live_tv_channels_list_view);
                searchButton.setNextFocusUpId(R.id.live_tv_channels_list_view);
                favouriteButton.setNextFocusUpId(R.id.live_tv_channels_list_view);

                // The first 400 ms after setup also block up and down on the category list.
                blockDpadBriefly();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the short EPG for the channel at chPos when EPG is on; chPos must be within
     * displayedChannels.
     */
    public final void loadShortEpg(final int chPos) {
        try {
            if (epgOption.equals("yes")) {
                Log.d(TAG, "loadFirstChannelShortEpg: called..." + chPos);
                // Needs a non-empty list; an out-of-range chPos throws and is caught, so no
                // request is sent.
                if (displayedChannels != null && !displayedChannels.isEmpty()) {
                    final String cu = AppConfig.serverUrl;
                    final String cp = AppConfig.playerApiPath;
                    final String cuser = AppConfig.username;
                    final String cpass = AppConfig.password;
                    final String streamId = displayedChannels.get(chPos).streamId;
                    // The Volley queue is created on first use and reused for later requests.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(this);
                    }
                    // GET request (Volley method 0) to the player API with action get_short_epg;
                    // the credentials and the stream id travel in the query string.
                    requestQueue.add(new StringRequest(0, cu + cp + "?username=" + cuser + "&password=" + cpass
                            + "&action=get_short_epg&stream_id=" + streamId, new ShortEpgListener(shortEpgItems, shortEpgList), new ErrorPrintListener()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the category at index 2 when more than two exist, attaches a fresh adapter over
     * displayedChannels, hides the list for 1.5 s, and plays allChannels.get(0), the first channel
     * in database order. With two or fewer categories nothing is loaded and nothing plays.
     */
    public final void loadDefaultChannel() {
        try {
            if (AppData.savedLiveCategories.size() > 2) {
                // reload is false because the adapter is replaced just below.
                loadChannels(AppConfig.baseUrl + "_" + AppData.savedLiveCategories.get(2).id.replace(" ", "").trim(), false);
                currentCategoryName = AppData.savedLiveCategories.get(2).id;
                currentCategoryType = AppData.savedLiveCategories.get(2).name;
                savedCategoryType = currentCategoryType;
            }

            // The list is made invisible below and shown again after 1.5 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelList.setVisibility(View.VISIBLE);
                }
            }, 1500);

            channelAdapter = new ChannelListAdapter2(TvBoxExoNormalTvPlayerActivity.this, displayedChannels, uiModeManager, displayMetrics.densityDpi);
            channelList.setAdapter(channelAdapter);
            channelList.setVisibility(View.INVISIBLE);
            try {
                if (displayedChannels != null && !displayedChannels.isEmpty()) {
                    displayedChannels.size();
                    // Label format is "num. name", e.g. "5. News".
                    viewingChannelText.setText(displayedChannels.get(0).num + ". " + displayedChannels.get(0).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (allChannels != null && !allChannels.isEmpty()) {
                // The index is set to 0 to match the channel played; DPAD up then moves to row 1.
                currentChannelIndex = 0;
                playChannel(allChannels.get(0));
            }

            // The EPG request uses row 0 of the sorted displayedChannels.
            loadShortEpg(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the table for catType into allChannels and copies it, sorted by position, into
     * displayedChannels. With reload true it refreshes the existing adapter and selects row 0, so
     * the adapter must already exist; onCreate and loadDefaultChannel pass false and attach an
     * adapter afterwards. A null database or result leaves both lists unchanged.
     */
    public final void loadChannels(final String catType, boolean reload) {
        try {
            if (database != null) {
                allChannels = database.getChannels(catType);

                if (allChannels != null) {
                    // Refilled in place, because the adapter holds this same Vector.
                    displayedChannels.clear();
                    displayedChannels.addAll(allChannels);

                    Collections.sort(displayedChannels, ChannelPositionComparator.INSTANCE);

                    if (reload) {
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelectedPosition(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the category list into rearrange mode, shows the rearrange hint and marks the given
     * row's selector as active.
     */
    public void startCategoryEditMode(View view) {
        catList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
        try {
            ImageView imageView = view.findViewById(R.id.cat_chan_selector);
            imageView.setBackgroundResource(R.drawable.list_selector_focused_modern_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the category version, for the channel list.
     */
    public void startChannelsEditMode(View view) {
        channelList.setReArrangeMode(true);
        rearrangeInfoLayout.setVisibility(View.VISIBLE);
        try {
            ImageView imageView = view.findViewById(R.id.cat_chan_selector);
            imageView.setBackgroundResource(R.drawable.list_selector_focused_modern_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves rearrange mode, blocks the d-pad briefly and saves the new category order on a
     * background thread.
     */
    public final void exitCategoryEditMode() {
        catList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        blockDpadBriefly();

        try {
            catList.invalidate();
            catAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is redrawn before saving, so the visible order is the one that gets written.
        new SaveCategoriesTask().execute();
    }

    /**
     * Leaves channel rearrange mode and saves the current row order of displayedChannels to its
     * category's table.
     */
    public final void exitChannelEditMode() {
        channelList.setReArrangeMode(false);
        rearrangeInfoLayout.setVisibility(View.GONE);
        blockDpadBriefly();

        try {
            channelList.invalidate();
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new SaveSortOrderTask().execute();
    }

    /**
     * Reloads AppData.favouriteNames from the favourite table; "yes" in any case also redraws the
     * channel list.
     */
    public final void refreshFavouriteCache(String loadChannel) {
        try {
            if (database != null) {
                final String catType = AppConfig.baseUrl + "_Favourite";
                AppData.favouriteNames.clear();
                AppData.favouriteNames.addAll(database.getChannelNames(catType));
            }

            if (loadChannel.equalsIgnoreCase("yes")) {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces displayedChannels with the favourite table sorted by position and selects row 0. It
     * needs database and channelAdapter; if either is null, the exception is caught after the list
     * was already cleared.
     */
    public final void loadFavourites() {
        try {
            displayedChannels.clear();

            AppData.favouriteNames.clear();
            final String catType = AppConfig.baseUrl + "_Favourite";
            displayedChannels.addAll(database.getChannels(catType));
            AppData.favouriteNames.addAll(database.getChannelNames(catType));

            Collections.sort(displayedChannels, ChannelPositionComparator.INSTANCE);

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * History is shown in the order the table returns it, unlike favourites, which are sorted by
     * position.
     */
    public final void loadHistory() {
        try {
            displayedChannels.clear();

            final String catType = AppConfig.baseUrl + "_History";
            displayedChannels.addAll(database.getChannels(catType));

            channelAdapter.notifyDataSetChanged();
            channelList.invalidate();
            channelList.setSelectedPosition(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears dpadEnabled for 400 ms; the category list's unhandled-key listener consumes up and
     * down while it is false.
     */
    public final void blockDpadBriefly() {
        try {
            dpadEnabled = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dpadEnabled = true;
                }
            }, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search dialog, choosing its layout by device type, and filters the current
     * category on OK.
     */
    public final void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);

            View body;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                body = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                body = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText text = body.findViewById(R.id.search_et);

            final Button okButton = body.findViewById(R.id.search_ok_button);
            final Button cancelButton = body.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(body);

            try {
                // A transparent window background lets the layout supply the dialog's look.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank or whitespace-only input shows a toast and keeps the dialog open.
                    if (text != null && text.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The raw text is passed, so surrounding spaces take part in the match.
                        filter(text.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new SearchDialogCancelListener(dialog));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match over allChannels: "spo" matches "Sports HD". The results
     * replace displayedChannels and row 0 is selected. Each search starts from the full category,
     * not the previous result, and empty text leaves the list as it was.
     */
    private void filter(String text) {
        try {
            if (text.length() != 0) {
                displayedChannels.clear();
                for (Channel allChannel : allChannels) {
                    if (allChannel.name.toLowerCase().contains(text.toLowerCase())) {
                        displayedChannels.add(allChannel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
                channelList.setSelectedPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the PIN and loads the category only when it matches AppConfig.parentPassword exactly, with no
     * trimming.
     */
    public final void showPinDialog(final LiveCategory category) {
        try {
            final Dialog dialog = new Dialog(this);

            View body = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText pinInput = body.findViewById(R.id.lock_et);

            final Button okButton = body.findViewById(R.id.lock_ok_button);
            final Button cancelButton = body.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(body);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejects empty and whitespace-only input before comparing the PIN.
                    if (!pinInput.getText().toString().equals("") && !pinInput.getText().toString().trim().isEmpty()) {
                        if (AppConfig.parentPassword.equals(pinInput.getText().toString())) {

                            final String catType = AppConfig.baseUrl + "_" + category.id.replace(" ", "").trim();
                            // reload true refreshes the adapter and selects row 0; the dialog
                            // closes only after a correct PIN.
                            loadChannels(catType, true);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        } else {
                            Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            cancelButton.setOnClickListener(new LockDialogCancelListener(dialog));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a channel. It cancels pending retries and saves the category and channel for restore
     * unless the category name has adult terms, then starts a StreamLoader thread. It then updates
     * the sample overlay, history, favourite label, name and logo. currentChannel is set after the
     * thread starts, but the loader reaches the player only on the UI thread, after this method
     * returns. A null channel does nothing.
     */
    public final void playChannel(Channel channel) {
        if (channel == null) return;
        ProgressBar bar = progressSeekBar;
        if (bar != null) {
            bar.setProgress(0);
        }

        // Cancels pending retries so a retry from the previous channel cannot replace this one.
        handler2.removeCallbacks(retryPlayer);
        String channelName = channel.name;

        try {
            if (savedState != null && currentCategoryName != null) {
                String categoryType = currentCategoryType;
                // The contains checks are case-sensitive and the two equals checks are not. "xxx
                // movies" is not saved, while "Sports" is.
                if (categoryType != null && channelName != null
                        && !categoryType.contains("adults") && !categoryType.contains("adult")
                        && !categoryType.contains("ADULT") && !categoryType.contains("ADULTS")
                        && !categoryType.contains("xxx") && !categoryType.contains("XXX")
                        && !categoryType.contains("porn") && !categoryType.contains("PORN")
                        && !categoryType.contains("18+") && !categoryType.equalsIgnoreCase("FOR ADULTS")
                        && !categoryType.equalsIgnoreCase("ADULTS")) {
                    Log.d(TAG, "savePlayerChannelAndCatInfoToDB: " + currentCategoryName + " " + currentCategoryType + " " + channelName);
                    savedState.save(currentCategoryName, currentCategoryType, channelName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String channelStreamId = channel.streamId;
        // The URL has no file extension here, so StreamLoader builds a progressive source unless
        // the stream id itself contains m3u or mpd.
        String finalUrl = AppConfig.serverUrl + "/" + streamUser + "/" + streamPass + "/" + channelStreamId;

        StreamLoader loader = new StreamLoader(this, finalUrl);
        // Recorded before the thread starts, so any older loader still running will see it is
        // stale.
        activeLoader = loader;
        Thread thread = new Thread(loader);
        thread.start();

        Log.d("Rowan", "ijkVideoView Actually Starts ");

        currentChannel = channel;

        try {
            if (epgOption.equals("yes")) {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    // Refreshes the sample image's stamp if it is already visible; otherwise shows
                    // it and starts sampleHider.
                    sampleImageShownAt = SystemClock.uptimeMillis();
                } else {
                    sampleImageHidden = false;
                    new Handler().postDelayed(sampleHider, 100);
                    sampleImageShownAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Adds the channel to history only when its name is not already there, so replays do
            // not duplicate it.
            final String catType = AppConfig.baseUrl + "_History";
            if (currentChannel != null && database != null) {
                if (!database.getChannelNames(catType).contains(currentChannel.name)) {
                    database.insertChannelUnique(currentChannel, catType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final String catType = AppConfig.baseUrl + "_Favourite";
            if (currentChannel != null && database != null) {
                // The label offers removal for favourites and adding for others; the favourite
                // button's click toggles it.
                if (database.getChannelNames(catType).contains(currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        channelNameView.setText(channel.num + ". " + channel.name);

        try {
            // An empty icon uses the bundled placeholder; a remote icon falls back to the same
            // image while loading or on error.
            if (channel.icon.isEmpty()) {
                // default icon
                Glide.with(TvBoxExoNormalTvPlayerActivity.this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
            } else {
                // channel's own icon
                Glide.with(TvBoxExoNormalTvPlayerActivity.this).load(channel.icon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the 11 s panel timer when the panel is visible; otherwise it shows the panel and
     * starts categoryHider, which first checks after 1 s.
     */
    public final void showCategoryLayout() {
        try {
            if (catChanLayout.getVisibility() == View.VISIBLE) {
                categoryLayoutShownAt = SystemClock.uptimeMillis();
            } else {
                categoryLayoutHidden = false;
                new Handler().postDelayed(categoryHider, 1000);
                categoryLayoutShownAt = SystemClock.uptimeMillis();
                catChanLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds ExoPlayer with an adaptive track selector on surfaceView. Its listeners hide the
     * loading layout on ready or first frame, collect tracks, and schedule retries. StreamLoader
     * calls it only when player is null, so each player gets these listeners exactly once.
     */
    public final void initPlayer() {

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();


        player.setVideoSurfaceView(surfaceView);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // ExoPlayer states: 2 is buffering, 3 ready and 4 ended; idle ends up in the early
                // return.
                if (state != 2) {
                    if (state == 3) {
                        // Ready resets the error count and cancels any pending retry.
                        errorCount = 0;
                        handler2.removeCallbacks(retryPlayer);

                        if (videoViewLayout != null) {
                            videoViewLayout.setVisibility(View.GONE);
                        }

                        // the resolution is known once playback is ready
                        if (player != null && resolutionView != null) {
                            try {
                                // A 1920x1080 stream shows "1920 x 1080".
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;

                                resolutionView.setText(resolutionText);

                                try {
                                    if (currentChannel != null) {
                                        StalkerApi.qualityForWidth(player.getVideoFormat().width);
                                        currentChannel.name.contains("HEVC");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    if (state != 4) {
                        return;
                    }
                    // Ended falls through to the retry scheduling below.
                    if (player == null || currentChannel == null) return;
                    Log.e(TAG, "onPlayerStateChanged: ENDDDDDDD");
                } else {
                    if (player == null || currentChannel == null) return;
                    // Buffering cancels and reposts the retry, so it fires only once retryDelayMs
                    // (5 s) pass after the last buffering event without reaching ready.
                    handler2.removeCallbacks(retryPlayer);
                }
                // buffering or ended: restart the stream if it does not recover
                handler2.postDelayed(retryPlayer, retryDelayMs);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "onPlayerError: called " + errorCount + " " + playbackRetryActive);
                try {
                    // After the retries are used up, further errors are ignored until a channel
                    // key turns retries on again.
                    if (!playbackRetryActive) return;
                    if (player == null || currentChannel == null) return;
                    // at most two retries before giving up
                    if (errorCount++ < 2) {
                        playbackRetryActive = true;
                        // The info overlay flashes for 2 s during a retry, only when it was
                        // hidden.
                        if (channelInfoLayout.getVisibility() == View.GONE) {
                            channelInfoLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    channelInfoLayout.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }
                        // Errors wait 6 s before retrying, one second longer than a stall.
                        handler2.postDelayed(retryPlayer, 6000);
                    } else {
                        // With this false, retryPlayer returns at once even if a retry is already
                        // queued.
                        playbackRetryActive = false;
                        handler2.removeCallbacks(retryPlayer);
                        errorCount = 0;
                        Toast.makeText(TvBoxExoNormalTvPlayerActivity.this, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean z) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onLoadingChanged(boolean z) {
            }

            @Override
            public void onRepeatModeChanged(int i) {
            }

            @Override
            public void onPositionDiscontinuity(int i) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                // The first frame counts as success: the retry is cancelled and the error count
                // cleared.
                handler2.removeCallbacks(retryPlayer);
                errorCount = 0;

                if (videoViewLayout != null) {
                    videoViewLayout.setVisibility(View.GONE);
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                textTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();

                if (mappedTrackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        for (int grpIndex = 0; grpIndex < trackGroups.length; grpIndex++) {
                            TrackGroup trackGrp = trackGroups.get(grpIndex);
                            for (int trackIndex = 0; trackIndex < trackGrp.length; trackIndex++) {
                                Format format = trackGrp.getFormat(trackIndex);
                                int rendererType = player.getRendererType(rendererIndex);
                                // Renderer types 1, 2 and 3 are audio, video and text; audio and
                                // text are labelled by language, video by bitrate. CEA-608 caption
                                // tracks are left out.
                                if (rendererType == 1) {
                                    audioTracks.add(new TrackItem(grpIndex, trackGroups, rendererIndex, format.language));
                                } else if (rendererType == 2) {
                                    videoTracks.add(new TrackItem(grpIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                                } else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                                    textTracks.add(new TrackItem(grpIndex, trackGroups, rendererIndex, format.language));
                                }
                            }
                        }
                    }
                    if (textTracks.size() > 0) {
                        // A leading entry with group and renderer -1 is inserted ahead of text
                        // tracks when there are any.
                        textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            isResumed = true;
            playChannel(currentChannel);
        }
        Log.d("TvBoxExoNormalTvPl", "onRestart: called");
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Runs on a worker thread. When drillOption is "yes" it resolves one redirect, then builds and
     * prepares the media source on the UI thread, but only while it is still the active loader.
     */
    public final class StreamLoader implements Runnable {
        public TvBoxExoNormalTvPlayerActivity activity;
        public String url;

        public StreamLoader(TvBoxExoNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            if (drillOption.equals("yes")) {
                // resolve one redirect before handing the url to the player
                String resolvedUrl = url;
                try {
                    URL address = new URL(resolvedUrl);
                    HttpURLConnection connection = (HttpURLConnection) address.openConnection();
                    String userAgent = AppConfig.userAgent;
                    connection.setRequestProperty("User-Agent", "cardimumtea");
                    // Redirects are not followed, so the Location header can be read directly.
                    connection.setInstanceFollowRedirects(false);
                    connection.connect();
                    connection.setReadTimeout(5000);
                    int responseCode = connection.getResponseCode();
                    Log.v(TAG, " - Status: " + responseCode);
                    String location;
                    switch (responseCode) {
                        case 301:
                        case 302:
                        case 303:
                            location = connection.getHeaderField("Location");
                            if (location.startsWith("/")) {
                                location = address.getProtocol() + "://" + address.getHost() + location;
                            }
                            break;
                        default:
                            // Any other status keeps the original URL.
                            location = resolvedUrl;
                            break;
                    }
                    connection.disconnect();
                    resolvedUrl = location;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If resolving fails, the URL is still the original one.
                url = resolvedUrl;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A newer playChannel call replaced this loader, or onDestroy cleared it, so
                    // its result is dropped.
                    if (activeLoader != StreamLoader.this) return;
                    String streamUrl = url;
                    try {
                        if (player == null) {
                            // The player is created on the UI thread the first time it is needed.
                            initPlayer();
                        }

                        // Stops the current stream before the new source is prepared.
                        player.stop();

                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        clientBuilder.hostnameVerifier(new AllowAllHostnameVerifier());
                        OkHttpClient client = clientBuilder.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        String userAgent = AppConfig.userAgent;
                        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(TvBoxExoNormalTvPlayerActivity.this, bandwidthMeter, httpDataSourceFactory);
                        // Picks the source type from the last path segment: m3u or m3u8 in the
                        // listed cases gives HLS, mpd gives DASH, and anything else progressive. A
                        // URL with no path gives null here, and the catch skips playback.
                        String lastPathSegement = Uri.parse(streamUrl).getLastPathSegment();
                        MediaSource mediaSource;
                        if (!lastPathSegement.contains("m3u8") && !lastPathSegement.contains("m3u")
                                && !lastPathSegement.contains("M3U8") && !lastPathSegement.contains("M3U")) {
                            if (!lastPathSegement.contains("mpd") && !lastPathSegement.contains("MPD")) {
                                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                                DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                                Uri uri = Uri.parse(streamUrl);
                                // The progressive loader checks whether to keep loading every
                                // 1048576 bytes (1 MiB).
                                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                            } else {
                                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
                            }
                        } else {
                            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                            factory.setExtractorFactory(hlsExtractorFactory);
                            mediaSource = factory.createMediaSource(Uri.parse(streamUrl));
                        }

                        // Prepares only while resumed; after onPause the source is built but not
                        // played.
                        if (isResumed) {
                            player.prepare(mediaSource);
                            player.setPlayWhenReady(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rewrites the category table for the base URL on a background thread. It clears the table,
     * inserts the visible list in its new order, then adds back the held-out categories. An empty
     * visible list skips the clear and that insert, leaving the stored visible rows as they were.
     */
    public final class SaveCategoriesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                if (catStore != null) {
                    Vector<LiveCategory> categories = AppData.savedLiveCategories;
                    if (categories != null && !categories.isEmpty()) {
                        catStore.clearCategories(AppConfig.baseUrl);
                        catStore.insertCategories(AppData.savedLiveCategories, AppConfig.baseUrl);
                    }
                }
                if (catStore != null) {
                    if (savedCats != null && !savedCats.isEmpty()) {
                        // Held-out categories are added after the visible ones, so they stay
                        // stored while remaining hidden from the list.
                        catStore.insertCategories(savedCats, AppConfig.baseUrl);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Saves the order of displayedChannels to the table of the category named by
     * savedCategoryType. Favourites and history use fixed suffixes, other categories their id
     * without spaces. The table is cleared and refilled, and the id is also stored in
     * SortManagementPref under baseUrl + "_" + id.
     */
    public final class SaveSortOrderTask extends AsyncTask<String, String, String> {
        /**
         * Name of the table written on the last run; empty until then.
         */
        public String tableName = "";

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (database != null) {
                    if (displayedChannels != null && !displayedChannels.isEmpty()) {
                        String categoryName = savedCategoryType;
                        if (categoryName != null) {
                            LiveCategory category = AppData.findSavedLiveCategory(categoryName);
                            if (category != null) {
                                String name = category.name;
                                if (name != null) {
                                    StringBuilder builder;
                                    if (name.equals("Favourite")) {
                                        builder = new StringBuilder();
                                        builder.append(AppConfig.baseUrl);
                                        builder.append("_Favourite");
                                    } else if (category.name.equals("History")) {
                                        builder = new StringBuilder();
                                        builder.append(AppConfig.baseUrl);
                                        builder.append("_History");
                                    } else {
                                        builder = new StringBuilder();
                                        builder.append(AppConfig.baseUrl);
                                        builder.append("_");
                                        builder.append(category.id.replace(" ", "").trim());
                                    }
                                    tableName = builder.toString();
                                    // Clear then insert, so the table ends up holding exactly the
                                    // rows in their current on-screen order.
                                    database.clearChannels(tableName);
                                    database.insertChannels(displayedChannels, tableName);
                                    SharedPreferences.Editor editor = getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE).edit();
                                    editor.putString(AppConfig.baseUrl + "_" + category.id.replace(" ", "").trim(),
                                            category.id.replace(" ", "").trim());
                                    editor.apply();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
