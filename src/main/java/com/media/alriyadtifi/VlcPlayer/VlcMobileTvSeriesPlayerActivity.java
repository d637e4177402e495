/*
 * Plays one stream URL from the launching intent through LibVLC on a SurfaceView. It adds an
 * on-screen control overlay, a seek bar, D-pad seeking, audio and subtitle track pickers and a
 * resume prompt. onCreate reads the intent extras, builds the views and the episode grid, then
 * calls playStream. playStream creates the LibVLC instance and the player and attaches this
 * activity as the video output callback, so onNewVideoLayout can resize the surface through
 * updateVideoLayout. A MediaPlayerControl adapter turns VLC's fractional position into
 * milliseconds for the seek bar, the progress loop and the key handlers. On pause the position is
 * saved per channel name in ProgressStore and the player is released; onRestart rebuilds the
 * player with the resume check armed again.
 */
package com.media.alriyadtifi.VlcPlayer;

import app.adapters.AudioTrackAdapter;
import app.adapters.AudioTrackListAdapter;
import app.adapters.SubtitleAdapter;
import app.adapters.SubtitleListAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.warkiz.widget.IndicatorSeekBar;

import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.ui.DialogDismissListener;
import app.ui.ExitConfirmListener;
import app.ui.ResumeClickListener;
import app.ui.StartOverClickListener;

import app.model.EpisodeDetail;
import app.model.IdLabel;
import app.model.IdTitle;
import app.model.IntRange;
import app.model.SeasonDetail;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.ui.StalkerSession;
import app.ui.AppData;
import app.ui.StalkerApi;
import app.ui.LocaleHelper;

import app.util.ProgressCalculator;

/**
 * Acts as both the LibVLC video output callback and the new-video-layout listener;
 * vout.attachViews(this) in playStream routes layout changes here. Most public fields are state
 * shared between the lifecycle methods, the key handlers and the handler-posted runnables.
 */
