/*
 * Runs a live-TV screen with a category list, a channel list filled from the chosen category, a
 * small video surface playing the chosen channel through ExoPlayer, and a seek bar showing how far
 * the current programme has run. Category clicks refill the shared visibleChannels and
 * channelBackup vectors in place. Channel clicks, the next and previous buttons and the D-pad move
 * channelIndex and call playChannel. playChannel builds the player only when none exists, picks an
 * HLS, DASH or progressive source from the URL, records the channel in recents and shows a loading
 * image. showControls stretches the surface to full screen, and hideControls puts back the small
 * layout for the screen density. Runnables that re-post themselves hide the loading image and the
 * info panel and refresh the progress every 8 seconds, while onPause and onDestroy release the
 * player and onResume rebuilds it.
 */
package com.media.alriyadtifi.M3uTv;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.media.alriyadtifi.R;

import com.bumptech.glide.Glide;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.adapters.CategoryAdapter;
import app.adapters.ChannelLogoAdapter;
import app.adapters.ShortEpgMobileAdapter;

import app.livetv.db.FavouritesStore;
import app.livetv.db.HistoryStore;

import app.model.LiveGroup;
import app.model.LocalEpgProgram;
import app.model.StreamIndex;

import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.LocaleHelper;
import app.ui.TrackItem;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import app.ui.PlayerEventListener;
import app.ui.DialogDismissListener;
import app.ui.SearchConfirmListener;
import app.ui.PlayerVideoListener;

import app.util.ProgressCalculator;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * Helpers such as PlayerEventListener, PlayerVideoListener and SearchConfirmListener are built
 * with a reference to this activity, and most state sits in public fields.
 */
public class M3uClassicExoMobileActivity extends Activity {


    /**
     * Static, and created in onCreate only while still null, so one store is shared by every
     * instance of this activity for the life of the process.
     */
    public static FavouritesStore favourites;

    public LinearLayout backArrowLayout;


    /**
     * Built together with the player inside playChannel, so a new selector replaces this one each
     * time the player is rebuilt after onPause.
     */
    public DefaultTrackSelector trackSelector;
    public RelativeLayout topLayout;

    public ArrayList<TrackItem> tracks;
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> videoTracks;


    /**
     * epgUpdater fills these three on each tick with "HH:mm" strings: the current programme's
     * start, the present time and the programme's end.
     */
    public String startTimeText;
    public String nowTimeText;
    public String endTimeText;

    public ChannelLogoAdapter channelAdapter;


    /**
     * Uptime of the latest channel switch; playChannel refreshes it on every call, and
     * loadingWatcher measures the 500 ms quiet period from it.
     */
    public long lastLoadStart;

    /**
     * Set when loadingWatcher hides the loading image, which stops its polling; playChannel clears
     * it before it starts a new watcher.
     */
    public boolean loadingDone;

    public TextClock clockView;
    public ImageView nextButton;
    public ImageView prevButton;


