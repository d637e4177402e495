/*
 * A full-screen live TV player activity that shows a category list and a channel list over an
 * ExoPlayer video surface, plus a channel info banner and a short EPG list. onCreate wires the
 * views and list listeners, then loadSavedChannel restores the last category and channel from
 * PlaybackStore, or falls back to loadDefaultCategory. playChannel records playback and history,
 * then starts a StreamResolver thread; the resolver follows at most one redirect and then, on the
 * UI thread, picks an HLS, DASH or progressive source from the URL. The Vector `channels`,
 * `selectedChannelIndex` and the current category id and name are shared by the list listeners,
 * the key handler and the restore methods. Overlays hide through self-reposting Runnables that
 * compare SystemClock.uptimeMillis() with a "shown at" timestamp that user actions keep
 * refreshing. Player errors, buffering and stream end schedule reloadTask on `handler`, and the
 * ready state or first rendered frame cancel it.
 */
package com.media.alriyadtifi.OldLiveTv;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import app.adapters.CategoryListAdapter;
import app.adapters.CategoryTvAdapter;
import app.adapters.ChannelListAdapter;
import app.adapters.ShortEpgListAdapter;
import app.adapters.ShortEpgTvAdapter;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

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

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;
import app.livetv.db.PlaybackStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.ui.FocusTrapKeyListener;

import app.model.LiveStream;
import app.model.LocalEpgProgram;
import app.model.StreamCategory;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;

import okhttp3.OkHttpClient;

public class ONExoTvPlayerActivity extends AppCompatActivity {

    public SurfaceView surfaceView;
    public ListView shortEpgList;
    public RequestQueue requestQueue;
    /**
     * Time-of-day formatter; onCreate and clockTask each replace it with a new "HH:mm" instance.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Three flash images: playingSampleImg appears when a channel starts and sampleHideTask hides
     * it, epgSampleImg appears on up or down in the channel list and epgHideTask hides it, and
     * sampleImg appears while the category selection moves and categoryLoadTask hides it.
     */
    public ImageView playingSampleImg, epgSampleImg, sampleImg;
    /**
     * reloadTask is only ever posted through this handler, so handler.removeCallbacks(reloadTask)
     * in playChannel, onDestroy and the player listeners cancels every pending retry; the other
     * timers are posted on new Handler instances.
     */
    public Handler handler = new Handler();
    public DisplayMetrics metrics;
    /**
     * Uptime in milliseconds of the latest playChannel call; sampleHideTask measures its 700 ms
     * quiet period from this value.
     */
    public long sampleShownAt;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    /**
     * epgHidden and sampleHidden stop their hide tasks from reposting once the image is gone.
     * catListReady starts false so that the first onItemSelected callback from catList only arms
     * it and does not trigger a category load.
     */
    public boolean epgHidden, sampleHidden, catListReady;
    /**
     * Delay before reloadTask replays the current channel after a player error, a buffering state
     * or the end of the stream.
     */
    public int retryDelayMs = 5000;
    /**
     * keyUpPress and keyDownPress are fixed markers; the channel list key listener copies one of
     * them into lastKey on each up or down press, and epgHideTask compares lastKey with
     * keyDownPress.
     */
    public String keyUpPress = "keyUpPress";
    public String keyDownPress = "keyDownPress";
    public String lastKey = "";

