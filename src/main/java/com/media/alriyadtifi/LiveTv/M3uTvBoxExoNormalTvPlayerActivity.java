/*
 * Full-screen live TV player that lists channel groups from AppData.m3uLiveGroups, plus a
 * favourites row and a history row, and plays the chosen stream with ExoPlayer. Key listeners,
 * list listeners and onKeyDown drive navigation. Each choice ends in playChannel, which sets
 * currentChannel, records history and starts a StreamResolver thread; that thread follows one
 * redirect and then prepares the player on the UI thread. Overlays are shown by stamping an
 * uptime, and self-reposting Runnables hide them once that stamp is old enough. The channels
 * vector is what the list shows, and allChannels is the full source used for search. onPause
 * releases the player, and onRestart plays currentChannel again.
 */
package com.media.alriyadtifi.LiveTv;

import app.common.StringUtils;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.adapters.CategoryListAdapter;
import app.adapters.CategoryTvAdapter;

import app.adapters.ChannelLogoAdapter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;
import app.ui.TrackItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Vector;

import com.media.alriyadtifi.AllowAllHostnameVerifier;
import app.ui.PlayerEventListener;
import app.ui.PlayerVideoListener;
import app.ui.FocusTrapKeyListener;

import app.model.LiveGroup;
import app.model.StreamIndex;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.util.DisplayInfoFormatter;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import okhttp3.OkHttpClient;