    /**
     * Polls every 100 ms and hides the loading image once more than 500 ms have passed since
     * lastLoadStart. playChannel only moves lastLoadStart forward while the image is showing, so
     * quick zapping keeps the image up. Example: a switch at t=0 and another at t=300 means the
     * check at about t=400 sees only 100 ms and re-posts, and the image goes at the first check
     * after t=800.
     */
    public Runnable loadingWatcher = new Runnable() {
        @Override
        public void run() {
            try {
                // The comparison is strict, so a check that falls exactly 500 ms after the switch
                // still re-posts.
                if (SystemClock.uptimeMillis() - lastLoadStart > 500) {
                    loadingDone = true;

                    loadingImage.setVisibility(View.GONE);
                } else {
                    if (!loadingDone) {
                        // Each retry uses a new Handler created on this thread's looper, so the
                        // check stays on the UI thread that owns loadingImage.
                        new Handler().postDelayed(loadingWatcher, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Null until the first playChannel call, and set back to null by onPause and onDestroy;
     * onResume tests for null to decide whether to rebuild it.
     */
    public SimpleExoPlayer player;

    /**
     * This same Vector is handed to ChannelLogoAdapter, so every refill clears and adds in place
     * and is followed by notifyDataSetChanged. channelIndex is a position in it.
     */
    public Vector<StreamIndex> visibleChannels = new Vector<StreamIndex>();
    /**
     * Cleared and filled at the same moments as visibleChannels, with the same entries in the same
     * order.
     */
    public Vector<StreamIndex> channelBackup = new Vector<StreamIndex>();
    public SurfaceView videoSurface;

    /**
     * playChannel removes any pending channelSwitcher from this handler before starting a channel,
     * so a queued switch cannot fire after a newer choice.
     */
    public Handler handler = new Handler();

    /**
     * Plays whatever currentChannel holds when it runs, not the channel that was current when it
     * was posted.
     */
    public Runnable channelSwitcher = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public String response;
    /**
     * Static and overwritten by onCreate after bucketing: widths and heights close to common sizes
     * are snapped to 1920, 1280, 1080 or 720.
     */
    public static int screenWidth;
    public static int screenHeight;


    public ImageView loadingImage;


    public boolean shouldPlay;

    public ImageView backArrowImage;

    /**
     * Position of the playing channel in visibleChannels, and -1 until a channel plays. Category
     * clicks leave it unchanged, so next and previous then step from that same position in the new
     * list. playChannel shows it plus one as the channel number.
     */
    public int channelIndex = -1;

    /**
     * True while a long-press dialog is open. onItemLongClick returns false, so the normal click
     * listener also fires after a long press, and this flag makes that click do nothing. Each
     * dialog button clears it.
     */
    public boolean longPressing = false;

    /**
     * Set by the category click for position 0. With inRecents it decides which long-press dialog
     * is shown, and at most one of the two is true.
     */
    public boolean inFavourites = false;

    /**
     * Set by the category click for position 1, so a long press offers removal from recents.
     */
    public boolean inRecents = false;

    public HistoryStore recentsStore;

    public ListView categoryListView;
    public ListView channelListView;


    public TextView resolutionText;

    /**
     * Name of the channel last long-pressed. The dialog buttons read this field and build their
     * store key as AppConfig.serverUrl + channelName.
     */
    public String channelName = "";

    /**
     * Stops infoHiderTask from re-posting once it has hidden the panel. showControls and the next
     * and previous methods clear it when they start a new poller.
     */
    public boolean infoHidden = false;


    /**
     * Checks once a second and hides channelInfoLayout once more than 5 s have passed since
     * infoShownTime. Callers that find the panel already visible only refresh infoShownTime, which
     * pushes the deadline back. So the panel vanishes between 5 and 6 s after the last refresh: if
     * refreshed at t=0, the check at t=5000 re-posts and the one at t=6000 hides it.
     */
    public Runnable infoHiderTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - infoShownTime > 5000) {
                    infoHidden = true;

                    if(channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(infoHiderTask, 1000);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * True while the surface fills the screen. In that state category clicks are ignored, a
     * channel click only calls hideControls, D-pad up and down change channel, and Back hides the
     * info panel or the controls instead of finishing.
     */
    public boolean controlsVisible;
    public ImageView channelLogo;
    public long infoShownTime;

    /**
     * One pair of animations is shared by the next and previous buttons and the back arrow, loaded
     * in onCreate before any touch can start them.
     */
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    public Handler controlsHandler = null;
    /**
     * Fades out and hides the next and previous buttons and the back arrow. Touches and button
     * clicks post it on controlsHandler 5 s ahead and usually remove the pending copy first, which
     * restarts the countdown. It does nothing when controlsVisible is false, so a copy still
     * pending after hideControls is harmless.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            Log.d("Milo", "here");
            if (controlsVisible) {
                    nextButton.startAnimation(fadeOutAnim);
                    prevButton.startAnimation(fadeOutAnim);
                    backArrowLayout.startAnimation(fadeOutAnim);
                    nextButton.setVisibility(View.GONE);

                    prevButton.setVisibility(View.GONE);
                    backArrowLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Handed to ShortEpgMobileAdapter in onCreate, so its contents are what the short EPG list
     * shows. epgUpdater treats element 0 as the programme now airing.
     */
    public Vector<LocalEpgProgram> epgEntries = new Vector<LocalEpgProgram>();
    /**
     * Parsing with the "HH:mm" pattern gives a Date on the epoch day, so subtracting two parsed
     * times gives their offset within the day in milliseconds. The static pattern is already set
     * when this instance field is initialised.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    /**
     * Does work only on API 26 and above, with a current channel and a non-empty epgEntries. It
     * turns the current programme's start, now and end times into the two arguments of
     * epgHelper.getProgressPercentage and puts the result on the seek bar. The first tick is
     * posted 3 s after onCreate.
     */
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (currentChannel != null) {
                        if (epgEntries != null && !epgEntries.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: called...1");
                            Calendar now = Calendar.getInstance();

                            // Only logs when the current programme's end time equals the present
                            // minute; the progress is computed the same way either way.
                            if (epgEntries.get(0).end.equalsIgnoreCase(timeFormat.format(now.getTime()))) {
                                Log.d("ExoMobileChannelsAct", "run: update please...");
                            }

                            if (!epgEntries.isEmpty()) {
                                Log.d("ExoMobileChannelsAct", "run: run 222...");


                                // The start and end come from the programme entry, and the present
                                // minute is formatted with the same pattern, so all three parse
                                // back to the same epoch day.
                                startTimeText = String.valueOf(epgEntries.get(0).start);
                                nowTimeText = "" + timeFormat.format(now.getTime());

                                endTimeText = String.valueOf(epgEntries.get(0).end);

                                Date startTime = timeFormat.parse(startTimeText);
                                Date nowTime = timeFormat.parse(nowTimeText);
                                Date endTime = timeFormat.parse(endTimeText);

                                // program started in the evening and it is now past midnight: measure against a full day
                                if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                                    // Each difference here and below is split into hours, minutes
                                    // and seconds and summed again. That equals the millisecond
                                    // difference cut down to whole seconds, also for negative
                                    // values, because Java's % keeps the sign: -90 minutes gives
                                    // Hours=-1, Mins=-30, total -5400 s.
                                    long nowToNull = startTime.getTime() - nowTime.getTime();
                                    int Hours = (int) (nowToNull / (1000 * 60 * 60));
                                    int Mins = (int) (nowToNull / (1000 * 60)) % 60;
                                    long nowToNullSecs = (int) (nowToNull / 1000) % 60;

                                    long nowToStart = ((TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + nowToNullSecs));


                                    long startToNull = endTime.getTime() - startTime.getTime();
                                    int sHours = (int) (startToNull / (1000 * 60 * 60));
                                    int sMins = (int) (startToNull / (1000 * 60)) % 60;
                                    long sToNullSecs = (int) (startToNull / 1000) % 60;

                                    long startToEnd = (TimeUnit.HOURS.toSeconds(sHours) + TimeUnit.MINUTES.toSeconds(sMins) + sToNullSecs);

                                    // Both second counts are subtracted from 86400, the seconds in
                                    // a day, and turned back into milliseconds before being passed
                                    // to the progress helper.
                                    long nowToStart24 = (86400 - nowToStart) * 1000;
                                    long startEnd = (86400 - startToEnd) * 1000;

                                    int percent = epgHelper.getProgressPercentage(nowToStart24, startEnd);
                                    seekBar.setProgress(percent);
                                } else {
                                    // Despite the names, nowToStartSecs and endToNullSecs hold
                                    // milliseconds, and startToNullSecs and NullToEndSecs hold
                                    // seconds, which are scaled back by 1000 below.
                                    long nowToStartSecs = nowTime.getTime() - startTime.getTime();
                                    int Hours = (int) (nowToStartSecs / (1000 * 60 * 60));
                                    int Mins = (int) (nowToStartSecs / (1000 * 60)) % 60;
                                    long sSecs = (int) (nowToStartSecs / 1000) % 60;

                                    long startToNullSecs = (TimeUnit.HOURS.toSeconds(Hours) + TimeUnit.MINUTES.toSeconds(Mins) + sSecs);

                                    long endToNullSecs = endTime.getTime() - startTime.getTime();
                                    int Hours2 = (int) (endToNullSecs / (1000 * 60 * 60));
                                    int Mins2 = (int) (endToNullSecs / (1000 * 60)) % 60;
                                    long sSecs2 = (int) (endToNullSecs / 1000) % 60;

                                    long NullToEndSecs = (TimeUnit.HOURS.toSeconds(Hours2) + TimeUnit.MINUTES.toSeconds(Mins2) + sSecs2);


                                    // Example for a programme that stays within one day, start
                                    // 20:00, now 20:30, end 21:00: sToStart=1,800,000 and
                                    // startToEnd=3,600,000 are passed to getProgressPercentage.
                                    long startToEnd = NullToEndSecs * 1000;
                                    long sToStart = startToNullSecs * 1000;

                                    // program runs past midnight
                                    if (startToEnd < 0) {
                                        // SimpleDateFormat is lenient by default, so "24:00"
                                        // parses to the following midnight, 86,400,000 ms after
                                        // "00:00". That full day is added to a negative elapsed
                                        // time.
                                        Date lastDt = timeFormat.parse("24:00");
                                        Date firstDt = timeFormat.parse("00:00");
                                        if (sToStart < 0) {
                                            sToStart += lastDt.getTime() - firstDt.getTime();
                                        }
                                        // Example with start 23:00, now 00:30, end 01:00: sToStart
                                        // is -81,000,000 plus 86,400,000, which is 5,400,000. The
                                        // length is 3,600,000 before midnight plus 3,600,000 after
                                        // it, so 5,400,000 of 7,200,000 is passed.
                                        long startToEndSecs = lastDt.getTime() - startTime.getTime();

                                        long nullToEndSecs = endTime.getTime() - firstDt.getTime();
                                        long nullToEndSecs2 = nullToEndSecs + startToEndSecs;

                                        int percent = epgHelper.getProgressPercentage(sToStart, nullToEndSecs2);
                                        seekBar.setProgress(percent);

                                    } else {
                                        int percent = epgHelper.getProgressPercentage(sToStart, startToEnd);
                                        seekBar.setProgress(percent);
                                    }

                                }

                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Re-posted outside the try, so a tick that throws still schedules the next one. The
            // loop ends only after onDestroy sets destroyed, and below API 26 it keeps ticking
            // without doing anything.
            if (!destroyed) {
                new Handler().postDelayed(epgUpdater, 8000);
            }
        }
    };


    public SeekBar seekBar;
    /**
     * Set first thing in onDestroy. Only epgUpdater checks it, since the loading and info pollers
     * stop on their own flags.
     */
    public boolean destroyed;
    public View channelInfoLayout;
    public TextView viewingChannelText;
    public StreamIndex selectedChannel;
    public TextView channelNameText;

    public StreamIndex currentChannel;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    /**
     * Created in onCreate well before the first epgUpdater tick, which is posted 3 s later.
     */
    public ProgressCalculator epgHelper;
    /**
     * Set only on API 26 and above. ZoneId.of throws when AppConfig.timeZone is not a valid zone
     * ID, and that call in onCreate sits outside any try.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    /**
     * Shows the contents of epgEntries through ShortEpgMobileAdapter.
     */
    public ListView shortEpgList;

    static {
        new LinkedList<>();
    }

    /**
     * Wraps the base context before the activity uses it, so layouts and strings resolve in the
     * language saved by LocaleHelper.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    /**
     * Order matters here. Views and stores are set up, the lists are filled from group 0 and its
     * first channel starts playing, then listeners are attached and epgUpdater is scheduled.
     * Density-specific sizes are applied last. Everything from the stores to the density tweaks
     * shares one try, so an exception there skips the rest of that block, while the search button
     * below is still wired.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_exo_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // While the background image loads, and if it fails, the top bar gets a flat colour.
            // On success the drawable becomes its background. onLoadCleared leaves whatever
            // background is already set.
            Glide.with(this).load(R.drawable.time_format_background).into(
                    new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable drawable) {

                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resourceObject, Transition<? super Drawable> transition) {
                            Drawable resource = (Drawable) resourceObject;
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {

                            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });

        } catch (Exception e) {
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // Both branches go full screen and keep the screen on. Tablets also change the system UI
        // visibility and hide the action bar when one exists.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        epgHelper = new ProgressCalculator();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights strictly between 1000 and 1400 are treated as 1080, and those between 650 and
        // 800 as 720, so 1200 becomes 1080. Any other height is kept as reported.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);



        // The same bucketing for width: 1851 to 1999 becomes 1920, 1201 to 1349 becomes 1280, and
        // anything else is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        shortEpgList = findViewById(R.id.short_epg);
        // The adapter wraps the live epgEntries vector, not a copy made here.
        ShortEpgMobileAdapter shortEpgAdapter = new ShortEpgMobileAdapter(epgEntries, M3uClassicExoMobileActivity.this);
        shortEpgList.setAdapter(shortEpgAdapter);


        loadingImage = (ImageView) findViewById(R.id.playing_sample_img);

        // A 0 to 100 range, so the percentage from epgHelper goes straight onto the bar.
        seekBar = findViewById(R.id.progressBar2);
        seekBar.setProgress(0);
        seekBar.setMax(100);

        TextView current_start_time = findViewById(R.id.channel_full_program);
        TextView current_end_time = findViewById(R.id.current_program_date_time);
        TextView next_start_time = findViewById(R.id.channel_next_full_program);
        TextView next_end_time = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);





        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);

        channelNameText = findViewById(R.id.channel_full_name);

        final SimpleDateFormat correct = new SimpleDateFormat(dateFormatPattern);
        final SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serverZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            DateTimeFormatter correctFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("ExoMobileChannelsAct", "onCreate: "+ AppConfig.timeZone+" "+serverZone+" "+deviceZone);
        }


        try {
            String username = AppConfig.username;
            String password = AppConfig.password;

            inFavourites = false;
            shouldPlay = true;

            // Only the first instance creates the shared store; later instances reuse it.
            if (favourites == null) {
                favourites = new FavouritesStore(this);

            }


            // A new history store for each instance, which playChannel writes to through
            // addToRecents.
            recentsStore = new HistoryStore(this);

            videoSurface = (SurfaceView) findViewById(R.id
                    .surfaceView);


            Log.d("ExoMobileChannelsAct", "onCreate: " + screenWidth * 9 / 16);
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);

            // Toggles between the full-screen controls and the small layout.
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!controlsVisible) {
                        showControls();
                    } else {
                        hideControls();
                    }


                }
            });

            categoryListView = (ListView) findViewById(R.id.cat_list);
            channelListView = (ListView) findViewById(R.id.chan_list);


            resolutionText = (TextView) findViewById(R.id.channel_resolution);


            // Category list positions are fixed: 0 is favourites, 1 is recents, and 2 onward map
            // to AppData.m3uLiveGroups starting at index 0. Selection 2 therefore highlights the first
            // real group.
            categoryListView.setAdapter(new CategoryAdapter(this, AppData.m3uLiveGroupNames(), 1));

            categoryListView.setSelection(2);


            visibleChannels.clear();
            channelBackup.clear();
            // The channel list starts with group 0's streams, which matches category position 2
            // selected above. An empty m3uLiveGroups makes get(0) throw, which ends this setup
            // block.
            LiveGroup allGroup = AppData.m3uLiveGroups.get(0);
            visibleChannels.addAll(allGroup.streams);
            channelBackup.addAll(allGroup.streams);

            channelAdapter = new ChannelLogoAdapter(this, visibleChannels);

            channelAdapter.notifyDataSetChanged();
            channelListView.setAdapter(channelAdapter);
            channelListView.requestFocus();
            channelListView.setSelection(0);


            // Plays the first channel at once with channelIndex 0, so the number shown is "1. ".
            // An empty group leaves channelIndex at -1 and nothing playing.
            if (allGroup.streams != null && !allGroup.streams.isEmpty()) {
                channelIndex = 0;
                playChannel(allGroup.streams.get(0));
            }

            // Position 0 loads favourites, position 1 loads recents, and any higher position loads
            // m3uLiveGroups.get(position - 2). Clicks are ignored while the full-screen controls
            // are up.
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    try {
                        if (controlsVisible) {
                            return;
                        }
                        visibleChannels.clear();
                        channelBackup.clear();
                        if (position == 0) {
                            inFavourites = true;
                            inRecents = false;
                            // Favourites are stored as AppConfig.serverUrl followed by a channel
                            // key. Only entries with the current server prefix are kept, and only
                            // when the rest of the string is in StreamIndex.byId. With prefix "S",
                            // the entry "SNews" is looked up as "News". One bad entry is caught
                            // alone, so the loop goes on.
                            for (String favid : favourites.getChannels()) {
                                try {
                                    if (favid.startsWith(AppConfig.serverUrl)) {
                                        if (StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())) != null) {
                                            visibleChannels.add(StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())));
                                            channelBackup.add(StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())));

                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();


                        } else if (position == 1) {
                            inFavourites = false;
                            inRecents = true;
                            Vector<String> recent = recentsStore.getChannels();
                            // add in reverse order to have the latest recent at the top
                            for (int i = recent.size() - 1; i >= 0; i--) {
                                String recentid = recent.get(i);
                                // The same prefix filter and StreamIndex.byId lookup as for
                                // favourites; entries for another server or unknown keys are
                                // skipped.
                                if (recentid.startsWith(AppConfig.serverUrl)) {
                                    if (StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())) != null) {
                                        visibleChannels.add(StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())));
                                        channelBackup.add(StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())));
                                    }
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();

                        } else {
                            inFavourites = false;
                            inRecents = false;
                            // Positions 2 and up are offset by two because favourites and recents
                            // come first in the category list.
                            LiveGroup cat = AppData.m3uLiveGroups.get(position - 2);
                            visibleChannels.addAll(cat.streams);
                            channelBackup.addAll(cat.streams);
                            channelAdapter.notifyDataSetChanged();
                            channelListView.invalidate();
                        }
                        // Scrolls the new list back to its top, but leaves the playing channel and
                        // channelIndex as they were.
                        channelListView.setSelection(0);
                        try {
                            if (!visibleChannels.isEmpty()) {
                                StreamIndex si = visibleChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Sets channelIndex before comparing with currentChannel, so even a tap on the playing
            // channel moves next and previous to that position.
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (controlsVisible) {
                            hideControls();
                            return;
                        }
                        if (longPressing) {
                            return;
                        }
                        // Position is an index into the same vector the adapter shows, since the
                        // adapter wraps visibleChannels.
                        final StreamIndex channel = visibleChannels.get(position);

                        channelIndex = position;

                        // A tap on the channel already playing shows the full-screen controls
                        // (state 3 is the player's ready state); a tap on another channel plays it.
                        if (channel != null && channel == currentChannel) {

                            if (player.getPlaybackState() == 3) {
                                showControls();
                            }

                        } else {
                            Log.d("Arno", "ijkVideoView Starts ");
                            final StreamIndex nchannel = visibleChannels.get(position);


                            // Switches channel while the surface stays small; only a second tap on
                            // the same channel goes full screen.
                            playChannel(nchannel);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Records the highlighted channel, for example during D-pad moves, and clears the
            // viewing text without playing anything.
            channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        selectedChannel = visibleChannels.get(position);

                        viewingChannelText.setText("");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Shows one of three confirm dialogs: remove from recents, remove from favourites, or
            // add to favourites, depending on which category was last chosen. Returning false lets
            // the click listener fire too, and longPressing makes that click do nothing.
            channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    Log.d("Arno", "long click pressed");
                    longPressing = true;
                    //get item
                    final StreamIndex si = visibleChannels.get(pos);
                    if (si != null) {
                        channelName = si.name;
                        final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final TextView textToShow = (TextView) dialogLayout.findViewById(R.id.fav_text);
                        final Button okButton = (Button) dialogLayout.findViewById(R.id.dialog_okay);
                        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialog_cancel);

                        // Every dialog is not cancelable, so only its two buttons close it, and
                        // each of them resets longPressing.
                        if (inRecents) {
                            okButton.setText(getResources().getString(R.string.remove));
                            textToShow.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + channelName +
                                    getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the key serverUrl + channelName, then rebuilds
                                        // the list newest first with the same filter as the
                                        // recents category. The playing channel and channelIndex
                                        // stay as they were.
                                        recentsStore.removeChannel(AppConfig.serverUrl + channelName);
                                        visibleChannels.clear();
                                        channelBackup.clear();
                                        Vector<String> recent = recentsStore.getChannels();
                                        for (int i = recent.size() - 1; i >= 0; i--) {
                                            String recentid = recent.get(i);
                                            if (recentid.startsWith(AppConfig.serverUrl)) {
                                                if (StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())) != null) {
                                                    visibleChannels.add(StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())));
                                                    channelBackup.add(StreamIndex.byId.get(recentid.substring(AppConfig.serverUrl.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelListView.invalidate();
                                        channelListView.setSelection(0);
                                        longPressing = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else if (inFavourites) {
                            //show dialog for remove favourite
                            okButton.setText(getResources().getString(R.string.remove));
                            textToShow.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + channelName +
                                    getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        //removing channels from favourite
                                        favourites.removeChannel(AppConfig.serverUrl + channelName);

                                        visibleChannels.clear();
                                        channelBackup.clear();
                                        // Rebuilds the favourites list from the store after the
                                        // removal, with the same prefix and StreamIndex.byId
                                        // filter as the category click, and logs each stored
                                        // entry.
                                        for (String favid : favourites.getChannels()) {
                                            if (favid.startsWith(AppConfig.serverUrl) && StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())) != null) {
                                                visibleChannels.add(StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())));
                                                channelBackup.add(StreamIndex.byId.get(favid.substring(AppConfig.serverUrl.length())));
                                            }
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + favid );
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelListView.invalidate();
                                        categoryListView.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        longPressing = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            okButton.setText(getResources().getString(R.string.add));
                            textToShow.setText(getResources().getString(R.string.do_you_want_to_add_channel) + channelName +
                                    getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Adding is skipped when the exact key is already stored,
                                        // so one channel never appears twice; a toast reports
                                        // either outcome.
                                        if (favourites.getChannels().contains(AppConfig.serverUrl + channelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Arno", "exists");
                                        } else {
                                            Log.d("Arno", "channel is added to Db " + AppConfig.serverUrl.length() +
                                                    " " + AppConfig.serverUrl + channelName);
                                            // channel to db
                                            favourites.addChannel(AppConfig.serverUrl + channelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        longPressing = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        longPressing = false;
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
                    return false;
                }
            });
            // First EPG progress tick 3 s after start-up; epgUpdater then re-posts itself every 8
            // s.
            new Handler().postDelayed(epgUpdater, 3000);


            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            fadeOutAnim = AnimationUtils.loadAnimation(M3uClassicExoMobileActivity.this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(M3uClassicExoMobileActivity.this, R.anim.fade_in);
            controlsHandler = new Handler();
            // The back arrow only leaves full-screen mode and never finishes the activity.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (controlsVisible) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Restarts the 5 s countdown that fades the buttons out, then zaps. Without the
            // removeCallbacks an earlier pending hider could hide the buttons sooner.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    controlsHandler.removeCallbacks(controlsHider);
                    controlsHandler.postDelayed(controlsHider, 5000);

                    M3uClassicExoMobileActivity.this.nextChannel();

                }
            });
            // Same countdown restart as the next button, stepping back one channel instead.
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    controlsHandler.removeCallbacks(controlsHider);
                    controlsHandler.postDelayed(controlsHider, 5000);

                    M3uClassicExoMobileActivity.this.previousChannel();
                }
            });

            long downTime = 0;

            downTime = System.currentTimeMillis();

            // Called for each MotionEvent of a gesture, not once per tap, and returning true
            // consumes them all. With the controls hidden, the first event goes full screen. After
            // that, each event either cancels the pending hider while the buttons show, or fades
            // the buttons back in, and then posts a new hider 5 s ahead.
            videoSurface.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent evt) {

                    if (!controlsVisible) {
                        M3uClassicExoMobileActivity.this.showControls();
                    } else {

                        if (nextButton.isShown()) {
                            Log.d("Milo", "it is visible");
                            controlsHandler.removeCallbacks(controlsHider);

                        } else {

                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);

                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);

                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                        }
                        controlsHandler.postDelayed(controlsHider, 5000);
                    }

                    return true;
                }
            });

            // Only an exact match on 480 dpi (DENSITY_XXHIGH) or 560 dpi resizes views in code,
            // and every other density keeps the XML layout. Sizes are dp times density: at 480 dpi
            // the density is 3.0, so 200 dp becomes 600 px. hideControls repeats these values so
            // leaving full screen restores this layout.
            WindowManager wm1 = getWindowManager();
            Display display1 = wm1.getDefaultDisplay();
            display1.getMetrics(metrics);

            if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

                ViewGroup.LayoutParams listparams = channelListView.getLayoutParams();
                listparams.width = (int) (200.00f * metrics.density);
                channelListView.setLayoutParams(listparams);

                RelativeLayout.LayoutParams clockparams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockparams.width = (int) (200.00f * metrics.density);
                clockparams.leftMargin = (int) (395.00f * metrics.density);
                clockView.setLayoutParams(clockparams);

                RelativeLayout.LayoutParams vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                vwparams.width = (int) (200.00f * metrics.density);
                vwparams.height = (int) (106.00f * metrics.density);
                vwparams.leftMargin = (int) (395.00f * metrics.density);
                videoSurface.setLayoutParams(vwparams);


                RelativeLayout.LayoutParams chnameparams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                chnameparams.width = (int) (200.00f * metrics.density);
                chnameparams.leftMargin = (int) (395.00f * metrics.density);
                viewingChannelText.setLayoutParams(chnameparams);
            }


            // 560 dpi means density 3.5, so the 270 dp video width becomes 945 px. The category
            // list, channel list, clock, surface and viewing text are all moved.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
                ViewGroup.LayoutParams catparams = categoryListView.getLayoutParams();
                catparams.width = (int) (190.00f * metrics.density);
                categoryListView.setLayoutParams(catparams);

                RelativeLayout.LayoutParams clockparams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockparams.width = (int) (270.00f * metrics.density);
                clockparams.leftMargin = (int) (500.00f * metrics.density);
                clockView.setLayoutParams(clockparams);

                RelativeLayout.LayoutParams listparams = (RelativeLayout.LayoutParams) channelListView.getLayoutParams();
                listparams.width = (int) (275.00f * metrics.density);
                listparams.leftMargin = (int) (215.00f * metrics.density);
                channelListView.setLayoutParams(listparams);

                RelativeLayout.LayoutParams vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                vwparams.width = (int) (270.00f * metrics.density);
                vwparams.height = (int) (136.00f * metrics.density);
                vwparams.leftMargin = (int) (500.00f * metrics.density);
                videoSurface.setLayoutParams(vwparams);

                RelativeLayout.LayoutParams chnameparams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                chnameparams.width = (int) (270.00f * metrics.density);
                chnameparams.leftMargin = (int) (500.00f * metrics.density);
                chnameparams.topMargin = (int) (190.00f * metrics.density);
                viewingChannelText.setLayoutParams(chnameparams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Wired outside the main try, so search still works when the setup above threw part-way.
        ImageButton search_button = (ImageButton) findViewById(R.id.live_search_button);

        search_button.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 final M3uClassicExoMobileActivity context = M3uClassicExoMobileActivity.this;
                                                 try {
                                                     final Dialog searchdialog = new Dialog(context);
                                                     LayoutInflater inflater = context.getLayoutInflater();
                                                     View searchdialogLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);

                                                     final EditText search_et = (EditText) searchdialogLayout.findViewById(R.id.search_et);
                                                     Button search_okbutton = (Button) searchdialogLayout.findViewById(R.id.search_ok_button);
                                                     Button search_cancelbutton = (Button) searchdialogLayout.findViewById(R.id.search_cancel_button);


                                                     searchdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                     searchdialog.setContentView(searchdialogLayout);
                                                     try {
                                                         searchdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }

                                                     // The confirm listener gets the activity, the text
                                                     // field and the dialog; the cancel listener only
                                                     // dismisses the dialog.
                                                     search_okbutton.setOnClickListener(new SearchConfirmListener(context, search_et, searchdialog));

                                                     search_cancelbutton.setOnClickListener(new DialogDismissListener(searchdialog));

                                                     searchdialog.show();

                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }


                                             }
                                         }
        );


    }


    /**
     * A null channel does nothing. Otherwise it resets the progress bar, cancels any pending
     * channelSwitcher and builds the player if none exists. It then stops the old stream, picks a
     * media source type from the URL and prepares it when shouldPlay is set. Afterwards it records
     * currentChannel, handles the loading image, adds the channel to recents and shows the channel
     * number and placeholder logo. Callers set channelIndex before calling.
     */
    public final void playChannel(final StreamIndex channel) {
        if (channel != null) {

            if (seekBar != null) {
                seekBar.setProgress(0);
            }

            // Read before anything else changes, so it reflects the position the caller just set:
            // channelIndex 4 shows "5. ".
            int displayIndex = channelIndex + 1;

            //removing earlier enqueued channelSwitcher Runnables from event handler queue
            handler.removeCallbacks(channelSwitcher);
            // The player and both listeners are created together, so each player instance gets
            // exactly one PlayerEventListener and one PlayerVideoListener.
            if (player == null) {
                AdaptiveTrackSelection.Factory trackSelectionParameters = new AdaptiveTrackSelection.Factory();
                trackSelector = new DefaultTrackSelector(trackSelectionParameters);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(M3uClassicExoMobileActivity.this);
                player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                player.setVideoSurfaceView(videoSurface);

                player.addListener(new PlayerEventListener(M3uClassicExoMobileActivity.this));
                player.addVideoListener(new PlayerVideoListener(M3uClassicExoMobileActivity.this));
            }
            // Stops the current stream before the new source is prepared on the same player.
            player.stop();
            DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
            // A new OkHttpClient and bandwidth meter are created for every channel switch.
            OkHttpClient httpClient = new OkHttpClient();
            String userAgent = AppConfig.userAgent;
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, defaultBandwidthMeter, new OkHttpDataSourceFactory(httpClient));
            // getLastPathSegment returns null for a URL with no path segments, and the contains
            // calls below then throw. playChannel does not catch that, so the exception reaches
            // the caller.
            String lastCheck = Uri.parse(channel.url).getLastPathSegment();
            MediaSource mediaSource;
            // Matching is by substring, not by extension, and covers only all-lower or all-upper
            // case. "live.m3u8" or "list.m3u" goes to HLS, "manifest.mpd" to DASH, and anything
            // else, such as "movie.ts", to the progressive source.
            if (lastCheck.contains("m3u8") || lastCheck.contains("m3u") || lastCheck.contains("M3U8") || lastCheck.contains("M3U")) {
                DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory();
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                factory.setExtractorFactory(defaultHlsExtractorFactory);
                mediaSource = factory.createMediaSource(Uri.parse(channel.url));
            } else if (lastCheck.contains("mpd") || lastCheck.contains("MPD")) {
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(channel.url));
            } else {
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

                // Progressive loading re-checks whether to continue after each 1,048,576 bytes (1
                // MiB).
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,defaultExtractorsFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(Uri.parse(channel.url));

            }


            // shouldPlay is false from onPause until onResume. Then the source is built but never
            // prepared, while currentChannel is still updated below.
            if (shouldPlay) {
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }

            Log.d("Arno", "ijkVideoView Actually Starts ");


            // Set even when nothing was prepared, so onResume and onActivityResult replay this
            // channel.
            currentChannel = channel;


            try {
                // Loading-image handling runs only on API 26 and above. If the image is already
                // up, moving lastLoadStart forward is enough for the running watcher; otherwise a
                // new watcher starts and the image is shown.
                if (Build.VERSION.SDK_INT >= 26) {


                    if (loadingImage.getVisibility() == View.VISIBLE) {
                        lastLoadStart = SystemClock.uptimeMillis();

                    } else {
                        loadingDone = false;
                        new Handler().postDelayed(loadingWatcher, 100);
                        lastLoadStart = SystemClock.uptimeMillis();
                        loadingImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Must come after currentChannel is set, because addToRecents builds its key from
                // currentChannel.name.
                addToRecents();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The name view gets only the number, for example "1. ", and never the channel name.
            channelNameText.setText(displayIndex + ". ");


            try {
                Glide.with(M3uClassicExoMobileActivity.this)
                        .load(R.drawable.placefinal2)
                        .into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Only request code 12219 restarts playback. It sets shouldPlay and replays currentChannel,
     * which does nothing when no channel has played yet.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);


        if (requestCode == 12219) {
            shouldPlay = true;
            playChannel(currentChannel);
        }
    }


    @Override
    public final void onDestroy() {
        // Set before the player is released, so the next epgUpdater tick does not re-post itself.
        destroyed = true;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }


    @Override
    public final void onPause() {

        // Releases the player entirely instead of pausing it. With shouldPlay false, a playChannel
        // call before onResume updates currentChannel but does not prepare a stream.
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


    @Override
    public final void onResume() {
        super.onResume();

        // On first launch onCreate has already built the player, so nothing restarts here. After
        // onPause the player is null and the last channel is rebuilt and played.
        shouldPlay = true;
        if (player == null && currentChannel != null) {
            playChannel(currentChannel);
        }


    }



    /**
     * The key is AppConfig.serverUrl + currentChannel.name and is added only when absent. Watching
     * a channel again does not move it, and since the recents list is shown in reverse insertion
     * order, its place stays where it was first added.
     */
    public final void addToRecents() {
        try {
            if (recentsStore != null) {
                //if recent list does not contain, inserts else, no;

                if (!recentsStore.getChannels().contains(AppConfig.serverUrl + currentChannel.name)) {
                    recentsStore.addChannel(AppConfig.serverUrl + currentChannel.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }







    /**
     * Stretches the surface to MATCH_PARENT with zero margins and moves focus from the two lists
     * to the surface. It then shows the channel info panel, or only refreshes its 5 s timer when
     * the panel is already visible, which keeps a second poller from starting.
     */
    public final void showControls() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        RelativeLayout.LayoutParams vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        vwparams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        vwparams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        vwparams.alignWithParent = true;
        vwparams.leftMargin = (int) (0.00f);
        vwparams.topMargin = (int) (0.00f);
        vwparams.rightMargin = (int) (0.00f);
        videoSurface.setLayoutParams(vwparams);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();
        categoryListView.setFocusable(false);
        channelListView.setFocusable(false);
        controlsVisible = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoShownTime = SystemClock.uptimeMillis();
        } else {
            // Cleared before posting, or the new infoHiderTask would stop after its first check
            // without hiding the panel.
            infoHidden = false;

            new Handler().postDelayed(infoHiderTask, 1000);
            infoShownTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reselects the playing channel's row, then puts back the small layout for the screen density,
     * each size this time with a 50 dp top margin. Focus returns to the lists, and the navigation
     * buttons are hidden at once without the fade. Only the default-density branch also hides the
     * channel info panel.
     */
    public final void hideControls() {

        try {
            // Guards against a channelIndex left over from a longer list after a category change.
            if (channelIndex < visibleChannels.size())

                channelListView.setSelection(channelIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams vwparams;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

            ViewGroup.LayoutParams listparams = channelListView.getLayoutParams();
            listparams.width = (int) (200.00f * metrics.density);
            channelListView.setLayoutParams(listparams);

            vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            vwparams.width = (int) (200.00f * metrics.density);
            vwparams.height = (int) (106.00f * metrics.density);
            vwparams.leftMargin = (int) (395.00f * metrics.density);
            vwparams.topMargin= (int) (50.00f * metrics.density);
            videoSurface.setLayoutParams(vwparams);

            vwparams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            vwparams.width = (int) (200.00f * metrics.density);
            vwparams.leftMargin = (int) (395.00f * metrics.density);
            viewingChannelText.setLayoutParams(vwparams);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
            ViewGroup.LayoutParams catparams = categoryListView.getLayoutParams();
            catparams.width = (int) (190.00f * metrics.density);
            categoryListView.setLayoutParams(catparams);

            RelativeLayout.LayoutParams chnameparams;

            vwparams = (RelativeLayout.LayoutParams) channelListView.getLayoutParams();
            vwparams.width = (int) (275.00f * metrics.density);
            vwparams.leftMargin = (int) (215.00f * metrics.density);
            channelListView.setLayoutParams(vwparams);

            vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            vwparams.width = (int) (270.00f * metrics.density);
            vwparams.height = (int) (136.00f * metrics.density);
            vwparams.leftMargin = (int) (500.00f * metrics.density);
            vwparams.topMargin = (int) (50.00f * metrics.density);
            videoSurface.setLayoutParams(vwparams);

            chnameparams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            chnameparams.width = (int) (270.00f * metrics.density);
            chnameparams.leftMargin = (int) (500.00f * metrics.density);
            chnameparams.topMargin = (int) (190.00f * metrics.density);
            viewingChannelText.setLayoutParams(chnameparams);

        } else {
            // Densities other than 480 and 560 dpi get a 230 by 116 dp surface 430 dp from the
            // left. At density 2.0 that is 460 by 232 px with a 860 px margin.
            vwparams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            vwparams.width = (int) (230.00f * metrics.density);
            vwparams.height = (int) (116.00f * metrics.density);
            vwparams.leftMargin = (int) (430.00f * metrics.density);
            vwparams.topMargin = (int) (50.00f * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoSurface.setLayoutParams(vwparams);
        }

        videoSurface.clearFocus();
        videoSurface.setFocusable(false);
        categoryListView.setFocusable(true);
        channelListView.setFocusable(true);
        controlsVisible = false;
        channelListView.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);

            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at the last entry: with 10 channels and channelIndex 9 it replays currentChannel,
     * which restarts that stream, instead of wrapping to 0. In full-screen mode the info panel is
     * shown again or its 5 s timer refreshed.
     */
    public final void nextChannel() {
        try {
            if (channelIndex + 1 < visibleChannels.size()) {
                channelIndex++;
                playChannel(visibleChannels.get(channelIndex));
            } else {
                playChannel(currentChannel);
            }

            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;

                    new Handler().postDelayed(infoHiderTask, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stops at the first entry: with channelIndex 0, or -1 before anything played, it replays
     * currentChannel instead of wrapping. The info panel is handled as in nextChannel.
     */
    public final void previousChannel() {
        try {
            if (channelIndex - 1 >= 0) {
                channelIndex--;
                playChannel(visibleChannels.get(channelIndex));
            } else {
                playChannel(currentChannel);
            }

            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    infoShownTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;

                    new Handler().postDelayed(infoHiderTask, 1000);
                    infoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * D-pad up and down change channel only in full-screen mode, and other keys fall through to
     * the default handling. In full-screen mode Back first hides a visible info panel, then on the
     * next press leaves full screen, and both presses are consumed. Otherwise Back finishes the
     * activity and is still passed to super.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            previousChannel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
                }
                return true;
            } else {
                finish();
            }


        }

        return super.onKeyDown(keyCode, event);
    }

}