    /**
     * Debounce for the EPG flash image: while less than 700 ms have passed since epgShownAt, the
     * task reposts itself every 100 ms, and once 700 ms pass with no new key press it hides
     * epgSampleImg and sets epgHidden. Example: presses at t=0 and t=400 ms keep it visible, and
     * the first poll after t=1100 ms hides it.
     */
    public Runnable epgHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - epgShownAt > 700) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(GONE);

                    try {

                        int position = 0;
                        String shortEpgUrl = "";
                        if (lastKey.equals(keyDownPress)) {
                            if (chanList == null) {
                                return;
                            }
                            try {
                                position = chanList.getSelectedItemPosition();

                                if (channels != null) {
                                    if (!channels.isEmpty()) {

                                        if (position < channels.size()) {
                                            shortEpgUrl = AppConfig.serverUrl + AppConfig.playerApiPath + AppConfig.username + AppConfig.password + channels.get(position).streamId;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // for channelList
                            if (chanList == null) {
                                return;
                            }
                            try {
                                position = chanList.getSelectedItemPosition();

                                if (channels != null) {
                                    if (!channels.isEmpty()) {

                                        if (position >= 0) {
                                            shortEpgUrl = AppConfig.serverUrl + AppConfig.playerApiPath + AppConfig.username + AppConfig.password + channels.get(position).streamId;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The repost happens only while epgHidden is false, so a chain ends once it
                    // has hidden the image.
                    if (!epgHidden) {
                        new Handler().postDelayed(epgHideTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same debounce as epgHideTask for the image shown on each channel start: it polls every 100
     * ms and hides playingSampleImg 700 ms after the most recent playChannel call, so fast zapping
     * keeps the image on screen until the user stops.
     */
    public Runnable sampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - sampleShownAt > 700) {
                    sampleHidden = true;
                    playingSampleImg.setVisibility(GONE);
                } else {
                    if (!sampleHidden) {
                        new Handler().postDelayed(sampleHideTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The channel most recently passed to playChannel; reloadTask, onRestart, onActivityResult and
     * the key handler's end-of-list case replay it.
     */
    public LiveStream currentChannel;
    /**
     * Rows shown by chanList, in the same order; a chanList position and selectedChannelIndex
     * index straight into this Vector. Category switches, search, favourites and history clear and
     * refill it in place, then call chanAdapter.notifyDataSetChanged().
     */
    public Vector<LiveStream> channels = new Vector<LiveStream>();

    /**
     * Copied from AppConfig in onCreate and used in playChannel to build the stream path.
     */
    public String username, password;
    public SeekBar progressBar;
    public View channelInfoLayout;
    public RelativeLayout videoViewLayout;

    /**
     * Cleared in onPause and set again in onResume, onRestart and onActivityResult; the
     * StreamResolver UI callback only prepares and starts the player while it is true, so a
     * resolve that finishes after the activity paused does not start playback.
     */
    public boolean shouldPlay;

    /**
     * Retry action that replays currentChannel; the player listeners post it with retryDelayMs,
     * and playChannel, onDestroy, the ready state and the first rendered frame remove it.
     */
    public Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Index in channels of the channel being played, or -1 before any channel is chosen; DPAD up
     * and down on the bare video step from here, and toggleCatChanLayout selects this row when the
     * overlay opens.
     */
    public int selectedChannelIndex = -1;

    public RelativeLayout catChanLayout;
    public TextView viewingChannelText;
    public ListView catList;
    public ListView chanList;
    /**
     * Row of catList last selected or clicked: 0 is favourites, 1 is history, and 2 or more is a
     * named live category looked up through AppData.liveCategoryNames().
     */
    public int selectedCatIndex;
    public ChannelListAdapter chanAdapter;
    /**
     * "0" for favourites, "1" for history, otherwise the StreamCategory id; PlaybackStore saves it
     * along with the name below, and loadSavedChannel reads both back.
     */
    public String currentCategoryId;
    /**
     * "Favourite", "History" or the StreamCategory name; playChannel, addToHistory, the long-click
     * handler and onRestart test it against blocked words before saving or offering favourites.
     */
    public String currentCategoryName;
    public String resolutionText;
    public TextView resolutionView;
    /**
     * Set when a channel row is long-pressed, and cleared when the favourites dialog closes
     * through one of its buttons or 800 ms after a refusal; while set, onItemClick plays nothing
     * and DPAD_CENTER does not toggle the overlay.
     */
    public boolean longPressActive = false;
    public UiModeManager uiModeManager;

    /**
     * These two flags pick which long-press dialog appears: remove from favourites, remove from
     * history, or add and remove for any other category.
     */
    public boolean inFavourites = false;
    public boolean inHistory = false;
    /**
     * Uptime of the last catList selection change while the overlay is in use; categoryLoadTask
     * waits until 500 ms pass without a newer change.
     */
    public long catSelectedAt;
    public boolean catSampleHidden;
    /**
     * Name of the long-pressed channel, captured before the dialog opens so that its button
     * handlers act on that channel even after the list changes.
     */
    public String pendingChannelName = "";

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    /**
     * Rebuilt from the track selector's mapped track info on each first rendered frame.
     */
    public ArrayList<TrackItem> subtitleTracks;
    public ArrayList<TrackItem> videoTracks;
    public ArrayList<TrackItem> audioTracks;

    /**
     * Shows the favourites list and resumes lastChannelName inside it. Store entries are serverUrl
     * followed by the channel name, so each entry that starts with the current serverUrl has the
     * prefix cut off and is looked up in LiveStream.streamsByName. Example: with serverUrl S, the
     * entry S + "News" becomes the key "News". Entries for other servers or unknown names are
     * skipped. If the store is missing, no favourite resolves or the name is absent, it falls back
     * to loadDefaultCategory.
     */
    public final void restoreFavourites(String lastChannelName) {
        try {
            inFavourites = true;
            inHistory = false;
            channels.clear();
            // favouriteNames is rebuilt in step with channels from the same store entries.
            AppData.favouriteNames.clear();
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            if (favourites != null) {
                Vector<String> items = favourites.getChannels();
                for (String item : items) {
                    try {
                        if (item.startsWith(AppConfig.serverUrl)) {
                            if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                AppData.favouriteNames.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())).name);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (channels != null && !channels.isEmpty()) {
                    // A new adapter is built over channels, with the Android TV row layout when
                    // HomeActivity.isTvDevice reports a TV and the phone row layout otherwise, and
                    // attached so chanList shows the rebuilt list.
                    chanAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels) :
                            new ChannelListAdapter(this, R.layout.text_item7, channels);
                    chanAdapter.notifyDataSetChanged();
                    chanList.setAdapter(chanAdapter);
                    int channelIndex = -1;
                    // Linear search by exact, case-sensitive name; when names repeat, the first
                    // match wins.
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(lastChannelName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        selectedChannelIndex = channelIndex;
                        loadShortEpg(channelIndex);
                        // Row 0 of catList is the favourites entry.
                        catList.setSelection(0);
                        LiveStream channel = channels.get(channelIndex);
                        //update list and just play the correct channel. Wont refetch.
                        if (channel != null) {
                            chanList.setSelection(channelIndex);
                            chanList.requestFocus();
                            playChannel(channel);
                            try {
                                channels.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning here skips the default-category fallback at the end, which
                            // only runs when no saved channel could be played.
                            return;
                        } else {
                            Log.d("OExoTvPlayerAct", "Fav Fresh Load: 1");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                }

            } else {
                Log.d("OExoTvPlayerAct", "Fav Fresh Load: 5");
            }
            // Reached when the favourites store is null, no entry resolved to a channel, or the
            // saved name is not in the list.
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * History counterpart of restoreFavourites: it rebuilds channels from HistoryStore with the
     * newest entry first, selects row 1 of catList and plays lastChannelName. Example: store order
     * [A, B, C] gives channels [C, B, A]. Unlike favourites, it does not touch
     * AppData.favouriteNames. When nothing matches, it falls back to loadDefaultCategory.
     */
    public final void restoreHistory(String lastChannelName) {
        try {
            inFavourites = false;
            inHistory = true;
            channels.clear();
            currentCategoryId = "1";
            currentCategoryName = "History";
            if (historyStore != null) {
                Vector<String> items = historyStore.getChannels();
                //Show channels in reverse order so the newest come first.
                for (int i = items.size() - 1; i >= 0; i--) {
                    String item = items.get(i);
                    if (item.startsWith(AppConfig.serverUrl)) {
                        if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                            channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                        }
                    }
                }

                if (channels != null && !channels.isEmpty()) {
                    chanAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels) :
                            new ChannelListAdapter(this, R.layout.text_item7, channels);
                    chanAdapter.notifyDataSetChanged();
                    chanList.setAdapter(chanAdapter);

                    int channelIndex = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).name.equals(lastChannelName)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    if (channelIndex != -1) {
                        selectedChannelIndex = channelIndex;
                        loadShortEpg(channelIndex);
                        // Row 1 of catList is the history entry.
                        catList.setSelection(1);
                        LiveStream channel = channels.get(channelIndex);
                        //update list and just play the correct channel. Wont refetch.
                        if (channel != null) {
                            chanList.setSelection(channelIndex);
                            chanList.requestFocus();
                            playChannel(channel);
                            try {
                                channels.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            Log.d("OExoTvPlayerAct", "His Fresh Load: 1");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                }

            } else {
                Log.d("OExoTvPlayerAct", "His Fresh Load: 5");
            }
            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list key listeners clear this on DPAD_CENTER down and set it again on up, so onKeyDown
     * ignores a center press that begins while a list is handling keys; onCreate sets it to true.
     */
    public boolean okEnabled;

    /**
     * Restores the last played channel from PlaybackStore. All three saved values must be
     * non-empty, and if any is empty the method returns without loading a category at all.
     * "Favourite" and "History", compared without case, go to their own restore methods. Any other
     * id goes through StreamCategory.findById; the method fills channels, finds the channel by
     * exact name, selects the catList row whose name matches and plays it. A missing category or
     * channel ends in loadDefaultCategory.
     */
    public final void loadSavedChannel() {
        try {
            // Clearing first means a failed restore leaves an empty list before the fallback
            // refills it.
            channels.clear();
            String string = playbackStore.getCategoryId();
            if (string != null && !string.isEmpty()) {
                Log.d("OExoTvPlayerAct", "onCreate: reload...");
                String categoryId = playbackStore.getCategoryId();
                String categoryName = playbackStore.getCategoryName();
                String channelName = playbackStore.getChannelName();

                if (categoryId == null || categoryId.isEmpty() || categoryName == null || categoryName.isEmpty()
                        || channelName == null || channelName.isEmpty()) {
                    return;
                }
                Log.d("OExoTvPlayerAct", "onCreate: " + categoryId);
                Log.d("OExoTvPlayerAct", "onCreate: " + categoryName);
                Log.d("OExoTvPlayerAct", "onCreate: " + channelName);
                if (categoryName.equalsIgnoreCase("Favourite")) {
                    restoreFavourites(channelName);
                    return;
                }
                if (categoryName.equalsIgnoreCase("History")) {
                    restoreHistory(channelName);
                    return;
                }

                StreamCategory currentCategory = StreamCategory.findById(categoryId);
                if (currentCategory != null) {
                    channels.addAll(currentCategory.streams);
                    currentCategoryId = currentCategory.id;
                    currentCategoryName = currentCategory.name;
                    chanAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels) :
                            new ChannelListAdapter(this, R.layout.text_item7, channels);
                    chanAdapter.notifyDataSetChanged();
                    chanList.setAdapter(chanAdapter);
                    if (channels != null) {

                        int channelIndex = -1;
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).name.equals(channelName)) {
                                channelIndex = i;
                                break;
                            }
                        }

                        if (channelIndex != -1) {
                            Log.d("OExoTvPlayerAct", "onCreate channel index: " + channelIndex);
                            selectedChannelIndex = channelIndex;
                            loadShortEpg(channelIndex);
                            try {
                                channels.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Position of the category name in AppData.liveCategoryNames(), the
                            // same list onCreate passes to the category adapter, so it is the row
                            // to highlight; -1 leaves the catList selection alone.
                            int catIndex = AppData.liveCategoryNames().indexOf(categoryName);
                            Log.d("OExoTvPlayerAct", "onCreate: cat index: " + catIndex);
                            if (catIndex != -1) {
                                catList.setSelection(catIndex);
                            }
                            LiveStream channel = channels.get(channelIndex);
                            //update list and just play the correct channel. Wont refetch.
                            if (channel != null) {
                                chanList.setSelection(channelIndex);
                                chanList.requestFocus();
                                playChannel(channel);
                                return;
                            } else {
                                Log.d("OExoTvPlayerAct", "Fresh Load: 1");
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "Fresh Load: 2");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fresh Load: 3");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fresh Load: 4");
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fresh Load: 5");
            }
            loadDefaultCategory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for 3 seconds after a top-level BACK press; a second BACK in that window finishes the
     * activity.
     */
    public Boolean backPressed = Boolean.FALSE;

    /**
     * Remote key handling on the activity. With the overlay hidden, DPAD_UP plays the next index
     * and DPAD_DOWN the previous one; at either end it replays currentChannel. Example: with 10
     * channels at index 9, UP replays channel 9. BACK closes the overlay first, then the info
     * banner, and otherwise needs a double press to exit. DPAD_CENTER toggles the overlay when
     * okEnabled is set. Every other key, and UP and DOWN after they are handled, still reach
     * super.onKeyDown.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && (catChanLayout.getVisibility() == View.GONE)
            ) {
            try {
                LiveStream channel = null;
                // UP moves to a higher index in channels, that is, one row lower in the list.
                if (selectedChannelIndex + 1 < channels.size()) {
                    selectedChannelIndex++;
                    channel = channels.get(selectedChannelIndex);
                } else {
                    channel = currentChannel;
                }

                playChannel(channel);
                // When the banner is already up, only its timestamp moves forward so the running
                // infoHideTask keeps it up longer; when it is hidden, a new infoHideTask starts 1
                // s later and the banner appears.
                if (channelInfoLayout.getVisibility() == VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(infoHideTask, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (catChanLayout.getVisibility() == View.GONE)
            ) {

            try {
                LiveStream channel = null;
                if (selectedChannelIndex - 1 >= 0) {
                    selectedChannelIndex--;
                    channel = channels.get(selectedChannelIndex);
                } else {
                    channel = currentChannel;
                }
                playChannel(channel);
                if (channelInfoLayout.getVisibility() == VISIBLE) {
                    infoShownAt = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(infoHideTask, 1000);
                    infoShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (catChanLayout.getVisibility() == View.VISIBLE) {
                    overlayHidden = true;
                    catChanLayout.setVisibility(GONE);
                } else if (channelInfoLayout.getVisibility()==View.VISIBLE){
                    try {
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    infoHidden = true;
                }
                else {
                    if (backPressed) finish();
                    else {
                        Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                        backPressed = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressed = false;
                            }
                        }, 3000);
                    }
                }
                // BACK is consumed in each branch that does not throw, so super.onKeyDown never
                // sees it and cannot finish the activity on the first press.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && okEnabled) {
            try {
                // A DPAD_CENTER press that arrives during a long press is swallowed so it does not
                // open or close the overlay.
                if (longPressActive) {
                    return true;
                }
                toggleCatChanLayout("from dpad ok");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Counter that each new StreamResolver increments when it is constructed; only the UI callback
     * of the resolver holding the current value may touch the player.
     */
    private int resolveGeneration;

    /**
     * Resolves a channel URL on a worker thread, then configures the player on the UI thread. It
     * opens a connection with automatic redirects turned off, and on a 301, 302 or 303 it replaces
     * the URL with the Location header, resolving a path-only value against the request URL; only
     * one hop is followed. If any step throws, the original URL is kept. The UI step drops out if
     * a newer resolver exists, builds an OkHttp-backed data source and chooses HLS, DASH or
     * progressive playback from the last path segment.
     */
    public final class StreamResolver implements Runnable {
        /**
         * The initializer runs in the constructor, which playChannel calls on the UI thread, so
         * the counter is changed and compared on the same thread. Example: zapping to A and then B
         * gives A generation 1 and B generation 2, so A's late callback sees 1 != 2 and returns.
         */
        private final int generation = ++resolveGeneration;
        public ONExoTvPlayerActivity activity;
        public String streamUrl;

        public StreamResolver(ONExoTvPlayerActivity tvPlayerActivity, String streamUrl) {
            this.activity = tvPlayerActivity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            String k = this.streamUrl;
            try {
                // For HTTPS it first calls allowAllSsl, which replaces the default
                // HttpsURLConnection socket factory before this connection opens.
                if (k.startsWith("https://")) {
                    activity.allowAllSsl();
                }
                URL url = new URL(k);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "cardimumtea");

                // With redirects off, a 3xx response reaches the switch below, so the code can
                // read Location itself and keep the redirected URL for the player.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                connection.setReadTimeout(5000);

                int status = connection.getResponseCode();

                Log.v("OExoTvPlayerAct", " - Status: " + status);
                // A 200 response or any code other than 301, 302 or 303 leaves k as the original
                // URL. Example: a 302 with Location "/live/1.m3u8" becomes that path on the
                // request's scheme, host and port.
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    default:
                        Log.d("OExoTvPlayerAct", "- default call...");
                        break;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case 303:
                        String location = connection.getHeaderField("Location");
                        // A 3xx response without a Location header throws here; the catch below
                        // keeps the original URL and playback still goes ahead with it.
                        if (location.startsWith("/")) {
                            location = new URL(url, location).toString();
                        }
                        k = location;
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Final copy so the UI-thread Runnable can capture the resolved URL.
            final String resolvedUrl = k;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A newer channel request supersedes this one.
                        if (generation != resolveGeneration) {
                            return;
                        }
                        // The player is null after onPause released it or before the first
                        // channel, so it is created lazily here on the UI thread.
                        if (activity.player == null) {
                            initPlayer();
                        }
                        // Stopping drops the previous channel's media before the new source is
                        // prepared.
                        activity.player.stop();

                        OkHttpClient.Builder build = new OkHttpClient.Builder();
                        build.hostnameVerifier(new AllowAllHostnameVerifier());
                        OkHttpClient httpClient = build.build();
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        MediaSource mediaSource1 = null;
                        OkHttpDataSourceFactory httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient);
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, bandwidthMeter, httpDataSourceFactory);
                        // Source type comes from text in the last path segment: "m3u" or "m3u8" in
                        // either case gives HLS, "mpd" gives DASH, and anything else, such as
                        // "123.ts" or a bare "123", is played as a progressive stream. A URL with
                        // no path makes this segment null, and the throw is caught below, so
                        // nothing is prepared.
                        String lastPathSegment = Uri.parse(resolvedUrl).getLastPathSegment();
                        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8")
                                || lastPathSegment.contains("M3U")) {

                            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

                            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                            factory.setExtractorFactory(hlsExtractorFactory);
                            mediaSource1 = factory.createMediaSource(Uri.parse(resolvedUrl));

                        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
                            mediaSource1 = new DashMediaSource.Factory(dataSourceFactory)
                                    .createMediaSource(Uri.parse(resolvedUrl));
                        } else {
                            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

                            Uri uri = Uri.parse(resolvedUrl);
                            // The progressive source checks whether to continue loading after each
                            // 1048576 bytes (1 MiB) and uses the default load error policy.
                            mediaSource1 = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                        }
                        // Preparing only while shouldPlay is set keeps a resolve that finishes
                        // after onPause from starting audio or video in the background.
                        if (shouldPlay) {
                            player.prepare(mediaSource1);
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
     * Set in onDestroy; clockTask checks it so that it stops reposting itself.
     */
    public boolean destroyed;

    /**
     * Cancels any pending channel retry and releases the player before the activity is torn down.
     */
    @Override
    public final void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(reloadTask);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Static, so one FavouritesStore is shared by every instance of this activity; onCreate
     * creates it only when it is still null.
     */
    public static FavouritesStore favourites = null;
    public HistoryStore historyStore;
    public PlaybackStore playbackStore;


    public boolean isTablet;

    /**
     * Sets up the screen. It picks the TV or phone layout, applies full-screen and keep-screen-on
     * flags, snaps screen sizes, finds the views, opens the favourites, history and playback
     * stores, and attaches the list adapters and listeners. It ends by showing the overlay and
     * restoring the saved channel. Most setup sits in one try block, so a failure there stops the
     * steps after it without crashing the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("OExoTvPlayerAct", "onCreate 11: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        // The same isTvDevice check also decides the row layouts of the EPG, category and channel
        // lists, so the screen and its rows agree.
        setContentView(HomeActivity.isTvDevice(uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ?
                R.layout.activity_on_exo_tv_player_tv : R.layout.activity_on_exo_tv_player);
        // The isTablet resource flag picks the full-screen setup: tablets also hide the action bar
        // and the system UI through HomeActivity.hideSystemUi, while other devices only get the
        // window flags.
        if (isTablet) {
            //for tablet
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            //for mobile
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("OExoTvPlayerAct", "metrics density: " + displayMetrics.density);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Reported sizes close to common TV modes are snapped to exact values: a height between
        // 1001 and 1399 becomes 1080 and one between 651 and 799 becomes 720. Example: a reported
        // height of 1032 becomes 1080, while 900 stays 900.
        screenHeight = w.getDefaultDisplay().getHeight();
        Log.d("OExoTvPlayerAct", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = w.getDefaultDisplay().getWidth();
        Log.d("OExoTvPlayerAct", "Width: " + screenWidth);
        // The width is snapped the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes
        // 1280. Example: 1904 becomes 1920.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The EPG adapter holds shortEpgItems, the same Vector that loadShortEpg hands to
        // ShortEpgListener; the list cannot take focus, so DPAD navigation passes over it.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        shortEpgList.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                new ShortEpgTvAdapter(shortEpgItems, this) : new ShortEpgListAdapter(shortEpgItems, this));
        shortEpgList.setFocusable(false);

        TextView viewingChannelProgram, channelFullProgram,
                currentProgramDateTime, nextFullProgram, nextProgramDateTime;
        catChanLayout = (RelativeLayout) findViewById(R.id.cat_chan_layout);
        playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            // The search button stays invisible for the first 1300 ms and then appears; a click
            // opens showSearchDialog.
            searchButton = findViewById(R.id.search_button);
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> searchButton.setVisibility(View.VISIBLE), 1300);
            searchButton.setOnClickListener(v -> showSearchDialog());
            searchButton.setOnKeyListener(new FocusTrapKeyListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        nextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        okEnabled = true;
        TextView increaseForward = (TextView) findViewById(R.id.sec_forward);
        LinearLayout forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The forward and backward controls are hidden on this live player.
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            username = AppConfig.username;
            password = AppConfig.password;
            inFavourites = false;
            shouldPlay = true;
            catListReady = false;
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            historyStore = new HistoryStore(this);
            playbackStore = new PlaybackStore(this);
            // "no" rebuilds favouriteNames without refreshing chanAdapter, which does not exist
            // yet at this point.
            updateFavouriteNames("no");

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("OExoTvPlayerAct", "onCreate: " + screenWidth * 9 / 16);

            // The video surface cannot take focus, so DPAD focus stays on the lists and the
            // activity key handler; its click listener does nothing.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            sampleImg = (ImageView) findViewById(R.id.sample_img);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);


            try {
                Calendar calendar = Calendar.getInstance();

                sdf = new SimpleDateFormat("HH:mm");
                // Starts the 20-second clockTask cycle.
                new Handler().postDelayed(clockTask, 20000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any key on the category list shows the overlay or extends its auto-hide. DPAD_CENTER
            // down and up switch okEnabled off and on. DPAD_RIGHT moves focus to the first channel
            // row and makes the search button unfocusable for 500 ms so that focus does not land
            // on it. Returning false lets the ListView still handle every key.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    showCatChanLayout();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        okEnabled = false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        okEnabled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            //to prevent going to search button from here
                            searchButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            }, 500);

                            chanList.setSelection(0);
                            chanList.requestFocus();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return false;
                }
            });


            // Any key on the channel list also keeps the overlay open and switches okEnabled
            // around DPAD_CENTER the same way. DPAD_LEFT sends focus to the category list. DPAD_UP
            // and DOWN record the direction in lastKey and flash the EPG sample image through the
            // epgHideTask debounce. Returning false keeps normal ListView scrolling.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    showCatChanLayout();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        okEnabled = false;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        okEnabled = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKey = keyDownPress;
                            if (epgSampleImg.getVisibility() == VISIBLE) {
                                epgShownAt = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(epgHideTask, 100);
                                epgShownAt = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKey = keyUpPress;
                            if (epgSampleImg.getVisibility() == VISIBLE) {
                                epgShownAt = SystemClock.uptimeMillis();
                            } else {
                                epgHidden = false;
                                new Handler().postDelayed(epgHideTask, 100);
                                epgShownAt = SystemClock.uptimeMillis();
                                epgSampleImg.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Rows come from AppData.liveCategoryNames(); rows 0 and 1 are favourites and history,
            // and the named categories start at row 2.
            ArrayAdapter catAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                    new CategoryTvAdapter(this, AppData.liveCategoryNames(), 1) :
                    new CategoryListAdapter(this, AppData.liveCategoryNames(), 0);
            catList.setAdapter(catAdapter);

            // Scrolling the category list shows sampleImg and starts categoryLoadTask, or only
            // refreshes catSelectedAt when a load is already pending, so a category loads once the
            // selection rests for 500 ms. Example: three moves 200 ms apart give a single load
            // about 500 ms after the last one. The first callback only sets catListReady.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    try {
                        Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                        if (catListReady) {
                            selectedCatIndex = position;
                            if (sampleImg.getVisibility() == VISIBLE) {
                                catSelectedAt = SystemClock.uptimeMillis();
                            } else {
                                catSampleHidden = false;
                                new Handler().postDelayed(categoryLoadTask, 100);
                                catSelectedAt = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(VISIBLE);
                            }
                        }

                        catListReady = true;
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Clicking the playing channel closes the overlay and shows the info banner instead of
            // restarting the stream. The check is (numbers equal ignoring case and the current
            // lowercased name contains the clicked one) or (names equal ignoring case), because &&
            // binds tighter than ||. Example: current "5" / "News HD" and clicked "5" / "News"
            // count as the same channel. Any other click plays the row.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!longPressActive) {
                            LiveStream channel = channels.get(position);

                            //if it is current channel
                            if (channel != null) {
                                LiveStream currentChaannel = currentChannel;
                                if (currentChaannel != null) {
                                    if (currentChaannel.num != null && currentChaannel.num.equalsIgnoreCase(channel.num) &&
                                            currentChaannel.name.toLowerCase().contains(channel.name.toLowerCase()) ||
                                            currentChaannel.name.equalsIgnoreCase(channel.name)
                                    ) {
                                        //just close layout
                                        toggleCatChanLayout("from ch click");
                                        toggleChannelInfo();
                                        return;
                                    }
                                }
                            }

                            //if it came till here, means it should play channel.
                            selectedChannelIndex = position;
                            LiveStream channel1 = channels.get(selectedChannelIndex);
                            playChannel(channel1);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Moving the selection only updates the channel title text; nothing plays until a
            // click.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        LiveStream channel = channels.get(position);
                        viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Long-pressing a row manages favourites or history. For a current category name that
            // matches the blocked words, it shows a refusal toast and clears longPressActive after
            // 800 ms. Otherwise it opens a dialog that cannot be cancelled, so only its buttons
            // close it and clear longPressActive. In history the dialog removes the channel from
            // history, in favourites it removes it from favourites, and elsewhere it adds or
            // removes the channel from favourites depending on whether the store already holds it.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    longPressActive = true;
                    // Most checks are case-sensitive contains tests, so each spelling and casing
                    // is listed separately, with two exact matches that ignore case.
                    if (currentCategoryName.contains("adults") ||
                            currentCategoryName.contains("adult") ||
                            currentCategoryName.contains("ADULT") ||
                            currentCategoryName.contains("ADULTS") ||
                            currentCategoryName.contains("xxx") ||
                            currentCategoryName.contains("XXX") ||
                            currentCategoryName.contains("porn") ||
                            currentCategoryName.contains("PORN") ||
                            currentCategoryName.contains("18+") ||
                            currentCategoryName.equalsIgnoreCase("FOR ADULTS") ||
                            currentCategoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressActive = false;
                            }
                        }, 800);
                        return true;
                    } else {
                        LiveStream channel = channels.get(position);
                        if (channel != null) {
                            pendingChannelName = channel.name;
                            Dialog dialog = new Dialog(ONExoTvPlayerActivity.this);
                            View layout = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(layout);
                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView favText;
                            Button okButton, cancelButton;
                            favText = (TextView) layout.findViewById(R.id.fav_text);
                            okButton = (Button) layout.findViewById(R.id.dialog_okay);
                            cancelButton = (Button) layout.findViewById(R.id.dialog_cancel);

                            if (inHistory) {
                                okButton.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pendingChannelName + getResources().getString(R.string.from_recents));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Store keys are serverUrl followed by the channel
                                            // name; after removing one, the history list is
                                            // rebuilt newest-first, like restoreHistory, and
                                            // scrolled to the top.
                                            historyStore.removeChannel(AppConfig.serverUrl + pendingChannelName);

                                            channels.clear();
                                            Vector<String> items = historyStore.getChannels();
                                            for (int i = items.size() - 1; i >= 0; i--) {
                                                String item = items.get(i);
                                                if (item.startsWith(AppConfig.serverUrl)) {
                                                    if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                                        channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                                    }
                                                }
                                            }

                                            chanAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            chanList.setSelection(0);
                                            try {
                                                channels.size();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (inFavourites) {
                                okButton.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pendingChannelName + getResources().getString(R.string.from_favourites));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // After a removal, channels and AppData.favouriteNames
                                            // are rebuilt from the store in its own order, so the
                                            // removed row drops out of the visible favourites
                                            // list.
                                            favourites.removeChannel(AppConfig.serverUrl + pendingChannelName);
                                            channels.clear();

                                            AppData.favouriteNames.clear();

                                            Vector<String> items = favourites.getChannels();
                                            for (String item : items) {
                                                if (item.startsWith(AppConfig.serverUrl)) {
                                                    if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                                        channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                                        AppData.favouriteNames.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())).name);
                                                    }
                                                }
                                            }
                                            Log.d("OExoTvPlayerAct", "onClick: " + channels.size());
                                            chanAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                            catList.clearFocus();
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // The dialog wording depends on whether the store already holds
                                // serverUrl + name; the OK handler checks the store again when
                                // clicked and then adds or removes.
                                Vector<String> items = favourites.getChannels();
                                if (items.contains(AppConfig.serverUrl + pendingChannelName)) {
                                    okButton.setText(getResources().getString(R.string.remove));
                                    favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pendingChannelName + getResources().getString(R.string.from_favourites));
                                } else {
                                    okButton.setText(getResources().getString(R.string.add));
                                    favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + pendingChannelName + getResources().getString(R.string.to_favourite));
                                }
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (favourites.getChannels().contains(AppConfig.serverUrl + pendingChannelName)) {
                                                favourites.removeChannel(AppConfig.serverUrl + pendingChannelName);
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            } else {
                                                Log.d("Marlo", "channel is added to Db " + AppConfig.serverUrl.length() + " " + AppConfig.serverUrl +
                                                        pendingChannelName);
                                                favourites.addChannel(AppConfig.serverUrl + pendingChannelName);

                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                            }

                                            // "yes" rebuilds favouriteNames and also refreshes
                                            // chanAdapter and redraws the list, so rows show the
                                            // changed favourite set right away.
                                            updateFavouriteNames("yes");


                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            dialog.show();
                        }
                    }
                    return false;
                }
            });

            // Clicking a category loads it at once, unlike selection, which waits for
            // categoryLoadTask. Row 0 fills channels from favourites and row 1 from history,
            // newest first. Other rows are looked up by name. A name containing "adult" or "top
            // xxx", ignoring case, leaves channels empty and opens the PIN dialog, which fills the
            // list only after a correct PIN.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedCatIndex = position;
                        channels.clear();
                        if (position == 0) {
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            AppData.favouriteNames.clear();
                            inFavourites = true;
                            inHistory = false;
                            Vector<String> items = favourites.getChannels();
                            for (String item : items) {
                                try {
                                    if (item.startsWith(AppConfig.serverUrl)) {
                                        if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                            channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                            AppData.favouriteNames.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            chanAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (position == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            inFavourites = false;
                            inHistory = true;

                            Vector<String> items = historyStore.getChannels();
                            //Show channels in reverse order so the newest come first.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                String item = items.get(i);
                                if (item.startsWith(AppConfig.serverUrl)) {
                                    if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                        channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            }
                            chanAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            inFavourites = false;
                            inHistory = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            // Positions from 2 upward are looked up by name through
                            // AppData.liveCategoryNames().
                            StreamCategory currentCategory = AppData.findLiveCategory(AppData.liveCategoryNames().get(selectedCatIndex));
                            currentCategoryId = currentCategory.id;
                            currentCategoryName = currentCategory.name;
                            if (currentCategory.name.toLowerCase().contains("adults") || currentCategory.name.toLowerCase().contains("adult") || currentCategory.name.toLowerCase().contains("top xxx")) {
                                chanAdapter.notifyDataSetChanged();
                                showPinDialog(currentCategory);
                            } else {
                                channels.addAll(currentCategory.streams);
                                chanAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        try {
                            if (channels.isEmpty()) {
                            } else {
                                LiveStream channel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channels.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The layout is forced to GONE first so that showCatChanLayout takes its "not visible"
            // branch, which shows the overlay and starts its auto-hide timer, before the saved
            // channel is restored.
            catChanLayout.setVisibility(View.GONE);
            showCatChanLayout();
            loadSavedChannel();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the channel info banner, or pushes its hide time forward when it is already visible;
     * it never hides it. infoHideTask hides it once 5 s pass without a refresh.
     */
    public final void toggleChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == VISIBLE) {
                infoShownAt = SystemClock.uptimeMillis();
            } else {
                infoHidden = false;
                new Handler().postDelayed(infoHideTask, 1000);
                infoShownAt = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Program list for the selected channel; loadShortEpg passes it to ShortEpgListener, and the
     * EPG list adapter built in onCreate reads it.
     */
    public Vector<LocalEpgProgram> shortEpgItems = new Vector<LocalEpgProgram>();


    /**
     * Screen size from the default display, snapped in onCreate to 1920/1280 and 1080/720 when
     * close; static, so the latest created instance sets it.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Closes the category and channel overlay if it is open. Otherwise it hides the info banner,
     * opens the overlay with its auto-hide timer, and focuses the category list when no channels
     * are loaded, or the channel list at the playing row when they are.
     */
    public final void toggleCatChanLayout(String fromWhere) {
        try {
            Log.d("OExoTvPlayerAct", "toggleCatChanLayout: " + fromWhere);
            if (catChanLayout.getVisibility() == View.VISIBLE) {
                overlayHidden = true;
                catChanLayout.setVisibility(GONE);
            } else {
                try {
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                infoHidden = true;
                overlayHidden = true;
                showCatChanLayout();
                catChanLayout.setVisibility(VISIBLE);
                if (channels.isEmpty()) {
                    catList.requestFocus();
                } else {

                    // The playing row is selected only when the index still fits the list, since a
                    // category switch or search may have shortened it.
                    if (selectedChannelIndex < channels.size()) {
                        chanList.setSelection(selectedChannelIndex);
                    }
                    chanList.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds AppData.favouriteNames from the favourites store, keeping only entries for the
     * current serverUrl that resolve to a known stream. Passing "yes", without regard to case,
     * also refreshes chanAdapter and redraws the channel list; any other value rebuilds only the
     * names, which onCreate relies on before the adapter exists.
     */
    public final void updateFavouriteNames(String value) {
        try {
            if (favourites != null) {
                AppData.favouriteNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                Vector<String> items = favourites.getChannels();
                for (String item : items) {
                    try {
                        if (item.startsWith(AppConfig.serverUrl)) {
                            if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                AppData.favouriteNames.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())).name);
                                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (value.equalsIgnoreCase("yes")) {
                Log.d("OExoTvPlayerAct", "updateFavouriteChIdsList: called... " + AppData.favouriteNames.size());
                chanAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads row 2 of the category list, the first named category after favourites and history: it
     * fills channels, attaches a new adapter, plays the first stream and requests its short EPG.
     * With fewer than three category names, get(2) throws, the catch swallows it, and channels
     * stays empty.
     */
    public final void loadDefaultCategory() {
        try {
            channels.clear();
            catList.requestFocus();
            catList.setSelection(2);
            StreamCategory defaultCategory = AppData.findLiveCategory(AppData.liveCategoryNames().get(2));
            channels.addAll(defaultCategory.streams);
            currentCategoryId = defaultCategory.id;
            currentCategoryName = defaultCategory.name;
            chanAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi) ? new ChannelListAdapter(this, R.layout.text_item_androidtv, channels) :
                    new ChannelListAdapter(this, R.layout.text_item7, channels);
            chanAdapter.notifyDataSetChanged();
            chanList.setAdapter(chanAdapter);
            if (defaultCategory.streams != null) {
                if (!defaultCategory.streams.isEmpty()) {
                    // The index is set to 0 to match the stream being played, so DPAD zapping
                    // starts from the top of this category.
                    selectedChannelIndex = 0;
                    playChannel(defaultCategory.streams.get(0));
                }
            }
            // With an empty category, loadShortEpg finds an empty list and sends no request.
            loadShortEpg(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the short EPG URL for channels[index] and requests it; ShortEpgListener fills the list.
     */
    public final void loadShortEpg(int index) {
        try {
            Log.d("OExoTvPlayerAct", "loadFirstChannelShortEpg: called...");

            String shortEpgUrl = "";
            if (channels != null) {
                if (!channels.isEmpty()) {
                    // The index must be valid for channels; an out-of-range value throws, the
                    // catch below swallows it and no request is sent.
                    shortEpgUrl = AppConfig.serverUrl
                            + AppConfig.playerApiPath
                            + "?username=" + AppConfig.username
                            + "&password=" + AppConfig.password
                            + "&action=get_short_epg&stream_id=" + channels.get(index).streamId;
                    // The Volley queue is created on first use and then reused for every EPG
                    // request.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(this);
                    }
                    // Method 0 is Volley's GET; ShortEpgListener fills shortEpgItems and updates
                    // the EPG list from the response.
                    requestQueue.add(new StringRequest(0, shortEpgUrl, new ShortEpgListener(shortEpgItems, shortEpgList), new ErrorPrintListener()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of a channel and updates everything around it; a null channel does nothing.
     * It clears the progress bar and any pending retry, saves category and channel to
     * PlaybackStore unless the category name matches the blocked words, builds the stream URL and
     * starts a StreamResolver thread. It then sets currentChannel, flashes the playing image, adds
     * the channel to history and fills the info banner with "num. name" and the logo.
     */
    public final void playChannel(LiveStream channel) {
        if (channel != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            //for safety, remove all pending on the handler...
            handler.removeCallbacks(reloadTask);
            String channelName = channel.name;

            try {
                if (playbackStore != null && currentCategoryId != null && currentCategoryName != null) {
                    //save playback
                    if (channelName != null) {
                        if (!currentCategoryName.contains("adults") &&
                                !currentCategoryName.toLowerCase().contains("adult") &&
                                !currentCategoryName.contains("ADULT") &&
                                !currentCategoryName.contains("ADULTS") &&
                                !currentCategoryName.toLowerCase().contains("xxx") &&
                                !currentCategoryName.contains("XXX") &&
                                !currentCategoryName.contains("porn") &&
                                !currentCategoryName.contains("PORN") &&
                                !currentCategoryName.contains("18+") &&
                                !currentCategoryName.equalsIgnoreCase("FOR ADULTS") &&
                                !currentCategoryName.equalsIgnoreCase("ADULTS")) {

                            playbackStore.save(currentCategoryId, currentCategoryName, channelName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String streamUrl = channel.streamId;
            // The stream URL is serverUrl/username/password/streamId. Example: serverUrl S,
            // username u, password p and streamId "123" give S/u/p/123.
            String currentStreamUrl = AppConfig.serverUrl + "/" + username + "/" + password + "/" + streamUrl;


            // Resolution runs on a new thread because it opens a network connection; playback
            // starts later from its UI-thread callback.
            new Thread(new StreamResolver(this, currentStreamUrl)).start();
            Log.d("Marlo", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            try {
                if (playingSampleImg.getVisibility() == VISIBLE) {
                    sampleShownAt = SystemClock.uptimeMillis();
                } else {
                    sampleHidden = false;
                    new Handler().postDelayed(sampleHideTask, 100);
                    sampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addToHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullName.setText(channel.num + ". " + channel.name);
            try {
                // An empty icon loads the placeholder drawable directly, and a URL icon falls back
                // to the same drawable while loading or on error; a null icon throws and is
                // caught, leaving the old logo.
                if (channel.icon.isEmpty()) {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelFullLogo);

                } else {
                    Glide.with(this)
                            .load(channel.icon)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Debounced loader behind category selection: it polls every 100 ms until 500 ms pass after
     * catSelectedAt, then hides sampleImg and loads selectedCatIndex with the same rules as the
     * category click handler (favourites, newest-first history, PIN for adult-like names). For a
     * non-empty result it also shows the first channel's name and requests its short EPG. It does
     * not start playback.
     */
    public Runnable categoryLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - catSelectedAt > 500) {
                    catSampleHidden = true;
                    sampleImg.setVisibility(GONE);
                    try {
                        channels.clear();
                        if (selectedCatIndex == 0) {
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            AppData.favouriteNames.clear();
                            inFavourites = true;
                            inHistory = false;
                            Vector<String> items = favourites.getChannels();
                            for (String item : items) {
                                try {
                                    if (item.startsWith(AppConfig.serverUrl)) {
                                        if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                            channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                            AppData.favouriteNames.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            chanAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            chanList.setSelection(0);
                        } else if (selectedCatIndex == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            inFavourites = false;
                            inHistory = true;

                            Vector<String> items = historyStore.getChannels();
                            //Show channels in reverse order so the newest come first.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                String item = items.get(i);
                                if (item.startsWith(AppConfig.serverUrl)) {
                                    if (LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())) != null) {
                                        channels.add(LiveStream.streamsByName.get(item.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            }
                            chanAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            chanList.setSelection(0);
                        } else {
                            inFavourites = false;
                            inHistory = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            StreamCategory currentCategory = AppData.findLiveCategory(AppData.liveCategoryNames().get(selectedCatIndex));
                            currentCategoryId = currentCategory.id;
                            currentCategoryName = currentCategory.name;
                            if (currentCategory.name.toLowerCase().contains("adults") || currentCategory.name.toLowerCase().contains("adult") || currentCategory.name.toLowerCase().contains("top xxx")) {
                                chanAdapter.notifyDataSetChanged();
                                showPinDialog(currentCategory);
                            } else {
                                channels.addAll(currentCategory.streams);

                                chanAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        try {
                            if (channels.isEmpty()) {
                            } else {
                                LiveStream channel = channels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            // The title and EPG update only when a non-empty list was loaded; a
                            // PIN-locked category stays empty here until the PIN is accepted.
                            if (channels == null || channels.isEmpty()) {
                            } else {
                                viewingChannelText.setText(channels.get(0).name);
                                loadShortEpg(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The task reposts only while catSampleHidden is false, which ends the chain
                    // once it has loaded.
                    if (!catSampleHidden) {
                        new Handler().postDelayed(categoryLoadTask, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set once their hide task has hidden the banner or overlay; while false, the matching task
     * keeps reposting.
     */
    public boolean infoHidden, overlayHidden;
    public long infoShownAt;
    /**
     * Hides the info banner 5 s after the latest infoShownAt, checking once per second. Example:
     * shown at t=0 and refreshed by a zap at t=3 s, the poll at t=8 s sees exactly 5000 ms, not
     * more, so the poll at t=9 s hides it.
     */
    public Runnable infoHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - infoShownAt > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(GONE);
                    }
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(infoHideTask, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Hides the category and channel overlay 11 s after the latest overlayShownAt, checking every
     * 300 ms; each key on either list refreshes the timestamp through showCatChanLayout, so the
     * overlay stays while the user navigates.
     */
    public Runnable overlayHideTask = new Runnable() {
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - overlayShownAt > 11000) {
                    overlayHidden = true;

                    try {
                        catChanLayout.setVisibility(GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!overlayHidden) {
                        Handler handler = new Handler();
                        handler.postDelayed(overlayHideTask, 300);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reposts itself every 20 s until onDestroy sets destroyed.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();

                sdf = new SimpleDateFormat("HH:mm");
                if (!destroyed) {
                    Handler handler = new Handler();
                    handler.postDelayed(clockTask, 20000);
                }

            } catch (Exception e) {
                Log.d("Marlo", "Exception in setTime");
            }
        }
    };
    /**
     * Uptime of the last time the overlay was shown or kept open; overlayHideTask measures its 11
     * s from here.
     */
    public long overlayShownAt;
    public Button searchButton;

    /**
     * Asks for the parental PIN before showing a locked category; the caller has already cleared
     * channels and set the current category. An empty or whitespace-only entry gets a toast, and
     * the PIN must equal AppConfig.parentPassword exactly. A match adds the category's streams and
     * closes the dialog; a wrong PIN keeps it open. Cancel closes it and leaves the list empty.
     */
    public final void showPinDialog(StreamCategory sc) {
        try {
            Dialog dialog = new Dialog(this);
            View layout = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText pin_et;
            Button ok_button, cancel_button;

            pin_et = (EditText) layout.findViewById(R.id.lock_et);
            ok_button = (Button) layout.findViewById(R.id.lock_ok_button);
            cancel_button = (Button) layout.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pin_et.getText().toString().equals("") || pin_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();

                    } else {
                        if (AppConfig.parentPassword.equals(pin_et.getText().toString())) {
                            channels.addAll(sc.streams);
                            chanAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            if (dialog.isShowing()) dialog.dismiss();

                        } else {
                            Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search dialog with the TV or phone layout. Blank input gets a toast and the dialog
     * stays open; any other text closes the dialog and is passed to search unchanged.
     */
    public final void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View layout;
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                layout = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                layout = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText pin_et;
            Button ok_button, cancel_button;


            pin_et = (EditText) layout.findViewById(R.id.search_et);
            ok_button = (Button) layout.findViewById(R.id.search_ok_button);
            cancel_button = (Button) layout.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pin_et != null && pin_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ONExoTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        search(pin_et.getText().toString());
                    }
                }
            });

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces channels with every stream in AppData.liveStreams whose name contains the query,
     * ignoring case. Example: "news" matches "World News HD". The current category id and name are
     * not changed, so later plays save playback under the category that was open before the
     * search. An empty query leaves the list as it is.
     */
    private void search(String query) {
        try {
            if (query.length() != 0) {
                channels.clear();
                for (LiveStream channel : AppData.liveStreams) {
                    if (channel.name.toLowerCase()
                            .contains(query.toLowerCase())) {
                        channels.add(channel);
                    }
                }
                chanAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context with the platform's default key and trust managers (the null arguments)
     * and a SecureRandom, then installs its socket factory as the process-wide default for
     * HttpsURLConnection, which affects every later HTTPS connection that uses the default. A
     * failure is only logged.
     */
    public final void allowAllSsl() {
        try {
            SSLContext context = null;

            context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context through LocaleHelper.applySavedLanguage so this screen's resources
     * use the saved language.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    /**
     * Coming back from the stopped state replays currentChannel, because onPause released the
     * player. If the category name is exactly "FOR ADULTS" or "ADULTS", ignoring case, it loads
     * the default category instead.
     */
    @Override
    public final void onRestart() {
        super.onRestart();

        try {
            if (currentChannel != null) {
                if (currentCategoryName != null) {
                    if (currentCategoryName.equalsIgnoreCase("FOR ADULTS") ||
                            currentCategoryName.equalsIgnoreCase("ADULTS")
                    ) {
                        loadDefaultCategory();
                        return;
                    } else {
                        shouldPlay = true;
                        playChannel(currentChannel);
                    }
                } else {
                    shouldPlay = true;
                    playChannel(currentChannel);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long epgShownAt;


    /**
     * Only re-enables shouldPlay; the actual replay is started by onRestart or onActivityResult.
     */
    @Override
    public final void onResume() {
        super.onResume();
        shouldPlay = true;
    }

    /**
     * A result for request code 12219 replays currentChannel with playback allowed again.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        {
            Log.d("OExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
            if (requestCode == 12219) {
                shouldPlay = true;
                playChannel(currentChannel);
            }
        }
    }

    /**
     * Stops and releases the player and clears shouldPlay, so a StreamResolver callback that
     * arrives later creates a new player but does not prepare it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            shouldPlay = false;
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
     * Appends serverUrl + channelName to the history store unless the current category name
     * matches the blocked words or the key is already stored, so a channel is not added twice.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore != null) {
                if (currentCategoryName.contains("adults") ||
                        currentCategoryName.toLowerCase().contains("adult") ||
                        currentCategoryName.contains("ADULT") ||
                        currentCategoryName.contains("ADULTS") ||
                        currentCategoryName.toLowerCase().contains("xxx") ||
                        currentCategoryName.contains("XXX") ||
                        currentCategoryName.contains("porn") ||
                        currentCategoryName.contains("PORN") ||
                        currentCategoryName.contains("18+") ||
                        currentCategoryName.equalsIgnoreCase("FOR ADULTS") ||
                        currentCategoryName.equalsIgnoreCase("ADULTS")) {
                } else {
                    Vector<String> items = historyStore.getChannels();
                    if (!items.contains(AppConfig.serverUrl + channelName)) {
                        historyStore.addChannel(AppConfig.serverUrl + channelName);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ExoPlayer with an adaptive track selector, default load control and default
     * renderers, attaches it to surfaceView, and registers the listeners that drive retries, the
     * resolution label and the track lists. StreamResolver calls it whenever the player is null.
     */
    public final void initPlayer() {
        // Create a default TrackSelector
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // Create the player
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        player.setVideoSurfaceView(surfaceView);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            // On a player error with a channel loaded, the info banner shows for 2 s if it was
            // hidden and a replay is scheduled after retryDelayMs.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("OExoTvPlayerAct", "onPlayerError: called ");

                if (player != null && currentChannel != null) {
                    if (channelInfoLayout.getVisibility() == GONE) {
                        channelInfoLayout.setVisibility(VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                channelInfoLayout.setVisibility(GONE);
                            }
                        }, 2000);
                    }
                    handler.postDelayed(reloadTask,retryDelayMs);
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int i) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean playWhenReady) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // ExoPlayer states 2, 3 and 4 are buffering, ready and ended. Buffering schedules
                // a replay after retryDelayMs that ready or the first frame cancels, so only a
                // stall longer than the delay restarts the channel; each buffering state posts
                // another copy, and removeCallbacks clears them all. Ended also schedules a
                // replay.
                switch (playbackState) {
                    case 2:
                        if (player != null && currentChannel != null) {
                            Log.d("OExoTvPlayerAct", "state buffer...: ");
                            handler.postDelayed(reloadTask, retryDelayMs);
                        }
                        break;
                    case 3:
                        handler.removeCallbacks(reloadTask);
                        if (videoViewLayout != null) {
                            videoViewLayout.setVisibility(GONE);
                        }
                        if (player != null && resolutionView != null) {
                            try {
                                // The label shows the video format as "width x height", for
                                // example "1920 x 1080"; an audio-only stream has no video format,
                                // so this throws, the catch skips it and the old text stays.
                                resolutionText = player.getVideoFormat().width + " x " + player.getVideoFormat().height;
                                resolutionView.setText(resolutionText);
                                try {
                                    if (currentChannel != null) {

                                        StalkerApi.qualityForWidth(player.getVideoFormat().width);
                                        if (currentChannel.name.contains("HEVC")) {
                                        } else {
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        break;
                    case 4:
                        if (player != null && currentChannel != null) {
                            Log.d("OExoTvPlayerAct", "state end...: ");
                            handler.postDelayed(reloadTask, retryDelayMs);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // On the first rendered frame it cancels any pending retry, hides videoViewLayout and
            // rebuilds the video, audio and subtitle track lists by walking every renderer, track
            // group and track of the current mapped track info. Video items are labelled with the
            // bitrate and audio and subtitle items with the language; CEA-608 caption tracks are
            // left out.
            @Override
            public void onRenderedFirstFrame() {
                Log.e("OExoTvPlayerAct", "play");
                handler.removeCallbacks(reloadTask);
                if (videoViewLayout != null) {
                    videoViewLayout.setVisibility(GONE);
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                subtitleTracks = new ArrayList<>();
                audioTracks = new ArrayList<>();
                videoTracks = new ArrayList<>();
                if (mappedTrackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                        for (int group = 0; group < trackGroups.length; group++) {
                            TrackGroup trackGroup = trackGroups.get(group);
                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                Format trackFormat = trackGroup.getFormat(trackIndex);
                                int rendererType = player.getRendererType(rendererIndex);
                                // renderer types: 1 audio, 2 video, 3 text
                                if (rendererType == 2) {
                                    videoTracks.add(new TrackItem(group, trackGroups, rendererIndex, trackFormat.bitrate + ""));
                                } else if (rendererType == 1) {
                                    audioTracks.add(new TrackItem(group, trackGroups, rendererIndex, trackFormat.language));
                                } else if (rendererType == 3) {
                                    if (!trackFormat.sampleMimeType.equals("application/cea-608")) {
                                        subtitleTracks.add(new TrackItem(group, trackGroups, rendererIndex, trackFormat.language));
                                    }
                                }
                            }
                        }
                    }
                    // When subtitles exist, a sentinel item with group and renderer -1 is put at
                    // index 0, ahead of the real tracks.
                    if (subtitleTracks.size() > 0) {
                        TrackItem trackItem = new TrackItem(-1, null, -1, "dddddd");
                        subtitleTracks.add(0, trackItem);
                    }
                }
            }
        });
    }

    /**
     * Shows the category and channel overlay and starts overlayHideTask 1 s later, or, if the
     * overlay is already visible, only moves overlayShownAt forward to extend its 11 s timeout.
     */
    public final void showCatChanLayout() {
        try {
            if (catChanLayout.getVisibility() == VISIBLE) {
                overlayShownAt = SystemClock.uptimeMillis();
            } else {
                overlayHidden = false;
                new Handler().postDelayed(overlayHideTask, 1000);
                overlayShownAt = SystemClock.uptimeMillis();
                catChanLayout.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