public class M3uTvBoxExoNormalTvPlayerActivity extends AppCompatActivity {
    /**
     * Display height in pixels, snapped in onCreate to 1080 or 720 when it falls near those
     * values. It is static, so every instance of the activity shares it.
     */
    public static int screenHeight;
    /**
     * Display width in pixels, snapped in onCreate to 1920 or 1280 when it falls near those
     * values; static like screenHeight.
     */
    public static int screenWidth;
    /**
     * Static store of favourite keys, each one AppConfig.serverUrl followed by a channel name.
     * onCreate creates it only while it is null, so later instances of the activity reuse the same
     * store.
     */
    public static FavouritesStore favouritesStore;
    public Button searchButton;
    public ImageView playingSampleImg;
    public Button favouriteButton;
    /**
     * Uptime of the latest event that showed playingSampleImg. playingSampleHider hides the image
     * once more than 500 ms have passed since this time.
     */
    public long playingSampleTime;
    /**
     * Set when playingSampleHider hides the image. While it is true, that Runnable does not post
     * itself again.
     */
    public boolean playingSampleHidden;
    public ListView categoryList;
    public ListView channelList;
    /**
     * Built over the channels vector itself. Code therefore changes channels in place and then
     * calls notifyDataSetChanged, and never assigns a new vector to channels.
     */
    public ChannelLogoAdapter channelAdapter;
    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelName;
    public View channelInfoLayout;
    public SeekBar progressBar;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardText;
    /**
     * Seek step counters. seekHider sets both back to zero when it hides forwardBackwardLayout.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean seekHidden;
    public RelativeLayout videoViewLayout;
    /**
     * Channel now playing. StreamResolver compares its own snapshot with this field, so results
     * for a channel that has since been replaced are dropped.
     */
    public StreamIndex currentChannel;
    /**
     * Channel under the list cursor. The channel list selection listener sets it, and so does a
     * category load, which picks the first channel.
     */
    public StreamIndex selectedChannel;
    public RelativeLayout topLayout;
    /**
     * False until the category list reports its first selection. That first callback only sets
     * this flag, so it does not replace the channels that populateChannelList has just loaded.
     */
    public boolean categorySelectionReady;
    public String label;
    public TextView resolutionText;
    public DisplayMetrics screenMetrics;
    public boolean isTablet;
    public ImageView categorySampleImg;
    public long categorySampleTime;
    public boolean categorySampleHidden;
    /**
     * Category row picked last. categoryLoader reads it once its 500 ms delay ends, so in a quick
     * scroll only the row where the cursor stops is loaded.
     */
    public int selectedCategory;
    public long catChanTime;
    public boolean catChanHidden;
    public long channelInfoTime;
    public RelativeLayout catChanLayout;
    /**
     * The list key listeners clear this on a DPAD centre key down and set it again on the key up.
     * onKeyDown therefore toggles the panel only for a centre press that did not go through a
     * list.
     */
    public boolean dpadOkEnabled;
    public HistoryStore historyStore;
    public UiModeManager uiModeManager;
    /**
     * StreamResolver checks this flag before it prepares the player. onPause clears it, so a
     * resolution that finishes after a pause does not start playback.
     */
    public boolean playAllowed;
    public ImageView epgSampleImg;
    public SimpleExoPlayer player;
    public long epgSampleTime;
    public SurfaceView surfaceView;
    public boolean epgSampleHidden;
    public DefaultTrackSelector trackSelector;
    public ArrayList<TrackItem> tracks;
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> videoTracks;
    /**
     * True for 3 s after a first Back press made while no overlay is open. A second Back within
     * that window finishes the activity.
     */
    public Boolean backPressedOnce = Boolean.FALSE;
    public String keyUpPress = "keyUpPress";
    public String keyDownPress = "keyDownPress";
    /**
     * Holds keyUpPress or keyDownPress, whichever matches the last up or down key pressed in the
     * channel list. It starts empty.
     */
    public String lastKeyPress = "";
    /**
     * Hides epgSampleImg once 500 ms pass without an up or down key in the channel list, and
     * checks again every 100 ms until then. A further key press only moves epgSampleTime forward.
     */
    public Runnable epgSampleHider = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: keys at t=1000 and t=1300 leave epgSampleTime at 1300, so the image
                // hides at the first check after t=1800.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleTime > 500) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.lastKeyPress.equals(M3uTvBoxExoNormalTvPlayerActivity.this.keyDownPress)) {
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channelList != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.channels != null && !M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty()) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.channels.size();
                                        return;
                                    }
                                    return;
                                }
                                if (M3uTvBoxExoNormalTvPlayerActivity.this.channels != null && !M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty()) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channels.size();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.channelList != null) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= 26) {
                                if (M3uTvBoxExoNormalTvPlayerActivity.this.channels != null) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty();
                                }
                                return;
                            }
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channels != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty();
                            }
                            return;
                        }
                        return;
                    } catch (Exception e10) {
                        e10.printStackTrace();
                        return;
                    }
                }
                // While the interval has not passed, the Runnable posts itself again after 100 ms,
                // unless something has already marked the image hidden.
                if (M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden) {
                    return;
                }
                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHider, 100L);
            } catch (Exception e11) {
                e11.printStackTrace();
            }
        }
    };
    /**
     * Same 500 ms hide pattern as epgSampleHider, applied to playingSampleImg, which playChannel
     * shows on each start. Fast zapping keeps the image up until 500 ms after the last start.
     */
    public Runnable playingSampleHider = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleTime > 500) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHidden = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleImg.setVisibility(View.GONE);
                } else {
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHidden) {
                        return;
                    }
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHider, 100L);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    };
    /**
     * channels is what the list shows and may be a search subset. allChannels keeps the whole
     * loaded category and is the source for search. Every category load rebuilds both together.
     */
    public Vector<StreamIndex> channels = new Vector<>();
    public Vector<StreamIndex> allChannels = new Vector<>();
    /**
     * Used to cancel a pending replayRunnable when playChannel starts a channel.
     */
    public Handler handler = new Handler();
    /**
     * Plays currentChannel again through playChannel. playChannel removes any pending copy of this
     * Runnable from handler before it starts.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
            m3uTvBoxExoNormalTvPlayerActivity.playChannel(m3uTvBoxExoNormalTvPlayerActivity.currentChannel);
        }
    };
    /**
     * Index of the playing channel in channels; it is -1 before any channel plays. playChannel
     * shows this value plus one as the channel number, and the up and down keys step it.
     */
    public int channelIndex = -1;
    /**
     * True only while the favourites row is loaded into the channel list.
     */
    public boolean favouritesShown = false;
    /**
     * Loads the channels for selectedCategory once 500 ms pass with no new category selection,
     * checking every 100 ms. It hides categorySampleImg at the moment it loads.
     */
    public Runnable categoryLoader = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleTime > 500) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImg.setVisibility(View.GONE);
                    try {
                        // Both lists are cleared first so the new category fully replaces the old
                        // one, including any search subset.
                        M3uTvBoxExoNormalTvPlayerActivity.this.channels.clear();
                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.clear();
                        int category = M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategory;
                        // Category 0 is favourites, category 1 is history, and any higher index
                        // maps to AppData.m3uLiveGroups at index minus 2.
                        if (category == 0) {
                            AppData.favouriteNames.clear();
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = true;
                            // Store keys must begin with AppConfig.serverUrl, and the rest of the
                            // key is looked up in StreamIndex.byId. Keys with another prefix, or
                            // with no match, are skipped. If one entry fails, it is logged and the
                            // loop goes on.
                            for (String next : M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getChannels()) {
                                try {
                                    if (next.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.channels.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())));
                                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())));
                                        // One name is added per matched favourite, so
                                        // favouriteNames.size() equals the number of favourite
                                        // channels listed.
                                        AppData.favouriteNames.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())).name);
                                    }
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        } else if (category == 1) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = false;
                            Vector<String> entries = M3uTvBoxExoNormalTvPlayerActivity.this.historyStore.getChannels();
                            // Walks the history from its last entry to its first, so the list
                            // shows entries in the reverse of the store's order. Unknown keys, or
                            // keys with another prefix, are skipped as for favourites.
                            for (int size = entries.size() - 1; size >= 0; size--) {
                                String str = entries.get(size);
                                if (str.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(str.substring(AppConfig.serverUrl.length())) != null) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channels.add(StreamIndex.byId.get(str.substring(AppConfig.serverUrl.length())));
                                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(StreamIndex.byId.get(str.substring(AppConfig.serverUrl.length())));
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        } else {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = false;
                            Log.d("NormalExoTvAPlayerct", "run: else called...");
                            // Example: selectedCategory 5 loads m3uLiveGroups.get(3). If the index
                            // is past the last group, get throws, the outer catch logs it and both
                            // lists stay empty.
                            M3uTvBoxExoNormalTvPlayerActivity.this.channels.addAll(AppData.m3uLiveGroups.get(M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategory - 2).streams);
                            M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.addAll(AppData.m3uLiveGroups.get(M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategory - 2).streams);
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        }
                        // Resets the list to the top and preselects the first channel when there is
                        // one.
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                        try {
                            if (!M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty()) {
                                M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
                                m3uTvBoxExoNormalTvPlayerActivity.selectedChannel = m3uTvBoxExoNormalTvPlayerActivity.channels.get(0);
                            }
                        } catch (Exception e12) {
                            e12.printStackTrace();
                        }
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channels.size();
                        } catch (Exception e13) {
                            e13.printStackTrace();
                        }
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                } else {
                    // Until 500 ms have passed, the loader posts itself again every 100 ms. Once
                    // categorySampleHidden is set, that chain stops.
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden) {
                        return;
                    }
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.categoryLoader, 100L);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    };
    /**
     * Hides catChanLayout once more than 11 s pass since catChanTime. The first check comes 1 s
     * after showControls, and later checks come every 300 ms. Example: after a single key at t=0,
     * the checks at 1000, 1300 … 10900 ms fail, and the check at 11200 ms hides the panel.
     */
    public Runnable catChanHider = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.catChanTime > 11000) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.catChanHidden = true;
                    try {
                        M3uTvBoxExoNormalTvPlayerActivity.this.catChanLayout.setVisibility(View.GONE);
                    } catch (Exception e10) {
                        e10.printStackTrace();
                    }
                } else {
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.catChanHidden) {
                        return;
                    }
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.catChanHider, 300L);
                }
            } catch (Exception e11) {
                e11.printStackTrace();
            }
        }
    };
    public boolean channelInfoHidden = false;
    /**
     * Hides channelInfoLayout once more than 5 s pass since channelInfoTime, checking once per
     * second. The panel therefore goes away at the first check after 5 s, between 5 and 6 s after
     * the last show.
     */
    public Runnable channelInfoHider = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoTime > 5000) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHidden = true;
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoLayout != null) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHidden) {
                        return;
                    }
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHider, 1000L);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    };
    /**
     * Clears both seek counters and hides forwardBackwardLayout, then shows the channel info panel
     * in its place. It does all of this only when secForwardText exists.
     */
    public Runnable seekHider = new Runnable() {
        @Override
        public void run() {
            try {
                // the start time is always zero, so the layout is hidden on the first run
                if (SystemClock.uptimeMillis() - 0L > 1000) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.seekHidden = true;
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.secForwardText != null) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.forwardSeconds = 0;
                        M3uTvBoxExoNormalTvPlayerActivity.this.backwardSeconds = 0;
                        M3uTvBoxExoNormalTvPlayerActivity.this.forwardBackwardLayout.setVisibility(View.GONE);
                        M3uTvBoxExoNormalTvPlayerActivity.showChannelInfoFromSeek(M3uTvBoxExoNormalTvPlayerActivity.this);
                    }
                } else {
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.seekHidden) {
                        return;
                    }
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.seekHider, 100L);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    };

    static {
        new LinkedList<>();
        // favouritesStore is static, so it is null only until the first onCreate creates it.
        favouritesStore = null;
    }

    /**
     * Hides the category and channel panel if it is visible, and otherwise shows it. The string
     * argument is only logged.
     */
    public final void toggleCatChanLayout(String str) {
        try {
            Log.d("NormalExoTvAPlayerct", "toggleCatChanLayout: " + str);
            if (this.catChanLayout.getVisibility() == View.VISIBLE) {
                this.catChanHidden = true;
                this.catChanLayout.setVisibility(View.GONE);
            } else {
                try {
                    // Opening the panel closes channel info and marks it hidden, so
                    // channelInfoHider stops posting itself.
                    View view = this.channelInfoLayout;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
                this.channelInfoHidden = true;
                this.catChanHidden = true;
                // showControls makes the panel visible and starts the 11 s auto-hide. Because the
                // panel is still gone at this point, it also sets catChanHidden back to false.
                showControls();
                this.catChanLayout.setVisibility(View.VISIBLE);
                // If the list has channels, focus goes to it and the list moves to channelIndex
                // when that index is below channels.size(). An empty list sends focus to the
                // category list instead.
                if (this.channels.size() > 0) {
                    if (this.channelIndex < this.channels.size()) {
                        this.channelList.setSelection(this.channelIndex);
                    }
                    this.channelList.requestFocus();
                } else {
                    this.categoryList.requestFocus();
                }
            }
        } catch (Exception e11) {
            e11.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        StringUtils.logPair("onActivityResult req=", requestCode, ", res=", resultCode, "NormalExoTvAPlayerct");
        // A result for request 12219 turns playback back on and plays currentChannel again,
        // whatever the resultCode is.
        if (requestCode == 12219) {
            this.playAllowed = true;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // isTablet comes from a boolean resource and picks the window setup below.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.screenMetrics = new DisplayMetrics();
        Log.d("NormalExoTvAPlayerct", DisplayInfoFormatter.metricsLine(getWindowManager().getDefaultDisplay(), this.screenMetrics, "onCreate 11: ").append(this.isTablet).append(" ").append(this.screenMetrics.densityDpi).append(" ").append(this.screenMetrics.density).append(" ").append(this.screenMetrics.widthPixels).append(" ").append(this.screenMetrics.heightPixels).toString());
        this.uiModeManager = (UiModeManager) getSystemService("uimode");
        // The TV check, made from UI mode and density, picks the TV layout or the touch layout.
        // The same check later picks the category adapter, the channel row layout and the search
        // dialog layout.
        boolean isTvDevice = HomeActivity.isTvDevice(this.uiModeManager, this.screenMetrics.densityDpi);
        setContentView(isTvDevice ? R.layout.activity_m3u_tv_box_exo_normal_tv_player_tv : R.layout.activity_m3u_tv_box_exo_normal_tv_player);
        // Both branches keep the screen on and go full screen. The tablet branch also hides the
        // action bar and the system UI.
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
            this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
        } catch (Exception e10) {
            this.topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e10.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + displayMetrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Height: "), screenHeight, "NormalExoTvAPlayerct");
        // Sizes near common panels are snapped. A height of 1200 becomes 1080 and 700 becomes 720;
        // a width of 1900 becomes 1920 and 1300 becomes 1280. Values outside those ranges stay as
        // read.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else {
            if (screenHeight > 650 && screenHeight < 800) {
                screenHeight = 720;
            }
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        DisplayInfoFormatter.logValue(StringUtils.newBuilder("Width: "), screenWidth, "NormalExoTvAPlayerct");
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else {
            if (screenWidth > 1200 && screenWidth < 1350) {
                screenWidth = 1280;
            }
        }
        this.playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        this.epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            this.searchButton = (Button) findViewById(R.id.search_button);
            this.favouriteButton = (Button) findViewById(R.id.favourite_button);
            this.searchButton.setOnClickListener(v -> showSearchDialog());
            this.searchButton.setOnKeyListener(new FocusTrapKeyListener(this));
            // In a fresh onCreate, currentChannel has not been set yet. The button label is kept
            // current by playChannel and toggleFavourite.
            if (this.currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getChannels().contains(AppConfig.serverUrl + this.currentChannel.name)) {
                    this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            this.favouriteButton.setOnClickListener(v -> toggleFavourite());
            this.favouriteButton.setOnKeyListener(new FocusTrapKeyListener(this));
        } catch (Exception e11) {
            e11.printStackTrace();
        }
        this.catChanLayout = (RelativeLayout) findViewById(R.id.cat_chan_layout);
        this.viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelName = (TextView) findViewById(R.id.channel_full_name);
        findViewById(R.id.channel_full_program);
        findViewById(R.id.current_program_date_time);
        findViewById(R.id.channel_next_full_program);
        findViewById(R.id.next_program_date_time);
        // The seek bar runs from 0 to 100, and playChannel sets it back to 0 on every channel
        // start.
        this.progressBar = (SeekBar) findViewById(R.id.progressBar2);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.forwardSeconds = 0;
        this.backwardSeconds = 0;
        // OK starts out enabled, so the first centre press on the video toggles the panel.
        this.dpadOkEnabled = true;
        this.secForwardText = (TextView) findViewById(R.id.sec_forward);
        this.forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        this.forwardBackwardLayout.setVisibility(View.GONE);
        try {
            this.favouritesShown = false;
            this.playAllowed = true;
            this.categorySelectionReady = false;
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }
            this.historyStore = new HistoryStore(this);
            // Passes "no" because channelAdapter is still null here; "yes" would call
            // notifyDataSetChanged on it. Only AppData.favouriteNames is rebuilt.
            updateFavouriteChNameList("no");
            this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("NormalExoTvAPlayerct", "onCreate: " + ((screenWidth * 9) / 16));
            // The surface takes no focus and swallows clicks, so D-pad focus stays on the lists
            // and buttons.
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);
            this.surfaceView.setOnClickListener(new M3uTvBoxExoNormalTvPlayerActivity$EmptyClickListener());
            this.categoryList = (ListView) findViewById(R.id.cat_list);
            this.channelList = (ListView) findViewById(R.id.chan_list);
            this.categorySampleImg = (ImageView) findViewById(R.id.sample_img);
            this.resolutionText = (TextView) findViewById(R.id.channel_resolution);
            this.videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            // Every key on the category list first extends the panel timer. DPAD_RIGHT moves focus
            // to the top of the channel list, and makes the search and favourite buttons
            // unfocusable for 500 ms so that move cannot land on them. Returning false lets the
            // list handle the key as well.
            this.categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    showControls();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.dpadOkEnabled = false;
                    } else {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.dpadOkEnabled = true;
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                try {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.searchButton.setFocusable(false);
                                    M3uTvBoxExoNormalTvPlayerActivity.this.favouriteButton.setFocusable(false);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            M3uTvBoxExoNormalTvPlayerActivity.this.searchButton.setFocusable(true);
                                            M3uTvBoxExoNormalTvPlayerActivity.this.favouriteButton.setFocusable(true);
                                        }
                                    }, 500L);
                                    Log.d("NormalExoTvAPlayerct", "onKey: calls");
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelList.requestFocus();
                                    AnimationUtils.loadAnimation(M3uTvBoxExoNormalTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                                    AnimationUtils.loadAnimation(M3uTvBoxExoNormalTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            // Every key on the channel list extends the panel timer. LEFT sends focus back to the
            // category list. UP and DOWN record their direction in lastKeyPress and keep
            // epgSampleImg up until 500 ms after the last such key. Returning false lets the list
            // still move its selection.
            this.channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    showControls();
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.dpadOkEnabled = false;
                    } else {
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.dpadOkEnabled = true;
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                try {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.categoryList.requestFocus();
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                try {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.lastKeyPress = M3uTvBoxExoNormalTvPlayerActivity.this.keyDownPress;
                                    // While the image is up, only the timestamp moves. A new hide
                                    // chain is posted only when the image was hidden, so at most
                                    // one chain polls at a time.
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImg.getVisibility() == View.VISIBLE) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                    } else {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = false;
                                        new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHider, 100L);
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImg.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e12) {
                                    e12.printStackTrace();
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                try {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.lastKeyPress = M3uTvBoxExoNormalTvPlayerActivity.this.keyUpPress;
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImg.getVisibility() == View.VISIBLE) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                    } else {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = false;
                                        new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHider, 100L);
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                        M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImg.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e13) {
                                    e13.printStackTrace();
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            // Both lists start empty here, and populateChannelList then fills them with the first
            // live group.
            this.channels.clear();
            this.allChannels.clear();
            if (HomeActivity.isTvDevice(this.uiModeManager, displayMetrics.densityDpi)) {
                // Category names come from AppData.m3uLiveGroupNames; TV devices get the TV
                // adapter.
                this.categoryList.setAdapter(new CategoryTvAdapter(this, AppData.m3uLiveGroupNames(), 1));
            } else {
                this.categoryList.setAdapter(new CategoryListAdapter(this, AppData.m3uLiveGroupNames(), 0));
            }
            Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            // Must run after both lists are found, because it sets the category selection, builds
            // channelAdapter and starts the first channel.
            populateChannelList();
            // Moving the category cursor does not load anything at once. It records the row and
            // starts or extends the 500 ms categoryLoader delay, during which categorySampleImg is
            // shown. Example: scrolling past rows 3, 4 and 5 within 500 ms loads only row 5.
            this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "onItemSelected: catlist...");
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.categorySelectionReady) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategory = position;
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImg.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.categoryLoader, 100L);
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        // Set after the check, so only the very first callback is skipped.
                        M3uTvBoxExoNormalTvPlayerActivity.this.categorySelectionReady = true;
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // A click on the channel already playing toggles the overlay and shows its
                        // info; a click on another channel plays it.
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.channels.get(position) != null && M3uTvBoxExoNormalTvPlayerActivity.this.channels.get(position) == M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel) {
                            if (!"".toLowerCase().contains("".toLowerCase())) {
                                Objects.requireNonNull(M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel);
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.toggleCatChanLayout("from ch click");
                            M3uTvBoxExoNormalTvPlayerActivity.showChannelInfo(M3uTvBoxExoNormalTvPlayerActivity.this);
                            return;
                        }
                        Log.d("Ravi", "ijkVideoView Starts ");
                        // channelIndex is set before playChannel, because playChannel shows
                        // channelIndex + 1 as the channel number.
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelIndex = position;
                        StreamIndex streamIndex = M3uTvBoxExoNormalTvPlayerActivity.this.channels.get(position);
                        M3uTvBoxExoNormalTvPlayerActivity.this.playChannel(streamIndex);
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemLongClickListener(new M3uTvBoxExoNormalTvPlayerActivity$LongClickIgnorer());
            // Selection only updates selectedChannel and clears the viewing text; it never starts
            // playback. A position past the end of channels throws, and the catch logs it.
            this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        StreamIndex streamIndex = M3uTvBoxExoNormalTvPlayerActivity.this.channels.get(position);
                        M3uTvBoxExoNormalTvPlayerActivity.this.selectedChannel = streamIndex;
                        Objects.requireNonNull(streamIndex);
                        M3uTvBoxExoNormalTvPlayerActivity.this.viewingChannelText.setText("");
                    } catch (Exception e11) {
                        e11.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // A click loads the row right away, using the same row mapping as categoryLoader but
            // without the 500 ms delay or the sample image.
            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategory = position;
                        M3uTvBoxExoNormalTvPlayerActivity.this.channels.clear();
                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.clear();
                        if (position == 0) {
                            AppData.favouriteNames.clear();
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = true;
                            for (String next : M3uTvBoxExoNormalTvPlayerActivity.favouritesStore.getChannels()) {
                                try {
                                    if (next.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())) != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.channels.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())));
                                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())));
                                        AppData.favouriteNames.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())).name);
                                    }
                                } catch (Exception e11) {
                                    e11.printStackTrace();
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        } else if (position == 1) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = false;
                            Vector<String> entries = M3uTvBoxExoNormalTvPlayerActivity.this.historyStore.getChannels();
                            for (int size = entries.size() - 1; size >= 0; size--) {
                                String entry = entries.get(size);
                                if (entry.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(entry.substring(AppConfig.serverUrl.length())) != null) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channels.add(StreamIndex.byId.get(entry.substring(AppConfig.serverUrl.length())));
                                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(StreamIndex.byId.get(entry.substring(AppConfig.serverUrl.length())));
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        } else {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesShown = false;
                            Log.d("NormalExoTvAPlayerct", "run: else called...");
                            M3uTvBoxExoNormalTvPlayerActivity.this.channels.addAll(AppData.m3uLiveGroups.get(position - 2).streams);
                            M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.addAll(AppData.m3uLiveGroups.get(position - 2).streams);
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        }
                        // After any load, the list goes to the top and the first channel, if there
                        // is one, becomes selectedChannel. channelIndex is left unchanged and now
                        // indexes into the new list.
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                        try {
                            if (!M3uTvBoxExoNormalTvPlayerActivity.this.channels.isEmpty()) {
                                M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
                                m3uTvBoxExoNormalTvPlayerActivity.selectedChannel = m3uTvBoxExoNormalTvPlayerActivity.channels.get(0);
                            }
                        } catch (Exception e12) {
                            e12.printStackTrace();
                        }
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channels.size();
                        } catch (Exception e13) {
                            e13.printStackTrace();
                        }
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                }
            });
            // The panel is hidden first so that showControls sees it as gone, shows it and starts
            // the 11 s auto-hide. The lists are therefore visible when the player opens.
            this.catChanLayout.setVisibility(View.GONE);
            showControls();
        } catch (Exception e12) {
            e12.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Stops and releases the player and clears the field before the activity is destroyed.
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.stop();
            this.player.release();
            this.player = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // UP and DOWN change channel only while the panel is hidden; while it is open they move
        // the list selection. UP plays the next index and DOWN the previous one, and at either end
        // the current channel plays again. Example: with 10 channels, UP at index 9 and DOWN at
        // index 0 both replay the current channel.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.catChanLayout.getVisibility() == View.GONE) {
            try {
                if (this.channelIndex + 1 < this.channels.size()) {
                    int nextIndex = this.channelIndex + 1;
                    this.channelIndex = nextIndex;
                    playChannel(this.channels.get(nextIndex));
                } else {
                    playChannel(this.currentChannel);
                }
                // After each zap, channel info is shown, or its 5 s timer is pushed back if it is
                // already up.
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoTime = SystemClock.uptimeMillis();
                } else {
                    this.channelInfoHidden = false;
                    new Handler().postDelayed(this.channelInfoHider, 1000L);
                    this.channelInfoTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.catChanLayout.getVisibility() == View.GONE) {
            try {
                int previousIndex = this.channelIndex - 1;
                if (previousIndex >= 0) {
                    this.channelIndex = previousIndex;
                    playChannel(this.channels.get(previousIndex));
                } else {
                    playChannel(this.currentChannel);
                }
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoTime = SystemClock.uptimeMillis();
                } else {
                    this.channelInfoHidden = false;
                    new Handler().postDelayed(this.channelInfoHider, 1000L);
                    this.channelInfoTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e11) {
                e11.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (this.catChanLayout.getVisibility() == View.VISIBLE) {
                    this.catChanHidden = true;
                    this.catChanLayout.setVisibility(View.GONE);
                } else if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    try {
                        View view = this.channelInfoLayout;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } catch (Exception e12) {
                        e12.printStackTrace();
                    }
                    this.channelInfoHidden = true;
                } else if (this.backPressedOnce.booleanValue()) {
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                    this.backPressedOnce = Boolean.TRUE;
                    // Clears the flag after 3 s, so a later Back starts over with the toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            M3uTvBoxExoNormalTvPlayerActivity.this.backPressedOnce = Boolean.FALSE;
                        }
                    }, 3000L);
                }
                return true;
            } catch (Exception e13) {
                e13.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && this.dpadOkEnabled) {
            try {
                toggleCatChanLayout("from dpad ok");
            } catch (Exception e14) {
                e14.printStackTrace();
            }
        }
        // Up, down and centre presses handled above also reach super.onKeyDown, so the base class
        // decides the return value for them.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // playAllowed is cleared before the release. A StreamResolver still in flight then
            // builds a new player and a source, but does not prepare it.
            this.playAllowed = false;
            SimpleExoPlayer currentPlayer = this.player;
            if (currentPlayer != null) {
                currentPlayer.stop();
                this.player.release();
                this.player = null;
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Fills both lists with the first live group and selects category row 2, which maps to that
     * group. It builds channelAdapter over channels and plays the first stream. If m3uLiveGroups
     * is empty, get(0) throws, the catch logs it and channelAdapter is never created.
     */
    public final void populateChannelList() {
        try {
            this.channels.clear();
            this.allChannels.clear();
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            this.categoryList.requestFocus();
            this.categoryList.setSelection(2);
            LiveGroup liveGroup = AppData.m3uLiveGroups.get(0);
            this.channels.addAll(liveGroup.streams);
            this.allChannels.addAll(liveGroup.streams);
            liveGroup.streams.size();
            // TV devices get the TV row layout, and other devices get text_item7.
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService("uimode"), this.screenMetrics.densityDpi)) {
                this.channelAdapter = new ChannelLogoAdapter(this, R.layout.text_item_androidtv, this.channels);
            } else {
                this.channelAdapter = new ChannelLogoAdapter(this, R.layout.text_item7, this.channels);
            }
            this.channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);
            Vector<StreamIndex> vector = liveGroup.streams;
            // channelIndex becomes 0 only when the group has streams, so the first channel is
            // shown as number 1.
            if (vector != null && !vector.isEmpty()) {
                this.channelIndex = 0;
                playChannel(liveGroup.streams.get(0));
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Starts a channel. A null argument does nothing. Otherwise it resets the progress, sets
     * currentChannel, starts a StreamResolver thread, shows the playing sample, records history,
     * updates the favourite label and resets the info panel.
     */
    public final void playChannel(StreamIndex streamIndex) {
        if (streamIndex != null) {
            ProgressBar seekBar = this.progressBar;
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            // number is taken from channelIndex before anything else changes; for example,
            // channelIndex 4 shows "5. ".
            int number = this.channelIndex + 1;
            // Cancels any pending replay, so it cannot restart an older channel after this one.
            this.handler.removeCallbacks(this.replayRunnable);
            // Must be set before the thread starts, because StreamResolver reads currentChannel as
            // its request and later compares against it.
            this.currentChannel = streamIndex;
            // Each call starts its own thread. Results for earlier calls are dropped by the check
            // in StreamResolver, so fast zapping ends up playing only the last channel.
            new Thread(new StreamResolver(this)).start();
            Log.d("Ravi", "ijkVideoView Actually Starts ");
            try {
                // Shows playingSampleImg and starts its 500 ms hide chain, or only moves the
                // timestamp when the image is already up.
                if (this.playingSampleImg.getVisibility() == View.VISIBLE) {
                    this.playingSampleTime = SystemClock.uptimeMillis();
                } else {
                    this.playingSampleHidden = false;
                    new Handler().postDelayed(this.playingSampleHider, 100L);
                    this.playingSampleTime = SystemClock.uptimeMillis();
                    this.playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e10) {
                e10.printStackTrace();
            }
            try {
                // Despite its name, this records the channel in history.
                addFavourite(streamIndex.name);
            } catch (Exception e11) {
                e11.printStackTrace();
            }
            try {
                // The label reads "remove" when serverUrl plus the channel name is in the
                // favourites store, and "add" otherwise.
                if (this.currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getChannels().contains(AppConfig.serverUrl + this.currentChannel.name)) {
                        this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e12) {
                e12.printStackTrace();
            }
            // The name view is given only the number followed by a dot.
            this.channelName.setText(number + ". ");
            try {
                // Every channel gets the same placeholder drawable as its logo.
                Glide.with(this).load(R.drawable.placefinal2).into(this.channelLogo);
            } catch (Exception e13) {
                e13.printStackTrace();
            }
        }
    }

    /**
     * Shows channelInfoLayout until 5 s after the last call. channelInfoHider is started only if
     * the layout was hidden, so repeat calls just push the timer back.
     */
    public static void showChannelInfo(M3uTvBoxExoNormalTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.channelInfoTime = SystemClock.uptimeMillis();
            } else {
                activity.channelInfoHidden = false;
                new Handler().postDelayed(activity.channelInfoHider, 1000L);
                activity.channelInfoTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Same steps as showChannelInfo; seekHider calls it once the seek layout is hidden.
     */
    public static void showChannelInfoFromSeek(M3uTvBoxExoNormalTvPlayerActivity activity) {
        try {
            if (activity.channelInfoLayout.getVisibility() == View.VISIBLE) {
                activity.channelInfoTime = SystemClock.uptimeMillis();
            } else {
                activity.channelInfoHidden = false;
                new Handler().postDelayed(activity.channelInfoHider, 1000L);
                activity.channelInfoTime = SystemClock.uptimeMillis();
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /** Adds the playing channel to the favourites or removes it, and sets the button label to match. */
    public final void toggleFavourite() {
        try {
            if (this.currentChannel != null && favouritesStore != null) {
                // The key is serverUrl plus the channel name, the same form the label checks in
                // onCreate and playChannel use.
                String key = AppConfig.serverUrl + this.currentChannel.name;
                if (favouritesStore.getChannels().contains(key)) {
                    favouritesStore.removeChannel(key);
                    this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                } else {
                    favouritesStore.addChannel(key);
                    this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                }
                // Rebuilds favouriteNames and redraws the channel list, so its rows reflect the
                // change.
                updateFavouriteChNameList("yes");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favouriteNames from the store keys that resolve in StreamIndex.byId. With
     * "yes", in any letter case, it also redraws the channel list, which needs channelAdapter to
     * exist already.
     */
    public final void updateFavouriteChNameList(String str) {
        try {
            if (favouritesStore != null) {
                AppData.favouriteNames.clear();
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: clear...");
                for (String next : favouritesStore.getChannels()) {
                    try {
                        if (next.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())) != null) {
                            AppData.favouriteNames.add(StreamIndex.byId.get(next.substring(AppConfig.serverUrl.length())).name);
                            Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e10) {
                        e10.printStackTrace();
                    }
                }
            }
            if (str.equalsIgnoreCase("yes")) {
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChIdsList: called... " + AppData.favouriteNames.size());
                this.channelAdapter.notifyDataSetChanged();
                this.channelList.invalidate();
            }
        } catch (Exception e11) {
            e11.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Wraps the base context with the saved language before any resources are read.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(context));
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // onPause released the player, so a restart plays the last channel again when there is
        // one.
        StreamIndex streamIndex = this.currentChannel;
        if (streamIndex != null) {
            this.playAllowed = true;
            playChannel(streamIndex);
        }
        Log.d("NormalExoTvAPlayerct", "onRestart: called");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only turns playback back on. Replay after a stop happens in onRestart, and after request
        // 12219 in onActivityResult.
        this.playAllowed = true;
    }

    /**
     * Records serverUrl plus the name in the history store only when it is not already present, so
     * each channel appears once. A null historyStore is skipped.
     */
    public final void addFavourite(String str) {
        try {
            HistoryStore store = this.historyStore;
            if (store != null && !store.getChannels().contains(AppConfig.serverUrl + str)) {
                this.historyStore.addChannel(AppConfig.serverUrl + str);
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Shows catChanLayout and starts catChanHider with a 1 s first delay. If the panel is already
     * visible it only moves catChanTime, so one hide chain runs at a time.
     */
    public final void showControls() {
        try {
            if (this.catChanLayout.getVisibility() == View.VISIBLE) {
                this.catChanTime = SystemClock.uptimeMillis();
            } else {
                this.catChanHidden = false;
                new Handler().postDelayed(this.catChanHider, 1000L);
                this.catChanTime = SystemClock.uptimeMillis();
                this.catChanLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Opens a dialog that filters the channel list by name. OK with blank text keeps the dialog
     * open and shows a toast; otherwise it closes the dialog and rebuilds channels from
     * allChannels.
     */
    public final void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            // TV devices get the TV search layout.
            View inflate = HomeActivity.isTvDevice(this.uiModeManager, this.screenMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null) : getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            final EditText editText = (EditText) inflate.findViewById(R.id.search_et);
            Button button = (Button) inflate.findViewById(R.id.search_ok_button);
            Button button2 = (Button) inflate.findViewById(R.id.search_cancel_button);
            // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before
            // setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e10) {
                e10.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editText2 = editText;
                    if (editText2 != null && StringUtils.isBlank(editText2)) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, M3uTvBoxExoNormalTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String query = editText.getText().toString();
                    try {
                        if (query.length() != 0) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channels.clear();
                            // Matching is a case-insensitive substring test over the whole loaded
                            // category; for example, "news" matches "World NEWS HD". allChannels
                            // is left unchanged, so a later search again starts from the full
                            // category. A search with no match leaves the list empty until the
                            // next category load.
                            for (StreamIndex next : M3uTvBoxExoNormalTvPlayerActivity.this.allChannels) {
                                Objects.requireNonNull(next);
                                if (next.name.toLowerCase().contains(query.toLowerCase())) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channels.add(next);
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e12) {
                        e12.printStackTrace();
                    }
                }
            });
            // Cancel only closes the dialog and leaves the list as it was.
            button2.setOnClickListener(new M3uTvBoxExoNormalTvPlayerActivity$DialogDismissClickListener(dialog));
            dialog.show();
        } catch (Exception e11) {
            e11.printStackTrace();
        }
    }

    /**
     * Follows one level of 301, 302 or 303 redirect to find the stream URL, then builds or reuses
     * the player on the UI thread. Any other status keeps the channel URL.
     */
    public final class StreamResolver implements Runnable {
        /**
         * Activity whose currentChannel is read when the thread starts.
         */
        public M3uTvBoxExoNormalTvPlayerActivity activity;

        public StreamResolver(M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity) {
            this.activity = m3uTvBoxExoNormalTvPlayerActivity;
        }

        @Override
        public void run() {
            // Snapshot of the channel this thread resolves; the UI step compares it with
            // currentChannel.
            final StreamIndex requestedChannel = this.activity.currentChannel;
            String resolvedUrl = requestedChannel.url;
            try {
                URL url = new URL(resolvedUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("User-Agent", "cardimumtea");
                // Redirects are not followed automatically, so the Location header can be read;
                // only one hop is resolved.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.connect();
                httpURLConnection.setReadTimeout(5000);
                int responseCode = httpURLConnection.getResponseCode();
                Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);
                String headerField;
                if (responseCode != 200) {
                    if (responseCode == 301 || responseCode == 302 || responseCode == 303) {
                        headerField = httpURLConnection.getHeaderField("Location");
                        if (headerField.startsWith("/")) {
                            headerField = url.getProtocol() + "://" + url.getHost() + headerField;
                        }
                    } else {
                        Log.d("NormalExoTvAPlayerct", "- default call...");
                        headerField = resolvedUrl;
                    }
                } else {
                    headerField = resolvedUrl;
                }
                httpURLConnection.disconnect();
                resolvedUrl = headerField;
            } catch (Exception e10) {
                e10.printStackTrace();
            }
            final String streamUrl = resolvedUrl;
            // Player calls must run on the UI thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
                    // Example: A is started, then B before A resolves. A's result finds
                    // currentChannel == B and is dropped.
                    if (m3uTvBoxExoNormalTvPlayerActivity.currentChannel != requestedChannel) {
                        return;
                    }
                    // The player is built once and kept until onPause or onDestroy releases it. It
                    // renders into surfaceView and gets the event and video listeners.
                    if (m3uTvBoxExoNormalTvPlayerActivity.player == null) {
                        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                        m3uTvBoxExoNormalTvPlayerActivity.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                        DefaultLoadControl loadControl = new DefaultLoadControl();
                        m3uTvBoxExoNormalTvPlayerActivity.player = new SimpleExoPlayer.Builder(m3uTvBoxExoNormalTvPlayerActivity, new DefaultRenderersFactory(m3uTvBoxExoNormalTvPlayerActivity)).setTrackSelector(m3uTvBoxExoNormalTvPlayerActivity.trackSelector).setLoadControl(loadControl).build();
                        m3uTvBoxExoNormalTvPlayerActivity.player.setVideoSurfaceView(m3uTvBoxExoNormalTvPlayerActivity.surfaceView);
                        m3uTvBoxExoNormalTvPlayerActivity.player.addListener(new PlayerEventListener(m3uTvBoxExoNormalTvPlayerActivity));
                        m3uTvBoxExoNormalTvPlayerActivity.player.addVideoListener(new PlayerVideoListener(m3uTvBoxExoNormalTvPlayerActivity));
                    }
                    // Stops any current playback before a new source is prepared.
                    m3uTvBoxExoNormalTvPlayerActivity.player.stop();
                    // Every stream gets a new OkHttp client with AllowAllHostnameVerifier.
                    // DefaultDataSourceFactory wraps it so non-HTTP URIs are handled too.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.hostnameVerifier(new AllowAllHostnameVerifier());
                    OkHttpClient client = builder.build();
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(client);
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(m3uTvBoxExoNormalTvPlayerActivity, bandwidthMeter, httpDataSourceFactory);
                    // A URL with no path gives null, which is replaced by an empty string so the
                    // contains checks below still work.
                    String lastPathSegment = Uri.parse(streamUrl).getLastPathSegment();
                    if (lastPathSegment == null) {
                        lastPathSegment = "";
                    }
                    MediaSource mediaSource;
                    // The source type is chosen from the last path segment: m3u or m3u8 means HLS,
                    // mpd means DASH, and anything else uses the extractor source. A URL with no
                    // path uses the extractor source.
                    if (!lastPathSegment.contains("m3u8") && !lastPathSegment.contains("m3u") && !lastPathSegment.contains("M3U8") && !lastPathSegment.contains("M3U")) {
                        if (!lastPathSegment.contains("mpd") && !lastPathSegment.contains("MPD")) {
                            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                            Uri uri = Uri.parse(streamUrl);
                            // The progressive source checks whether to go on loading every 1048576
                            // bytes, which is 1 MiB.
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
                    // Without playAllowed, the source is built but not prepared, so nothing plays
                    // until a later playChannel call.
                    if (m3uTvBoxExoNormalTvPlayerActivity.playAllowed) {
                        m3uTvBoxExoNormalTvPlayerActivity.player.prepare(mediaSource);
                        m3uTvBoxExoNormalTvPlayerActivity.player.setPlayWhenReady(true);
                    }
                }
            });
        }
    }
}