@SuppressWarnings("deprecation")
public class VlcMobileTvSeriesPlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Key under which ProgressStore saves, looks up and removes the resume position. It is empty
     * when the intent has no "name" extra.
     */
    public String channelName;
    public SurfaceHolder surfaceHolder;
    /**
     * Both are created together in playStream and torn down in releasePlayer. releasePlayer treats
     * a null libVlc as nothing to release.
     */
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer = null;
    /**
     * Display size read in onCreate and snapped to 720/1080 or 1280/1920 when close to those
     * values. Being static, it is shared by every instance of this activity.
     */
    public static int screenHeight;
    public static int screenWidth;

    private static final String TAG = "ExoMoviesMobilePlayerA";
    public MediaController mediaController;
    /**
     * Both vectors are rebuilt from the player's track descriptions each time the subtitle or
     * audio dialog opens. The dialogs' row positions index into them.
     */
    public Vector<IdLabel> subtitleList = new Vector<IdLabel>();
    public Vector<IdTitle> audioList = new Vector<IdTitle>();

    /**
     * The bar runs from 0 to 100, a percentage of the duration. progressUpdater and the D-pad
     * preview both set it from code.
     */
    public IndicatorSeekBar seekBar;
    /**
     * Converts between milliseconds, display text and seek-bar percentage.
     */
    public ProgressCalculator timeConverter;
    public TextView currentTimeLabel;
    public TextView totalTimeLabel;
    public TextView seekAmountLabel;
    public SurfaceView surfaceView;
    public RelativeLayout upperLayout;
    public ImageView playButton;
    public ImageView playPauseImage;
    public ImageView logoImage;
    public LinearLayout controlsLayout;
    public DisplayMetrics displayMetrics;

    /**
     * Visible while a D-pad seek is pending. Its visibility also pauses progressUpdater and tells
     * onKeyDown whether a seek has already started.
     */
    public LinearLayout forwardBackwardLayout;
    /**
     * Accumulated D-pad offset in seconds: +10 per right press and -10 per left press.
     * seekRunnable multiplies it by 1000 into milliseconds before seeking, then resets both to
     * zero.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    /**
     * Direction of the pending seek. Each arrow press sets one flag and clears the other, so
     * switching direction drops the other offset.
     */
    public boolean isSeekingForward;
    public boolean isSeekingBackward;

    /**
     * True until the first Playing event has checked for a saved position. onRestart sets it
     * again, so a rebuilt player prompts once more.
     */
    public boolean checkResumeOnPlay;

    /**
     * Taken from the "url" extra. It is played in onCreate and again in onRestart, and reported by
     * SaveProgressTask.
     */
    public String streamUrl;
    public String channelKey;

    public TextView resolutionLabel;
    public TextView nameLabel;
    /**
     * Parent of the surface. updateVideoLayout sizes it to the fitted picture, and the layout
     * listener added in playStream watches its bounds.
     */
    public FrameLayout videoFrame = null;

    /**
     * Posts the layout update from the frame's layout listener. The listener is built once and
     * reused by later playStream calls.
     */
    public Handler layoutHandler = new Handler();
    public View.OnLayoutChangeListener layoutChangeListener = null;

    /**
     * Latest values from onNewVideoLayout: buffer size, visible size, and the sample aspect
     * ratio's numerator and denominator. All stay zero until VLC reports a layout.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    public int sarNum = 0;
    public int sarDen = 0;
    public LinearLayout vodLayout;
    public ImageView livePoster;

    /**
     * Per-channel resume positions, created in onCreate if not already set.
     */
    public ProgressStore dbHelper = null;
    /**
     * Runs progressUpdater and hideControlsRunnable, so removeCallbacks on this handler can cancel
     * a pending hide.
     */
    public Handler handler = new Handler();
    /**
     * Read from the "isM3uSeries" extra. It gates the episode copy in onCreate and the history
     * save in saveProgress.
     */
    public boolean isSeries;
    /**
     * Episode names shown in the episode grid, taken from the "series" extra.
     */
    public ArrayList<String> seriesList = new ArrayList<String>();
    public GridView episodesGrid;
    public int videoId = 0;
    /**
     * Index into episodes of the playing episode. seasonNumber is the AppData.seasons key of its
     * season; both come from intent extras.
     */
    public int episodePosition;
    public int seasonNumber;
    /**
     * One IntRange per AppData.seasons key, pairing the key with that season's seasonNumber.
     */
    public Vector<IntRange> seasonList = new Vector<IntRange>();
    /**
     * Both vectors are filled with the same episodes of the current season in onCreate.
     */
    public Vector<EpisodeDetail> episodes = new Vector<EpisodeDetail>();
    public Vector<EpisodeDetail> episodesCopy = new Vector<EpisodeDetail>();

    public SeriesDatabase historyRepository;
    /**
     * episodeNum of the episode at episodePosition; it is saved as the series' last watched
     * episode.
     */
    public String playingEpisode;
    public TextView dateTimeLabel;
    /**
     * Checked by the clock and progress loops before they repost themselves. onDestroy and
     * saveProgress set it true; onPause sets it back to false right after saveProgress, so pausing
     * does not stop the loops.
     */
    public boolean isDestroyed;
    /**
     * Comes from "vodOrSeries" and defaults to "vod". With "series" and the episode grid focused,
     * left and right start no seek.
     */
    public String contentType;
    /**
     * Refreshes the clock label every 20 seconds as "HH:mm | weekday, day. month year". It reposts
     * itself on a new main-thread Handler until isDestroyed is true. An exception before the
     * repost is logged and ends the loop.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dfd = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (dateTimeLabel != null){
                    dateTimeLabel.setText(dft.format(c.getTime()) + " | " + dfd.format(c.getTime()));
                }
                if (!isDestroyed){
                    new Handler().postDelayed(this, 20000);
                }

            }
            catch (Exception e){
                String message = "Exception in setTime";
                Log.d("Rowan", message);
            }
        }
    };

    /**
     * Sizes the surface and its frame so the video fills the window as far as its aspect ratio
     * allows. With a zero window side it only logs. With no video size yet, both views fill their
     * parent and VLC scales the picture itself. Otherwise the window box is shrunk on one side to
     * the video's display aspect, the frame takes that size, and the surface is scaled so only the
     * visible area lands in the frame. Example: window 1000x800, buffer 1280x656, visible
     * 1280x640, SAR 1:1. The aspect is 2.0 > 1.25, so the height becomes 500; the frame is
     * 1000x500 and the surface 1000x513.
     */
    public final void updateVideoLayout() {
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        if (width * height == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        // Gives VLC the full window size before the early return below, so its own scaling uses
        // that size even while the video size is unknown.
        mediaPlayer.getVLCVout().setWindowSize(width, height);

        ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            // No video size known yet: let the surface fill its frame
            surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(surfaceParams);
            ViewGroup.LayoutParams frameParams = videoFrame.getLayoutParams();
            frameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(frameParams);
            // A null aspect ratio and scale 0 let VLC fit the picture itself inside the full-size
            // surface.
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // The surface is still at MATCH_PARENT from an earlier pass, so VLC's aspect and scale are
        // reset before the explicit sizes below replace it.
        if (surfaceParams.width == surfaceParams.height && surfaceParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double displayWidth = width;
        double displayHeight = height;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // When the decor view's shape disagrees with the configured orientation, width and height
        // are swapped so the fit follows the orientation. For example, 1920x1080 in portrait
        // becomes 1080 wide by 1920 high.
        if (width > height && isPortrait || width < height && !isPortrait) {
            double swap = displayWidth;
            displayWidth = displayHeight;
            displayHeight = swap;
        }

        double videoAspect;
        // Equal numerator and denominator, including an unreported 0/0, mean square pixels; this
        // also keeps a zero sarDen out of the division. Otherwise the SAR scales the visible
        // width: visible 720x540 at 4:3 gives 720*4/3/540, about 1.78.
        if (sarDen == sarNum) {
            videoAspect = (double) visibleWidth / visibleHeight;
        } else {
            videoAspect = (double) visibleWidth * sarNum / sarDen / visibleHeight;
        }

        // Fit the video into the display while keeping its aspect ratio
        if (displayWidth / displayHeight < videoAspect) {
            displayHeight = displayWidth / videoAspect;
        } else {
            displayWidth = displayHeight * videoAspect;
        }

        // The surface is the whole decoded buffer scaled by the same factor as the visible area,
        // so padding beyond the visible size extends past the frame. ceil here and floor for the
        // frame round the surface up and the frame down.
        surfaceParams.width = (int) Math.ceil(videoWidth * displayWidth / visibleWidth);
        surfaceParams.height = (int) Math.ceil(videoHeight * displayHeight / visibleHeight);
        surfaceView.setLayoutParams(surfaceParams);

        ViewGroup.LayoutParams frameParams = videoFrame.getLayoutParams();
        frameParams.width = (int) Math.floor(displayWidth);
        frameParams.height = (int) Math.floor(displayHeight);
        videoFrame.setLayoutParams(frameParams);
        surfaceView.invalidate();
    }

    /**
     * VLC's video output calls this once attachViews has registered this activity. It stores the
     * reported sizes for updateVideoLayout and shows the visible resolution, e.g. "1280 x 720",
     * clearing the label when a side is zero. Nothing is stored until onCreate has found
     * resolutionLabel.
     */
    @Override
    public final void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionLabel != null) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout(); // Update layout based on the new video dimensions


                if (visibleWidth != 0 && visibleHeight != 0) {
                    resolutionLabel.setText(visibleWidth + " x " + visibleHeight);
                } else {
                    resolutionLabel.setText("");
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public final void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * Runs StalkerApi.reportPlayback off the UI thread. Its params must be a String array of
     * {videoId, url}. Any other array type fails the cast.
     */
    public final class SaveProgressTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            String[] values = (String[])params;

            try{
                StalkerApi.reportPlayback(StalkerSession.current, values[0], values[1]);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Runs StalkerApi.reportStop off the UI thread. The params are ignored.
     */
    public final class ClearProgressTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            Integer[] values = (Integer[]) params;

            try{
                StalkerApi.reportStop(StalkerSession.current);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Caches the episode label of a recycled grid cell, so getView skips findViewById when the
     * cell is reused.
     */
    public final class EpisodeViewHolder {
        public TextView episodeText;
    }

    /**
     * Shows one episode name per grid cell. It reads the same list it hands to the ArrayAdapter
     * superclass, so the grid count and the names stay in step.
     */
    public final class EpisodeAdapter extends ArrayAdapter<String> {

        public List<String> episodeNames;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, List<String> episodeNames) {
            super(context, R.layout.series_player_listitems, episodeNames);
            this.episodeNames = episodeNames;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {


            EpisodeViewHolder holder;

            // A fresh cell is inflated without a parent and tagged with its holder. A recycled
            // cell brings its holder back through the tag.
            if (convertView == null) {
                holder = new EpisodeViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems, null);

                holder.episodeText = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);

            } else {
                holder = (EpisodeViewHolder) convertView.getTag();
            }

            holder.episodeText.setText(""+episodeNames.get(position).toString());

            return convertView;
        }
    }
    /**
     * Passes the base context through LocaleHelper.applySavedLanguage before it is attached, so
     * every resource lookup in this activity goes through the context it returns.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    /**
     * Builds the screen, reads the intent extras and loads the season's episodes when isSeries. It
     * then starts playback along with the progress, indicator and auto-hide timers. Several steps
     * sit in their own try blocks, so a failure there is printed and the rest still runs.
     */
    @Override
    public final void onCreate(Bundle savedInstConfig) {
        super.onCreate(savedInstConfig);
        setContentView(R.layout.activity_vlc_mobile_tv_series_player);

        // Both branches keep the screen on and go fullscreen; tablets also hide the action bar and
        // the system UI.
        if (getResources().getBoolean(R.bool.isTablet)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }
        else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        seekBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);

        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        seekAmountLabel = (TextView) findViewById(R.id.sec_forward);

        resolutionLabel = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);

        // Resets the D-pad seek state and arms the resume prompt for the first Playing event.
        forwardSeconds = 0;
        backwardSeconds = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        checkResumeOnPlay = true;
        orgName = "";



        episodesFocused = false;

        // Its densityDpi is later passed to HomeActivity.isTvDevice to choose between the TV and
        // mobile track dialogs.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);

        WindowManager windowManager =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenHeight = windowManager.getDefaultDisplay().getHeight(); // deprecated
        String message = "Height: " + screenHeight;
        Log.d(TAG, message);

        // Heights near common panel sizes snap to them, e.g. 1200 becomes 1080 and 700 becomes
        // 720; other values are kept. Widths snap the same way below: 1900 becomes 1920 and 1300
        // becomes 1280.
        if (screenHeight > 1000  && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650  && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        message = "Width: " + screenWidth;
        Log.d(TAG, message);
        if (screenWidth > 1850  && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200  && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoFrame = (FrameLayout) findViewById(R.id.video_surface_frame);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();

        // Logs the 16:9 height for the snapped width, e.g. 1920 gives 1080.
        Log.d(TAG, "onCreate: " + 9 * screenWidth / 16);
        try{
            dateTimeLabel = (TextView) findViewById(R.id.vod_date_time);

            // Shows the clock at once, then timeUpdater takes over every 20 seconds.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dfd = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String time = dft.format(c.getTime()) + " | " + dfd.format(c.getTime());
            dateTimeLabel.setText(time);
            new Handler().postDelayed(timeUpdater, 20000);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (dbHelper == null) {
            dbHelper = new ProgressStore(VlcMobileTvSeriesPlayerActivity.this);
        }

        historyRepository = new SeriesDatabase(VlcMobileTvSeriesPlayerActivity.this);
        episodesGrid = (GridView) findViewById(R.id.series_episodes_gridview);
        try{
            // A missing extras bundle throws on this first read and is caught. That skips every
            // read in this block, including isSeries.
            if (this.getIntent().getExtras().containsKey("vivaCatId"))
                this.getIntent().getExtras().getString("vivaCatId");
            if (this.getIntent().getExtras().containsKey("vivaChId"))
                this.getIntent().getExtras().getInt("vivaChId");
            if (this.getIntent().getExtras().containsKey("cmd"))
                this.getIntent().getExtras().getString("cmd");
            if (this.getIntent().getExtras().containsKey("epPos"))
                episodePosition = this.getIntent().getExtras().getInt("epPos");
            if (this.getIntent().getExtras().containsKey("seasonNo"))
                this.getIntent().getExtras().getInt("seasonNo");
            if (this.getIntent().getExtras().containsKey("seasonNameNumberIs"))
                seasonNumber = this.getIntent().getExtras().getInt("seasonNameNumberIs");
            // The names fill the episode grid through EpisodeAdapter, one cell per entry.
            if (this.getIntent().getExtras().containsKey("series")){
                seriesList = this.getIntent().getExtras().getStringArrayList("series");
                // fails early on a null list
                seriesList.size();
                EpisodeAdapter dataAdapter = new EpisodeAdapter(this, seriesList);
                episodesGrid.setAdapter(dataAdapter);
                episodesGrid.setOnItemClickListener(new EpisodeClickListener());

                // While the episode grid has focus, episodesFocused makes onKeyDown skip seeking
                // for series content, and the seek-bar thumb is hidden. Leaving the grid restores
                // both.
                episodesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            episodesFocused = true;
                            Log.d(TAG, "onFocusChange: " + hasFocus);
                            episodesGrid.requestFocus();
                            episodesGrid.setSelection(0);
                            seekBar.hideThumb(true);
                        }
                        else {
                            episodesFocused = false;
                            seekBar.hideThumb(false);
                        }
                    }
                });
            }
            // Read last in this try block, so any earlier exception in it, such as a null "series"
            // list, leaves isSeries false. That also skips the episode copy and the history save.
            isSeries = this.getIntent().getExtras().getBoolean("isM3uSeries");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        logoImage = (ImageView) findViewById(R.id.player_vod_logo);
        nameLabel = (TextView) findViewById(R.id.player_vod_name);
        streamUrl = getIntent().getStringExtra("url");
        // Defaults to 0 when the intent has no "vId" extra; SaveProgressTask reports it as a
        // string.
        videoId = getIntent().getIntExtra("vId", 0);

        getIntent().getStringExtra("description");
        if (this.getIntent().getExtras().containsKey("name")){
            channelName = getIntent().getStringExtra("name");
        }
        else{
            channelName = "";
        }

        // orgName is both the shown title and the key for the series history in saveHistory.
        if (this.getIntent().getExtras().containsKey("orgName")) {
            nameLabel.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        }
        else {
            nameLabel.setText("");
            orgName = "";
        }

        if (this.getIntent().getExtras().containsKey("vodOrSeries")) {
            contentType = getIntent().getStringExtra("vodOrSeries");
        }
        else {
            contentType = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePosition);

        try{
            // A present "isTv" key, whatever its value, shows the live poster loaded from "logo".
            // Otherwise the VOD panel shows the "logo" image, or only the placeholder when there
            // is none.
            if (this.getIntent().getExtras().containsKey("isTv")){
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logo = this.getIntent().getExtras().getString("logo");
                Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            }
            else{
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (this.getIntent().getExtras().containsKey("logo")) {
                    String streamIcon = this.getIntent().getExtras().getString("logo");
                    Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                            .load(streamIcon)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(logoImage);
                }
                else {
                    Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                            .load(R.drawable.placeholderblue1)
                            .into(logoImage);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (isSeries){
                // Both vectors are cleared and refilled from the season keyed by seasonNumber. A
                // missing key makes get return null and the loop throw; the exception is caught.
                episodes.clear();
                episodesCopy.clear();
                SeasonDetail seasonDetail = AppData.seasons.get(seasonNumber);
                for (int i = 0; i < seasonDetail.episodes.size(); i++){
                    episodes.add(seasonDetail.episodes.get(i));
                    episodesCopy.add(seasonDetail.episodes.get(i));
                }
                seasonList.clear();

                // One entry per season key, pairing the key with that season's seasonNumber.
                for (int season : AppData.seasons.keySet()) {
                    seasonList.add(new IntRange(season, AppData.seasons.get(season).seasonNumber));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            // An out-of-range episodePosition throws and is caught, leaving playingEpisode null.
            if (isSeries)
                playingEpisode = episodes.get(episodePosition).episodeNum;
            Log.d(TAG, "onCreate playingEpisode: " + playingEpisode);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        layoutCheckCount = 0;
        // Starts the indicator-hiding burst after 100 ms; sample100_img is hidden after one
        // second.
        new Handler().postDelayed(hideIndicatorRunnable, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
            }
        }, 1000);
        // Must exist before the progress loop and the seek listener first use it.
        timeConverter = new ProgressCalculator();
        playStream(streamUrl);
        // The D-pad preview sets 100 for the end of the stream, matching this maximum.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        // progressUpdater first runs after 500 ms and then repeats every 500 ms. The controls are
        // scheduled to hide 5 seconds from now.
        handler.postDelayed(progressUpdater, 500);
        scheduleHideControls();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Reacts only to user-driven changes (seekParams.fromUser). Programmatic setProgress
                // calls from the progress loop must not trigger seeks.
                if (seekParams.fromUser){
                    // Converts progress plus one into a target in milliseconds for the current
                    // duration and seeks there. It then reads the position back to refresh the
                    // labels, showing the duration when the position runs past it.
                    long new_duration = playerControl.getDuration();
                    String message = "onProgressChanged: " + seekParams.progress;
                    Log.d(TAG, message);
                    int position = timeConverter.progressToTimer(seekParams.progress + 1, new_duration);
                    playerControl.seekTo(position);
                    new_duration = playerControl.getDuration();
                    position = playerControl.getCurrentPosition();
                    totalTimeLabel.setText(""+timeConverter.formatTime(new_duration));
                    if (position > new_duration){
                        currentTimeLabel.setText(""+timeConverter.formatTime(new_duration));
                    }
                    else{
                        currentTimeLabel.setText(""+timeConverter.formatTime(position));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The registered listener ignores every system UI visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener());
        seekBar.setFocusable(false);

        try{
            // Reports this video id and URL through StalkerApi on a background thread, once per
            // onCreate.
            new SaveProgressTask().execute(new String[]{String.valueOf(videoId), streamUrl});
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each touch or key press cancels the pending auto-hide and starts a new 5-second one, so the
     * controls stay up while the user keeps interacting.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(hideControlsRunnable);
        scheduleHideControls();
    }

    /**
     * Runs on each Playing event but acts only while checkResumeOnPlay is set. If ProgressStore
     * holds a time for channelName that does not exceed the current duration, it pauses, shows the
     * controls and opens a resume / start-over dialog; ResumeClickListener receives the saved
     * milliseconds. A saved time beyond the duration, such as any positive time while getDuration
     * reports 0, shows nothing. The check is disarmed in both cases.
     */
    public static void showResumeDialog(VlcMobileTvSeriesPlayerActivity player) {
        String message;
        try{
            if (player.checkResumeOnPlay){
                player.channelKey = player.channelName;
                if (player.dbHelper.getNames().contains(player.channelKey)) {
                    // The time is stored as a string. A non-numeric value throws and is caught,
                    // which also skips disarming the check below.
                    int channelTime = Integer.parseInt(player.dbHelper.getTime(player.channelKey));
                    message = "channelTime: " + channelTime + " " + player.playerControl.getDuration();
                    Log.d("Rowan", message);

                    if (channelTime > player.playerControl.getDuration()){
                    }
                    else{
                        player.showControls();
                        if (player.mediaPlayer != null && player.playerControl != null) {
                            player.playerControl.pause();
                        }
                        player.playPauseImage.setImageResource(R.drawable.startplay);

                        final Dialog dialog = new Dialog(player);

                        //setting custom layout to dialog
                        final View dialogView = player.getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try{
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        final Button resumeButton = (Button) dialogView.findViewById(R.id.dialog_resume);
                        final Button startOverButton = (Button) dialogView.findViewById(R.id.dialog_start);
                        dialog.setCancelable(true);
                        resumeButton.setOnClickListener(new ResumeClickListener(player, channelTime, dialog));

                        startOverButton.setOnClickListener(new StartOverClickListener(player, dialog));

                        dialog.show();
                    }
                }
                player.checkResumeOnPlay = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Saves where playback stopped under channelName once the position is past one minute: 45000
     * ms writes nothing, while 90000 ms adds or updates the entry. A new entry also stores the
     * duration; an existing one only gets the new time. A negative duration skips the store, but
     * for series the season and episode still go to history.
     */
    public static void saveProgress(VlcMobileTvSeriesPlayerActivity player) {
        try{
            // Stops the clock and progress loops from reposting; onPause sets the flag back to
            // false right after calling this.
            player.isDestroyed = true;
            String channelName = player.channelName;
            // Read before onPause runs releasePlayer, while the player can still report a
            // position.
            long channelTime = player.playerControl.getCurrentPosition();
            String message;
            message = "back: " + channelName + " " + channelTime + " " + player.playerControl.getDuration();
            Log.d(TAG, message);
            if (player.playerControl.getDuration() < 0){
                message = "saveMovieLastTime: do nothing...";
                Log.d(TAG, message);
            }
            else{
                if (player.dbHelper.getNames().contains(channelName)) {
                    message = "onKeyDown: update timing " + channelTime;
                    Log.d(TAG, message);
                    if (channelTime > 60000){
                        player.dbHelper.update(channelName, String.valueOf(channelTime));
                    }

                }
                else{
                    if (channelTime > 60000) {
                        player.dbHelper.add(channelName, String.valueOf(channelTime), String.valueOf(player.playerControl.getDuration()));
                        message = "onKeyDown: add timing " + String.valueOf(channelTime) + " " + String.valueOf(player.playerControl.getDuration());
                        Log.d(TAG, message);
                    }

                }
            }
            if (player.isSeries){
                player.saveHistory(player.orgName, String.valueOf(player.seasonNumber), player.playingEpisode);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * bigPlayButton and playPause take a View, matching the signature Android uses for layout
     * onClick handlers. Both simply toggle playback.
     */
    public void bigPlayButton(View view){
        try{
            togglePlayPause();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the menu with the audio, subtitle and exit choices.
     */
    public void languageOptions(View view){
        try{
            showMenuDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playPause(View view){
        try{
            togglePlayPause();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pausing swaps both play icons to the start image and shows the upper bar and controls, so
     * the paused state is visible. Resuming swaps to the pause image and hides them.
     */
    public final void togglePlayPause() {
        if (playerControl.isPlaying()) {

            if (playerControl == null) {
                return;
            }

            playerControl.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);

            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (playerControl == null) {
                return;
            }
            playerControl.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);

            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives LibVLC player events and reaches the activity through a weak reference. Playing
     * updates the resolution label from the current video track and runs the resume check.
     * EndReached releases the player and forgets the saved position. EncounteredError shows a
     * centered long toast, and the other listed events only log.
     */
    public final class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileTvSeriesPlayerActivity> activityWeakReference;

        public PlayerEventListener(VlcMobileTvSeriesPlayerActivity activity) {
            activityWeakReference = new WeakReference<VlcMobileTvSeriesPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMobileTvSeriesPlayerActivity activity = activityWeakReference.get();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try{
                        Media.VideoTrack t = activity.mediaPlayer.getCurrentVideoTrack();
                        if (t != null){
                            int trackWidth = t.width;
                            int trackHeight = t.height;

                            activity.resolutionLabel.setText(""+trackWidth+" x "+trackHeight);
                        }
                        else{
                            activity.resolutionLabel.setText("");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        showResumeDialog(activity);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;

                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");

                    int screenHeight1 = VlcMobileTvSeriesPlayerActivity.screenHeight;
                    activity.releasePlayer();
                    // Removing the entry means the next open of this channel starts from the
                    // beginning without a resume prompt.
                    activity.clearProgress();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    Toast toast = Toast.makeText(activity,
                            activity.getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Created with the instance, so the same listener is attached to every player that playStream
     * builds.
     */
    public PlayerEventListener eventListener = new PlayerEventListener(this);

    /**
     * Tears down any current player, builds a new LibVLC instance and MediaPlayer for mrl,
     * attaches the surface and this activity as video callback and layout listener, and starts
     * playback. It also backs a MediaController with playerControl and, on the first call, creates
     * the frame's layout listener.
     */
    public final void playStream(String mrl) {
        try{
            Log.d("Rowan", "inside play channel ");
            // onRestart also calls this, so the old instance must be released before new ones
            // replace the fields.
            releasePlayer();
            ArrayList<String> vlcOptions = new ArrayList<String>();

            // Selects OpenSL ES audio output, enables audio time-stretching and turns on very
            // verbose LibVLC logging.
            vlcOptions.add("--aout=opensles");
            vlcOptions.add("--audio-time-stretch");
            vlcOptions.add("-vvv");

            libVlc = new LibVLC(this, vlcOptions);

            surfaceHolder.setKeepScreenOn(true);

            // LibVLC sends only the last agent it is given, so the MAG200 agent is set last.
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);

            IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            // addCallback delivers the surface created and destroyed calls. attachViews with this
            // activity as listener makes VLC call onNewVideoLayout.
            vout.attachViews(this);

            String mrlStr = mrl;
            Media media = new Media(libVlc, Uri.parse(mrlStr));
            mediaPlayer.setMedia(media);
            // The player holds its own reference to the media, so this reference is released right
            // away.
            media.release();

            mediaPlayer.play();

            // Backed by playerControl, the same adapter used by the key handlers and the progress
            // loop.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);


            // Built only on the first call. Its runnable recomputes the video layout on the main
            // thread whenever the frame's bounds change.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable updateLayoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            int screenHeight1 = VlcMobileTvSeriesPlayerActivity.screenHeight;
                            updateVideoLayout(); // Update the layout on the main thread
                        }
                    };

                    @Override
                    public void onLayoutChange(View v,
                                               int left,
                                               int top,
                                               int right,
                                               int bottom,
                                               int oldLeft,
                                               int oldTop,
                                               int oldRight,
                                               int oldBottom) {
                        // Layout passes that leave the frame's bounds unchanged are ignored. So
                        // the pass triggered by updateVideoLayout's own setLayoutParams stops once
                        // the frame keeps its size.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {

                            // Remove any previously posted invocations of the runnable to
                            // avoid possibly stale updates to the GUI...
                            layoutHandler.removeCallbacks(updateLayoutRunnable);
                            // ... and request that it run
                            layoutHandler.post(updateLayoutRunnable);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutChangeListener);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * libVlc doubles as the alive flag: once it is null, every further call returns at once. The
     * player is released and its video output detached from this activity's callback and views
     * before LibVLC itself is released.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;

        mediaPlayer.release();
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Sets isDestroyed so the clock and progress loops stop reposting, then releases the player
     * unless onPause already did.
     */
    @Override
    public final void onDestroy() {
        surfaceHolder = null;
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Each time the activity leaves the foreground, it saves the position, releases the player and
     * reports the stop in the background. isDestroyed is reset after saveProgress sets it, so the
     * loops keep running.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try{
            Log.d(TAG, "onPause: called");
            saveProgress(this);
            isDestroyed = false;
            releasePlayer();
            // An empty Integer array is passed because doInBackground casts its params to
            // Integer[].
            new ClearProgressTask().execute(new Integer[0]);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the activity returns after being stopped. It hides the overlay, re-arms the
     * resume prompt and rebuilds the player for streamUrl, which onPause had released.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        try{
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            checkResumeOnPlay = true;
            playStream(streamUrl);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public final void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: exomovies player");
    }

    /**
     * Back hides the controls if they are shown, otherwise opens the exit dialog. Left and right
     * build a pending seek in 10-second steps and preview it on the labels and seek bar;
     * seekRunnable applies it once the keys rest for a second. Center toggles playback, and up and
     * down show the controls and schedule their hiding.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A first Back with the controls up only hides them and consumes the key.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
            try{
                final Dialog dialog = new Dialog(this);
                //setting custom layout to dialog
                final View dialogView = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
                final Button exitButton = (Button) dialogView.findViewById(R.id.exit_ok_button);
                final Button cnlBUtton = (Button) dialogView.findViewById(R.id.exit_cancel_button);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                try{
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                exitButton.setOnClickListener(new ExitConfirmListener(this, dialog));
                cnlBUtton.setOnClickListener(new DialogDismissListener(dialog));
                try{
                    dialog.show();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Back is consumed whether or not the dialog showed, so the default Back handling is
            // never reached from here.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // With the episode grid focused on series content, left and right are consumed and no
            // seek starts.
            if (episodesFocused && contentType.equals("series")){
                return true;
            }
            // Switching to backward drops any forward offset still pending.
            forwardSeconds = 0;
            isSeekingForward = false;
            isSeekingBackward = true;

            showControls();
            if (null != seekBar) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }


            // First press of a seek, while the overlay is still hidden. seekRunnable starts and
            // polls every 100 ms until a second passes without a press; later presses only refresh
            // lastInteractionTime, pushing the commit back.
            if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                seekStarted = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                // Example: at 300000 ms, three left presses give backwardSeconds -30 and a preview
                // of 270000 ms. A target at or below 0 shows 0:00 and progress 0.
                backwardSeconds -= 10;
                long l = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                if (l > 0) {
                    seekAmountLabel.setText("" + timeConverter.formatTime(l) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    int progress = timeConverter.getProgressPercentage(l, playerControl.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(l));
                    currentTimeLabel.setText("" + timeConverter.formatTime(l));
                } else {
                    seekAmountLabel.setText("0:00" + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            } else {
                lastInteractionTime = SystemClock.uptimeMillis();

                backwardSeconds -= 10;
                long l = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                if (l > 0) {
                    seekAmountLabel.setText("" + timeConverter.formatTime(l) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    int progress = timeConverter.getProgressPercentage(l, playerControl.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(l));
                    currentTimeLabel.setText("" + timeConverter.formatTime(l));
                } else {
                    seekAmountLabel.setText("0:00" + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(0);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeLabel.setText("" + "0:00");
                }
            }

            // Returns the default result, so the key still goes through the superclass handling.
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            if (episodesFocused && contentType.equals("series")){
                return true;
            }
            // Switching to forward drops any backward offset still pending.
            backwardSeconds = 0;
            isSeekingForward = true;
            isSeekingBackward = false;

            showControls();
            if (null != seekBar) {
                seekBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                seekStarted = false;
                new Handler().postDelayed(seekRunnable, 100);
                lastInteractionTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);

                // Example: at 300000 ms of a 600000 ms stream, two right presses preview 320000
                // ms. A target past the duration shows the duration and progress 100.
                forwardSeconds += 10;
                long l = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (l <= playerControl.getDuration()) {
                    seekAmountLabel.setText("" + timeConverter.formatTime(l) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    int progress = timeConverter.getProgressPercentage(l, playerControl.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(l));
                    currentTimeLabel.setText("" + timeConverter.formatTime(l));
                } else {
                    seekAmountLabel.setText(timeConverter.formatTime(playerControl.getDuration()) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(playerControl.getDuration()));
                    currentTimeLabel.setText("" + timeConverter.formatTime(playerControl.getDuration()));
                }
            } else {
                lastInteractionTime = SystemClock.uptimeMillis();

                forwardSeconds += 10;
                long l = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (l <= playerControl.getDuration()) {
                    seekAmountLabel.setText("" + timeConverter.formatTime(l) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    int progress = timeConverter.getProgressPercentage(l, playerControl.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(l));
                    currentTimeLabel.setText("" + timeConverter.formatTime(l));
                } else {
                    seekAmountLabel.setText(timeConverter.formatTime(playerControl.getDuration()) + " / " + timeConverter.formatTime(playerControl.getDuration()));
                    seekBar.setProgress(100);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeConverter.formatTime(playerControl.getDuration()));
                    currentTimeLabel.setText("" + timeConverter.formatTime(playerControl.getDuration()));
                }
            }

            return super.onKeyDown(keyCode, event);
        }

        // Center toggles playback on key-down; other keys besides up and down fall through to the
        // superclass.
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                togglePlayPause();
            }

        } else {
            Log.d(TAG, "up/down button is pressed");
            showControls();
            scheduleHideControls();
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Center's key-up is consumed, because its action already ran on key-down.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * uptimeMillis of the last left or right press; seekRunnable commits once more than 1000 ms
     * have passed since it.
     */
    public long lastInteractionTime;
    public boolean episodesFocused;
    /**
     * Title from the "orgName" extra, used as the series history key.
     */
    public String orgName;
    /**
     * Cleared on the first press of a seek and set when seekRunnable commits it, which stops the
     * 100 ms polling.
     */
    public boolean seekStarted;
    /**
     * Polls every 100 ms after a D-pad seek begins. Once more than a second has passed since the
     * last press, it converts the seconds to milliseconds and seeks, clamping to the duration
     * going forward and to 0 going back. It then clears the seek state, hides the overlay and
     * indicator, and shows the controls with a new hide timer. Example: forwardSeconds 30 at
     * 120000 ms seeks to 150000 ms.
     */
    public final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                if (SystemClock.uptimeMillis() - lastInteractionTime > 1000) {
                    seekStarted = true;
                    if (seekAmountLabel != null) {
                        if (isSeekingForward) {
                            if (playerControl != null) {
                                long currentPosition = playerControl.getCurrentPosition();
                                if (currentPosition + (forwardSeconds * 1000) <= playerControl.getDuration()) {
                                    // Converts the seconds offset to milliseconds in place; the
                                    // reset below sets it back to 0.
                                    forwardSeconds *= 1000;
                                    playerControl.seekTo((int) (currentPosition + forwardSeconds));
                                } else {
                                    playerControl.seekTo(playerControl.getDuration());
                                }
                            }
                        }
                        if (isSeekingBackward) {
                            if (playerControl != null) {
                                long currentPosition = playerControl.getCurrentPosition();
                                // Backward offsets are negative, so the seek goes back. A target
                                // before 0 seeks to 0.
                                if (currentPosition + (backwardSeconds * 1000) > 0) {
                                    backwardSeconds *= 1000;
                                    playerControl.seekTo((int) (currentPosition + backwardSeconds));
                                } else {
                                    playerControl.seekTo(0);
                                }
                            }
                        }

                        // Clearing the state lets the next press start a fresh seek from zero with
                        // a new polling run.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (null != seekBar) {
                            seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }

                        showControls();
                        scheduleHideControls();
                    }
                } else if (!seekStarted) {
                    // Still within the second since the last press, so it checks again in 100 ms.
                    new Handler().postDelayed(this, 100);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    public int layoutCheckCount = 0;
    /**
     * Hides the seek-bar indicator. While the count is below 5 it reposts after 50 ms, so it runs
     * six times, counts 0 to 5, and then stops. onCreate resets the count and posts it after 100
     * ms, so the last run comes about 350 ms after that post.
     */
    public final Runnable hideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != seekBar) {
                seekBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (layoutCheckCount < 5) {
                new Handler().postDelayed(hideIndicatorRunnable, 50);
            }
            layoutCheckCount++;
        }
    };

    /**
     * Every 500 ms while no D-pad seek is pending, it writes the current time, the total time and
     * the seek-bar percentage from playerControl. A negative duration shows as 0, and a position
     * past the duration shows the duration. It stops reposting once isDestroyed is true, and an
     * exception also skips the repost.
     */
    public final Runnable progressUpdater = new Runnable() {
        public void run() {
            try{
                // Skipped while the D-pad preview owns the labels and seek bar, so the preview is
                // not overwritten.
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE){
                    long duration = playerControl.getDuration();
                    long currentPosition = playerControl.getCurrentPosition();


                    if (playerControl.getDuration() < 0){
                        duration = 0;
                    }

                    currentTimeText = timeConverter
                            .formatTime(currentPosition);
                    totalTimeText = timeConverter.formatTime(duration);
                    totalTimeLabel.setText("" + totalTimeText);
                    if (currentPosition > duration){
                        currentTimeLabel.setText("" + totalTimeText);
                    }
                    else{
                        currentTimeLabel.setText("" + currentTimeText);
                    }

                    if (playerControl.getCurrentPosition() == 0) {
                    } else {
                        playerControl.getCurrentPosition();
                    }

                    int progress = timeConverter.getProgressPercentage(currentPosition,
                            duration);
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentTimeText);
                }

                if (!isDestroyed){
                    handler.postDelayed(this, 500);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Last formatted times, reused for the seek-bar indicator text.
     */
    public String currentTimeText = "";
    public String totalTimeText = "";

    /**
     * Hides only the bottom controls; the upper bar keeps its visibility.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Acts only when the controls are GONE, so controls that are INVISIBLE or already visible are
     * left as they are. Showing them also moves focus to the seek bar.
     */
    public final void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * An earlier post is not cancelled, so each call adds another hide 5 seconds out;
     * onUserInteraction removes pending ones first.
     */
    public final void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * A touch down shows the controls and schedules them to hide 5 seconds later; the event still
     * goes to the default handling.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            try{
                showControls();
                scheduleHideControls();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        return super.onTouchEvent(event);
    }


    /**
     * Adapts the VLC player to the millisecond MediaPlayerControl interface used by the seek bar,
     * key handlers, resume dialog and MediaController. getLength gives the duration in ms, and the
     * position is VLC's 0..1 fraction times that. seekTo divides back: seekTo(300000) on a 1200000
     * ms stream sets position 0.25. Every method checks mediaPlayer for null and returns 0 or
     * false without one.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

        @Override
        public void start() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public int getDuration() {
            try {
                if (mediaPlayer != null) {
                    return (int) mediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                if (mediaPlayer != null) {
                    return (int) (mediaPlayer.getPosition() * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void seekTo(int i) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setPosition(((float) i / getDuration()));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // No buffering data is exposed, and pause and both seek directions are always reported as
        // allowed.
        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };


    /**
     * Opens a borderless menu. The audio and subtitle buttons open their own dialogs on top while
     * the menu stays open; the exit button closes the menu through DismissDialogClickListener.
     */
    public final void showMenuDialog() {
        try{
            final Dialog dialog = new Dialog(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.player_mobile_menu, null);
            final Button audioButton = (Button) dialogView.findViewById(R.id.audio_track_bt);
            final Button subtitleButton = (Button) dialogView.findViewById(R.id.subtitle_track_bt);
            final Button extiButton = (Button) dialogView.findViewById(R.id.exit_bt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        showAudioTrackDialog();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        showSubtitleDialog();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            extiButton.setOnClickListener(new DismissDialogClickListener(dialog));
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds audioList from the player's track descriptions. It shows them in a TV or mobile
     * layout and adapter chosen by HomeActivity.isTvDevice. Tapping a row selects the track with
     * that row's id and closes the dialog. Without a player, the list is not rebuilt and keeps its
     * previous entries.
     */
    public final void showAudioTrackDialog() {
        try{
            if (mediaPlayer != null){
                audioList.clear();
                MediaPlayer.TrackDescription[] allAudioTrack = mediaPlayer.getAudioTracks();

                if (allAudioTrack != null){
                    for (int i = 0; i < allAudioTrack.length; i++){
                        MediaPlayer.TrackDescription audioTrack = allAudioTrack[i];
                        audioList.add(new IdTitle(audioTrack.id, audioTrack.name));
                    }
                    Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            final Dialog dialog = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dialogView = getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            }
            else{
                dialogView = getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            }

            final ListView audioListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            ListAdapter dataAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dataAdapter = new AudioTrackListAdapter(audioList, VlcMobileTvSeriesPlayerActivity.this);
            }
            else{
                dataAdapter = new AudioTrackAdapter(audioList, VlcMobileTvSeriesPlayerActivity.this);
            }

            audioListView.setAdapter(dataAdapter);
            dialog.setOnDismissListener(new AudioDismissListener());
            audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        if (!audioList.isEmpty() && mediaPlayer != null){
                            // The row position indexes audioList, so the list must stay unchanged
                            // while the dialog is open.
                            int id = audioList.get(i).id;
                            mediaPlayer.setAudioTrack(id);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs even when no track was set, so any tap closes the dialog.
                    dialog.cancel();
                }
            });
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same flow as the audio dialog, using the player's subtitle tracks. Choosing a row does not
     * close this dialog, so several tracks can be tried in turn.
     */
    public final void showSubtitleDialog() {
        try{
            if (mediaPlayer != null){
                subtitleList.clear();
                MediaPlayer.TrackDescription[] allSpuTrack = mediaPlayer.getSpuTracks();

                if (allSpuTrack != null){
                    for (int i = 0; i < allSpuTrack.length; i++){
                        MediaPlayer.TrackDescription spuTrack = allSpuTrack[i];
                        String message = "playChannel: " + spuTrack.id + " " + spuTrack.name;
                        Log.d(TAG, message);
                        subtitleList.add(new IdLabel(spuTrack.id, spuTrack.name));
                    }
                    Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTrack());

                }
            }
            final Dialog dialog = new Dialog(this);

            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dialogView = getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            }
            else{
                dialogView = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            }

            final ListView seriesEpListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try{
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            ListAdapter dataAdapter;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
                dataAdapter = new SubtitleListAdapter(subtitleList, VlcMobileTvSeriesPlayerActivity.this);
            }
            else{
                dataAdapter = new SubtitleAdapter(subtitleList, VlcMobileTvSeriesPlayerActivity.this);
            }
            seriesEpListView.setAdapter(dataAdapter);
            dialog.setOnDismissListener(new SubtitleDismissListener());
            seriesEpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        if (!subtitleList.isEmpty() && mediaPlayer != null){
                            int id = subtitleList.get(i).id;
                            mediaPlayer.setSpuTrack(id);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Records the last watched season and episode under the series name, updating an existing row
     * or inserting a new one. Without a repository nothing happens.
     */
    public final void saveHistory(String vodName, String season, String episode) {
        try{
            if (historyRepository != null){
                if (historyRepository.hasSeries(vodName)) {
                    String message = "update please..." + vodName + " " + season + " " + episode;
                    Log.d(TAG, message);
                    historyRepository.updateSeriesEpisode(vodName, season, episode);
                }
                else{
                    String message = "add please..." + vodName + " " + season + " " + episode;
                    Log.d(TAG, message);
                    historyRepository.insertSeriesEpisode(vodName, season, episode);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Forgets the saved position for channelName; the player calls this when the stream ends. A
     * name with no entry is left alone.
     */
    public final void clearProgress() {

        try {
            String channelName = this.channelName;
            if (dbHelper.getNames().contains(channelName)) {
                dbHelper.remove(channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
