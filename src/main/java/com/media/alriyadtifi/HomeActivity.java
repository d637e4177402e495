/*
 * Runs the launcher screen. It picks a layout from the TV mode, the density and the tablet flag,
 * fetches a domain list and posts the device MAC to one domain at random. Activation uses a PIN or
 * a username and password, and success swaps the activation panel for the home tiles. Each tile
 * either opens a screen at once from the shared AppData caches or first runs a chain of player API
 * requests that fill those caches. In username mode the tiles open M3U screens instead, fed by a
 * playlist that ParseResponseTask splits into groups. requestParams is rebuilt just before each
 * POST is queued, because the request objects are given the activity and not a parameter map.
 */
package com.media.alriyadtifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.session.MediaSession;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.media.alriyadtifi.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.LiveTv.TvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity;
import com.media.alriyadtifi.M3uVod.M3uMoviesActivity;
import com.media.alriyadtifi.M3uVod.M3uMoviesMobileActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesActivity;
import com.media.alriyadtifi.M3uVod.M3uTvSeriesMobileActivity;
import com.media.alriyadtifi.OldLiveTv.ONExoTvPlayerActivity;
import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import app.livetv.db.CategoryStore;

import app.adapters.BottomMoviesAdapter;
import app.adapters.BottomMoviesTvAdapter;
import app.model.CategoryGroup;
import app.model.CategoryModel;
import app.model.ChannelGroup;
import app.model.LiveGroup;
import app.model.LiveStream;
import app.model.Channel;
import app.model.LiveCategory;
import app.livetv.db.CategoryDatabase;
import app.livetv.db.ChannelDatabase;
import app.model.Movie;
import app.model.MovieGroup;
import app.model.SeriesInfo;
import app.model.StreamCategory;
import app.model.StreamIndex;
import app.ui.ActivationToggleListener;
import app.ui.ApkDownloadTask;
import app.ui.AppConfig;
import app.ui.AppData;
import app.ui.AuthenticatedStringRequest;
import app.ui.DeviceIdentity;
import app.ui.EmptyResponseErrorListener;
import app.ui.HomeBackButtonListener;
import app.ui.HomeBackgroundTarget;
import app.ui.HomeCategoriesResponse;
import app.ui.HomeConfigCallback;
import app.ui.HomeErrorListener;
import app.ui.HomeErrorListener2;
import app.ui.HomeErrorListener3;
import app.ui.HomeLoadListener;
import app.ui.HomeMoviesLoadListener;
import app.ui.HomePostRequest;
import app.ui.HomeRefreshListener;
import app.ui.HomeReloadRunnable;
import app.ui.HomeRequest2;
import app.ui.HomeResponseListener;
import app.ui.HomeVectorRunnable;
import app.ui.HomeVolleyErrorListener;
import app.ui.LiveStreamsResponseListener;
import app.ui.LocaleHelper;
import app.ui.LoginResponseListener;
import app.ui.UpdateCheckRunnable;
import app.ui.VolleyErrorListener;

/**
 * Launcher: finds the server, activates the device (PIN or username/password), then offers the
 * home tiles. On TV it also shows a movie row and a series row.
 */
public class HomeActivity extends AppCompatActivity implements BottomMoviesAdapter.MovieSelectListener, BottomMoviesTvAdapter.MovieClickHandler {
    public static final String TAG = "HomeActivity";

    // Screen size in dp, set in onCreate
    public static int displayWidthDp;
    public static int displayHeightDp;

    /**
     * Replaced with a new map before each login, player API or info request. Whatever it holds
     * when a HomePostRequest or AuthenticatedStringRequest is built is what that request works
     * from.
     */
    public HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Kept apart from requestParams, so the mode and ver fields of the update check queued in
     * onCreate survive the login chain rebuilding requestParams.
     */
    public HashMap<String, String> updateParams = new HashMap<>();
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    /**
     * Read from the R.bool.isTablet resource. It picks activity_home over the mobile layout, and
     * together with isTvDevice it sends the tiles to the big-screen activities.
     */
    public boolean isTablet;
    /**
     * Created with the activity on the main thread, so runnables posted here from Volley callbacks
     * can touch views; it also runs the delayed retries.
     */
    public Handler handler = new Handler();

    /**
     * Backs the TV movie row; positions from movieGrid and the indices passed to onMovieFocused
     * and onMovieSelected index into this vector.
     */
    public Vector<Movie> movies = new Vector<>();
    /**
     * Backs the TV series row; seriesGrid positions and onSeriesItemClicked indices index into it.
     */
    public Vector<SeriesInfo> seriesList = new Vector<>();
    public HorizontalGridView movieGrid;
    public HorizontalGridView seriesGrid;
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    };
    public TextView movieInfo;

    public View topLayout;
    public View connectingLayout;
    public View menuLayout;
    public View activationLayout;
    public Button alterButton;
    public Button activateButton;
    public View upLayout;
    public EditText pinEt;
    public EditText usernameEt;
    public EditText passwordEt;

    public View tvLayout;
    public View movieLayout;
    public View seriesLayout;
    public View refreshLayout;
    public View speedtestLayout;
    public View settingsLayout;
    public View catchUpLayout;
    public View radioLayout;
    public View appsLayout;
    public View allAppsLayout;

    /**
     * Counts how many times autoRetryRunner has run; each run adds one and reloads the home rows.
     */
    public int retryCount = 0;
    public Runnable autoRetryRunner = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            loadHomeRows();
        }
    };
    /**
     * autoLogin and loadHomeRows return at once while this is true, so they do not touch the
     * views.
     */
    public boolean destroyed = false;
    /**
     * Download address handed to ApkDownloadTask once a storage permission request comes back
     * granted.
     */
    public String apkUrl = "";
    public ApkDownloadTask downloadTask;
    // preview player of the phone home; the rows are only filled on TV, so none is made
    public MediaSession player;
    /**
     * Last row position passed to onMovieFocused; it stays -1 until a row item gains focus.
     */
    public int selectedMovieIndex = -1;
    // shared by the home row info requests
    private RequestQueue infoQueue;

    /**
     * First MAC address from DeviceIdentity, sent unchanged as the mac parameter;
     * AppConfig.macAddress keeps a copy with each colon written as %3A.
     */
    public String macAddress = "";
    // screen to open once the M3U playlist is parsed (0 = none)
    public int pendingM3uScreen = 0;
    // open the catch-up screen instead of live TV when the live chain ends
    public boolean catchUpPending = false;

    /**
     * TV layout when the system says TV mode; boxes that do not report it are told by their tvdpi
     * density.
     */
    public static boolean isTvDevice(UiModeManager uiModeManager, int densityDpi) {
        // A null UiModeManager skips the mode test, leaving the density comparison alone to
        // decide.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return densityDpi == DisplayMetrics.DENSITY_TV;
    }

    public static void hideSystemUi(Activity activity) {

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // getActionBar returns null when the window has no framework action bar, so the hide call
        // is guarded.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Asks for the server config ([{login,url}]) after a short pause; the callers retry on every
     * failure.
     */
    public static void loadRemoteInfo(final HomeActivity activity) {
        // Each call waits 3000 ms and then queues on a new RequestQueue; the retry on failure is
        // left to the callers, as the doc comment says.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Method 0 is Volley's GET. HomeConfigCallback receives the reply and
                // HomeErrorListener3 receives the failure.
                StringRequest request = new StringRequest(0, AppConfig.configUrl, new HomeConfigCallback(activity), new HomeErrorListener3(activity));
                Volley.newRequestQueue(activity).add(request);
            }
        }, 3000);
    }

    /**
     * Sends the stream list request; requestParams already hold the action.
     */
    public static void fetchVodInfo(HomeActivity activity, String streamType) {
        Log.d(TAG, "fetchVodInfo: " + streamType);
        // The URL is built from AppConfig.serverUrl plus playerApiPath, and the same string is
        // given to HomeResponseListener with the reply.
        String url = AppConfig.serverUrl + AppConfig.playerApiPath;
        Volley.newRequestQueue(activity).add(new HomePostRequest(activity, url, new HomeResponseListener(activity, url), new HomeErrorListener2(activity)));
    }

    public static void loadFirstVodInfo(HomeActivity activity) {
        // With an empty movies vector the get inside showMovieInfo throws, and its catch only logs
        // it, so nothing is shown.
        activity.showMovieInfo(0);
    }

    public static void toggleSeriesSelection(final HomeActivity activity) {
        // Posted to the main thread because it writes movieInfo; a selected position outside
        // seriesList throws inside the try and is only logged.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SeriesInfo series = activity.seriesList.get(activity.seriesGrid.getSelectedPosition());
                    activity.movieInfo.setText(series.name + "\n" + series.plot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void toggleLiveSelection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the series row: the lookup runs later on the main thread, using
                // whatever position movieGrid reports at that moment.
                showMovieInfo(movieGrid.getSelectedPosition());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if the feature is
        // asked for after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Pixels divided by density give dp; for example 1920 px at density 2.0 gives 960 dp, with
        // the cast dropping any fraction.
        displayWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        displayHeightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        Log.d(TAG, "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayWidthDp + " " + displayHeightDp);

        // The TV test comes first, so a device that is both TV and tablet gets the TV layout.
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_home_tv);
        } else if (isTablet) {
            setContentView(R.layout.activity_home);
        } else {
            setContentView(R.layout.activity_home_mobile);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only tablets hide the status and navigation bars on top of the fullscreen window flag.
        if (isTablet) {
            hideSystemUi(this);
        }

        topLayout = findViewById(R.id.top_layout);
        connectingLayout = findViewById(R.id.connecting_layout);
        menuLayout = findViewById(R.id.menu_layout);
        activationLayout = findViewById(R.id.activation_layout);
        alterButton = (Button) findViewById(R.id.alterButton);
        activateButton = (Button) findViewById(R.id.activate_button);
        upLayout = findViewById(R.id.up_layout);
        pinEt = (EditText) findViewById(R.id.pin_et);
        usernameEt = (EditText) findViewById(R.id.username_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        movieInfo = (TextView) findViewById(R.id.movie_info);
        tvLayout = findViewById(R.id.tv_layout);
        movieLayout = findViewById(R.id.movie_layout);
        seriesLayout = findViewById(R.id.series_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        speedtestLayout = findViewById(R.id.speedtest_layout);
        settingsLayout = findViewById(R.id.settings_layout);
        catchUpLayout = findViewById(R.id.catchup_layout);
        radioLayout = findViewById(R.id.radio_layout);
        appsLayout = findViewById(R.id.apps_layout);
        allAppsLayout = findViewById(R.id.all_apps_layout);

        // ActivationToggleListener switches the panel between the PIN field and the
        // username/password fields.
        alterButton.setOnClickListener(new ActivationToggleListener(this));
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility of pinEt decides the mode: autoLogin makes it VISIBLE in PIN mode and
                // INVISIBLE in username mode. The entered text is trimmed before sending.
                if (pinEt.getVisibility() == View.VISIBLE) {
                    activate(pinEt.getText().toString().trim(), null, null);
                } else {
                    activate(null, usernameEt.getText().toString().trim(), passwordEt.getText().toString().trim());
                }
            }
        });
        // Wired only after every findViewById above, since setTileListeners calls
        // setOnClickListener on those fields.
        setTileListeners();

        try {
            // Must run before checkPanelUpdate below, which sends AppConfig.version as its ver
            // field.
            AppConfig.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If no MAC is found, the exception is caught and macAddress keeps its empty default,
            // which is then sent as mac.
            macAddress = DeviceIdentity.getMacAddresses(this)[0];
            AppConfig.macAddress = macAddress.replace(":", "%3A");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parent password from the Preferences file under portalpass, falling back to
        // AppConfig.defaultPin when none is stored.
        AppConfig.parentPassword = getSharedPreferences("Preferences", 0).getString("portalpass", AppConfig.defaultPin);

        // The bundled background is drawn first; a configured backgroundUrl is fetched next, and
        // HomeBackButtonListener handles its reply.
        Glide.with(this).load(R.drawable.def_background111).into(new HomeBackgroundTarget(this));
        if (!AppConfig.backgroundUrl.isEmpty()) {
            Volley.newRequestQueue(this).add(new StringRequest(0, AppConfig.backgroundUrl, new HomeBackButtonListener(this), new HomeRefreshListener(this)));
        }
        // Posted rather than run, so UpdateCheckRunnable runs after onCreate has returned.
        handler.post(new UpdateCheckRunnable(this));
        checkPanelUpdate();

        // The connecting overlay covers the screen while the server lookup begins; autoLogin and
        // the reply listeners hide it again.
        showConnecting();
        fetchDomainUrl();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resources resolve in the saved
        // language.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

    @Override
    public void onPause() {
        super.onPause();
        // the movie screen is opened by HomeMoviesLoadListener, which leaves the overlay up
        hideConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (infoQueue != null) {
            // Stopping the shared info queue halts its dispatchers; clearing the field means a
            // later info request would build a new queue.
            infoQueue.stop();
            infoQueue = null;
        }
    }

    public void showConnecting() {
        // Guarded because findViewById returns null when the inflated layout has no
        // connecting_layout.
        if (connectingLayout != null) {
            connectingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideConnecting() {
        if (connectingLayout != null) {
            connectingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the list of lookup domains (a JSON array of URLs) and hands it to the UI thread.
     */
    public void fetchDomainUrl() {
        // GET of AppConfig.domainListUrl; the reply is expected to be a JSON array of strings.
        StringRequest request = new StringRequest(0, AppConfig.domainListUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Vector<String> domains = new Vector<>();
                try {
                    // A reply that is not an array, or breaks partway, leaves domains with the
                    // entries read so far, possibly none, and that list is still posted.
                    JSONArray array = new JSONArray((String) response);
                    for (int i = 0; i < array.length(); i++) {
                        domains.add(array.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // HomeVectorRunnable receives the list on the main thread.
                handler.post(new HomeVectorRunnable(HomeActivity.this, domains));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d(TAG, "fetchDomainUrl: " + error);
                // A failed fetch schedules HomeReloadRunnable 5000 ms later.
                handler.postDelayed(new HomeReloadRunnable(HomeActivity.this), 5000);
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Sends the first server lookup to one of the domains, chosen at random.
     */
    public void connectRandomDomain(Vector domains) {
        // domains must not be empty: Random.nextInt(0) throws IllegalArgumentException. With three
        // domains the index is 0, 1 or 2.
        String domain = (String) domains.get(new Random().nextInt(domains.size()));
        Log.d(TAG, "connectRandomDomain: " + domain);
        // A fresh map holding only mac, so fields left over from an earlier request are not sent
        // to the domain.
        requestParams = new HashMap<>();
        requestParams.put("mac", macAddress);
        Volley.newRequestQueue(this).add(new HomePostRequest(this, domain, new LoginResponseListener(this), new EmptyResponseErrorListener(this)));
    }

    /**
     * Logs in with the saved PIN or username/password, or shows the activation panel.
     */
    public void autoLogin() {
        if (destroyed) {
            return;
        }
        hideConnecting();
        // PIN_TYPE is the default; any other stored value means username mode.
        String mode = getSharedPreferences("mainAppPref", 0).getString("isUsernameOrPin", "PIN_TYPE");
        SharedPreferences auth = getSharedPreferences("loginauthprefs", 0);
        activationLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        // In PIN mode the username/password block stays INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        if (mode.equals("PIN_TYPE")) {
            upLayout.setVisibility(View.INVISIBLE);
            pinEt.setVisibility(View.VISIBLE);
            alterButton.setText(getResources().getString(R.string.activate_with_up));
            String pin = auth.getString("pinauth", "no");
            // The stored value "no" means no PIN was saved; then the panel waits for the user
            // instead of activating.
            if (!pin.equals("no")) {
                pinEt.setText(pin);
                activate(pin, null, null);
            }
        } else {
            upLayout.setVisibility(View.VISIBLE);
            pinEt.setVisibility(View.INVISIBLE);
            alterButton.setText(getResources().getString(R.string.activate_with_pin));
            String username = auth.getString("usernameauth", "no");
            if (!username.equals("no")) {
                usernameEt.setText(username);
                passwordEt.setText(auth.getString("passwordauth", ""));
                // A saved username with no saved password activates with an empty password.
                activate(null, username, auth.getString("passwordauth", ""));
            }
        }
    }

    /**
     * Activation POST to the login URL. A reply with the account's username opens the home; any
     * other reply is a refusal and opens SubscriptionActivity with the reply's key.
     */
    public void activate(final String pin, final String username, final String password) {
        // A non-null pin selects the PIN fields; otherwise username and password are sent, even if
        // they are null.
        requestParams = new HashMap<>();
        requestParams.put("mac", macAddress);
        if (pin != null) {
            requestParams.put("pin", pin);
        } else {
            requestParams.put("username", username);
            requestParams.put("password", password);
        }
        showConnecting();
        Volley.newRequestQueue(this).add(new AuthenticatedStringRequest(this, AppConfig.login, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                hideConnecting();
                String key = "";
                try {
                    JSONObject obj = new JSONObject((String) response);
                    // The key is read before the username test, so the refusal path below can
                    // forward it.
                    key = obj.optString("key", "");
                    // Success depends only on a username field. getString("password") throws when
                    // it is missing, which drops to the refusal path with the key already read.
                    if (obj.has("username")) {
                        AppConfig.username = obj.getString("username");
                        AppConfig.password = obj.getString("password");
                        String expiry = obj.optString("exp_date", "n/a");
                        SharedPreferences.Editor mode = getSharedPreferences("mainAppPref", 0).edit();
                        SharedPreferences.Editor auth = getSharedPreferences("loginauthprefs", 0).edit();
                        // Only PIN logins set AppConfig.expiryDate. Username logins store the
                        // expiry and created_at dates in the M3U preference files, keyed by
                        // AppConfig.serverUrl.
                        if (pin != null) {
                            AppConfig.expiryDate = expiry;
                            mode.putString("isUsernameOrPin", "PIN_TYPE");
                            auth.putString("pinauth", pin);
                        } else {
                            mode.putString("isUsernameOrPin", "USERNAME_TYPE");
                            auth.putString("usernameauth", username);
                            auth.putString("passwordauth", password);
                            getSharedPreferences("M3UPreferences", 0).edit().putString(AppConfig.serverUrl, expiry).apply();
                            getSharedPreferences("M3URegPreferences", 0).edit().putString(AppConfig.serverUrl, obj.optString("created_at", "n/a")).apply();
                        }
                        // apply writes the login mode and credentials in the background, so the
                        // next autoLogin finds them.
                        mode.apply();
                        auth.apply();
                        // The return skips the refusal block, which is reached only when there is
                        // no username or the JSON fails to parse.
                        startHome();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON also lands here, with key still "".
                Intent intent = new Intent(HomeActivity.this, SubscriptionActivity.class);
                intent.putExtra("key", key);
                startActivity(intent);
                // Finishing removes the launcher, so Back from SubscriptionActivity does not
                // return to it.
                finish();
            }
        }, new HomeErrorListener2(this)));
    }

    public boolean isM3uMode() {
        // True for username logins, which use the M3U playlist instead of the player API screens.
        return !getSharedPreferences("mainAppPref", 0).getString("isUsernameOrPin", "PIN_TYPE").equals("PIN_TYPE");
    }

    public void startHome() {
        activationLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        // Focus starts on the live tile so D-pad navigation has a starting point.
        tvLayout.requestFocus();
        if (isM3uMode()) {
            // Screen 0 fills the M3U groups without opening anything, because onPostExecute opens
            // a screen only for 1, 2 or 3.
            loadPlaylist(0);
        }
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // Only the TV layout has the movie and series rows.
            loadHomeRows();
        }
    }

    public void setTileListeners() {
        tvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isM3uMode()) {
                    openM3u(1);
                } else {
                    // Cleared so that an earlier catch-up tap whose chain did not finish cannot
                    // redirect this live tap.
                    catchUpPending = false;
                    loadLiveTv();
                }
            }
        });
        movieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isM3uMode()) {
                    openM3u(2);
                } else {
                    // false means the call opens the movie screen instead of only filling the home
                    // rows.
                    loadVodCategories(false);
                }
            }
        });
        seriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isM3uMode()) {
                    openM3u(3);
                } else {
                    loadSeriesCategories();
                }
            }
        });
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingActivity.class));
            }
        });
        catchUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catch-up shares the live chain; openLiveTv sees this flag and opens the catch-up
                // screen instead.
                catchUpPending = true;
                loadLiveTv();
            }
        });
        radioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, RadioPlayerActivity.class));
            }
        });
        appsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AppListActivity.class));
            }
        });
        allAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AppInstallListNewActivity.class));
            }
        });
    }

    public void playerApiRequest(String action, Response.Listener listener, Response.ErrorListener errorListener) {
        // Every player API call sends the stored credentials plus the action; the login reply sets
        // those credentials.
        requestParams = new HashMap<>();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", action);
        // The overlay stays until a listener or a parse failure hides it.
        showConnecting();
        Volley.newRequestQueue(this).add(new HomePostRequest(this, AppConfig.serverUrl + AppConfig.playerApiPath, listener, errorListener));
    }

    /**
     * Live chain: categories, then streams (LiveStreamsResponseListener), then openLiveTv().
     */
    public void loadLiveTv() {
        // Cached streams skip the network entirely; refresh() empties this cache.
        if (!AppData.liveStreams.isEmpty()) {
            openLiveTv();
            return;
        }
        // Emptied so the categories reply rebuilds the list instead of appending to it.
        AppData.liveCategories.clear();
        playerApiRequest("get_live_categories", new LiveStreamsResponseListener(this), new HomeErrorListener(this));
    }

    /**
     * Opens the live screen: phones get ExoMobileChannelsActivity; TV and tablets get the TvBox
     * screen with the Exo player setting, the old live screen with the other player settings.
     */
    public void openLiveTv() {
        if (catchUpPending) {
            // The flag is consumed here, so the next live tap opens live TV again.
            catchUpPending = false;
            startActivity(new Intent(this, CatchUpTvActivity.class));
            return;
        }
        // liveexoplayer1 is the default setting when none is stored.
        String player = getSharedPreferences("liveplayerPreferences1", 0).getString("liveappplayer1", "liveexoplayer1");
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet) {
            if (player.equals("liveexoplayer1")) {
                // Only the Exo TvBox screen reads the database tables, so they are written just
                // before it starts.
                saveLiveTvTables();
                startActivity(new Intent(this, TvBoxExoNormalTvPlayerActivity.class));
            } else {
                startActivity(new Intent(this, ONExoTvPlayerActivity.class));
            }
        } else {
            startActivity(new Intent(this, ExoMobileChannelsActivity.class));
        }
    }

    /**
     * The TV live screen reads its lists from CategoryDatabase (table baseUrl: Favourite, History,
     * then the categories) and ChannelDatabase (table baseUrl_categoryId). Categories are appended
     * once, keeping the stored order; a channel table is rewritten from the panel's list, and one
     * whose order was rearranged (SortManagementPref) keeps that order, with new channels after it.
     */
    public void saveLiveTvTables() {
        CategoryDatabase catStore = new CategoryDatabase(this);
        ChannelDatabase database = new ChannelDatabase(this);
        Vector<String> storedIds = new Vector<>();
        // IDs of the categories already stored under this baseUrl; only IDs not in this list are
        // appended.
        for (LiveCategory category : catStore.getCategories(AppConfig.baseUrl)) {
            storedIds.add(category.id);
        }
        Vector<LiveCategory> newCategories = new Vector<>();
        // First run for this baseUrl: Favourite takes position 0 and History position 1, ahead of
        // the panel's categories.
        if (storedIds.isEmpty()) {
            newCategories.add(new LiveCategory("0", "Favourite", "0", 0));
            newCategories.add(new LiveCategory("History", "History", "0", 1));
        }
        SharedPreferences sorted = getSharedPreferences("SortManagementPref", 0);
        for (StreamCategory category : AppData.liveCategories) {
            if (!storedIds.contains(category.id)) {
                // The position is the count already stored plus the count queued so far. With 0
                // stored and the two seeded rows, the first panel category gets 2 and the next
                // gets 3.
                newCategories.add(new LiveCategory(category.id, category.name, "0", storedIds.size() + newCategories.size()));
            }
            // Table name is baseUrl, an underscore, then the category id with spaces removed; id
            // "1 2" gives the suffix _12.
            String table = AppConfig.baseUrl + "_" + category.id.replace(" ", "").trim();
            Vector<LiveStream> ordered = new Vector<>();
            if (sorted.contains(table)) {
                // a rearranged category keeps its saved order for the channels the panel still lists
                for (Channel saved : new Vector<>(database.getChannels(table))) {
                    for (LiveStream stream : category.streams) {
                        if (stream.streamId.equals(saved.streamId)) {
                            ordered.add(stream);
                        }
                    }
                }
            }
            // Panel streams not already placed by the saved order follow in panel order; an
            // unsorted category gets the panel order as it is.
            for (LiveStream stream : category.streams) {
                if (!ordered.contains(stream)) {
                    ordered.add(stream);
                }
            }
            Vector<Channel> channels = new Vector<>();
            for (LiveStream stream : ordered) {
                // The last field is the channel's position as text, "0", "1" and so on, in the
                // final order.
                channels.add(new Channel(stream.num, stream.name, stream.streamId, stream.icon, stream.categoryId, stream.archive, stream.archiveDuration, "", String.valueOf(channels.size())));
            }
            // The table is emptied before the insert, so each run rewrites it completely instead
            // of adding duplicates.
            database.clearChannels(table);
            database.insertChannels(channels, table);
        }
        // Only categories not already stored are inserted, after the loop, so the stored order of
        // existing ones stays unchanged.
        catStore.insertCategories(newCategories, AppConfig.baseUrl);
    }

    /**
     * VOD categories, then the VOD streams through HomeMoviesLoadListener.
     */
    public void loadVodCategories(final boolean homeRowsOnly) {
        // The cached shortcut applies only to the tile; home row loads always refetch, even with
        // both lists filled.
        if (!homeRowsOnly && !AppData.vodCategories.isEmpty() && !AppData.movies.isEmpty()) {
            hideConnecting();
            // TV and tablets get MoviesOneActivity, phones get MoviesMobileActivity.
            startActivity(new Intent(this, isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet ? MoviesOneActivity.class : MoviesMobileActivity.class));
            return;
        }
        playerApiRequest("get_vod_categories", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONArray array = new JSONArray((String) response);
                    AppData.vodCategories.clear();
                    // categories blocked in the hide screens (baseUrl + name) are left out, as the live list does
                    Vector<String> blocked = new CategoryStore(HomeActivity.this).getBlocked("movieptable");
                    for (int i = 0; i < array.length(); i++) {
                        CategoryGroup group = CategoryGroup.get(array.getJSONObject(i));
                        if (!blocked.contains(AppConfig.baseUrl + group.name)) {
                            AppData.vodCategories.add(group);
                        }
                    }
                    // The streams request is chained inside the categories reply, so it runs only
                    // after the categories list is rebuilt. Its error listener follows the same
                    // homeRowsOnly choice as the first request.
                    playerApiRequest("get_vod_streams", new HomeMoviesLoadListener(HomeActivity.this, homeRowsOnly), homeRowsOnly ? new HomeLoadListener(HomeActivity.this) : new HomeVolleyErrorListener(HomeActivity.this));
                } catch (Exception e) {
                    // A categories reply that fails to parse hides the overlay and stops the chain
                    // without asking for streams.
                    hideConnecting();
                    e.printStackTrace();
                }
            }
        }, homeRowsOnly ? new HomeLoadListener(this) : new HomeVolleyErrorListener(this));
    }

    public void loadSeriesCategories() {
        // Both lists must be filled to skip the network; a cache holding only categories refetches
        // both.
        if (!AppData.seriesCategories.isEmpty() && !AppData.series.isEmpty()) {
            hideConnecting();
            startActivity(new Intent(this, isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet ? TvSeriesOneActivity.class : TvSeriesMobileActivity.class));
            return;
        }
        playerApiRequest("get_series_categories", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONArray array = new JSONArray((String) response);
                    // Cleared only after the reply parses as an array, so a bad reply leaves the
                    // old list in place.
                    AppData.seriesCategories.clear();
                    Vector<String> blocked = new CategoryStore(HomeActivity.this).getBlocked("seriesptable");
                    for (int i = 0; i < array.length(); i++) {
                        CategoryModel category = CategoryModel.get(array.getJSONObject(i));
                        if (!blocked.contains(AppConfig.baseUrl + category.name)) {
                            AppData.seriesCategories.add(category);
                        }
                    }
                    // false continues the tile chain, so the loaded series open their screen.
                    loadSeries(false);
                } catch (Exception e) {
                    hideConnecting();
                    e.printStackTrace();
                }
            }
        }, new VolleyErrorListener(this));
    }

    public void loadSeries(boolean homeRowsOnly) {
        // homeRowsOnly is handed to HomeCategoriesResponse, and it also picks the error listener:
        // HomeLoadListener for rows, VolleyErrorListener for the tile.
        playerApiRequest("get_series", new HomeCategoriesResponse(this, homeRowsOnly), homeRowsOnly ? new HomeLoadListener(this) : new VolleyErrorListener(this));
    }

    /**
     * The two TV rows: movies (with their categories), then series.
     */
    public void loadHomeRows() {
        if (destroyed) {
            return;
        }
        // Only the movie request starts here; passing true bypasses the cached-screen shortcut in
        // loadVodCategories.
        loadVodCategories(true);
    }

    public void refresh() {
        // Empties every cached list and lookup map, so the next tap on each tile refetches from
        // the server.
        AppData.liveStreams.clear();
        AppData.liveCategories.clear();
        AppData.archivedStreams.clear();
        // archiveCategoryIds is trimmed to its first element rather than emptied.
        AppData.archiveCategoryIds.setSize(1);
        AppData.vodCategories.clear();
        AppData.movies.clear();
        AppData.seriesCategories.clear();
        AppData.series.clear();
        LiveStream.streamsByName.clear();
        StreamCategory.byId.clear();
        // Username mode reloads the playlist in the background (screen 0), and TV then refetches
        // its rows.
        if (isM3uMode()) {
            loadPlaylist(0);
        }
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            loadHomeRows();
        }
    }

    /**
     * Home row item i: shows its name and plot from get_vod_info in the info area.
     */
    public void showMovieInfo(final int i) {
        try {
            // An index outside movies throws here and is caught below, so no request is sent.
            final Movie movie = movies.get(i);
            // The name appears at once; the plot is added when the info reply arrives.
            movieInfo.setText(movie.name);
            requestParams = new HashMap<>();
            requestParams.put("username", AppConfig.username);
            requestParams.put("password", AppConfig.password);
            requestParams.put("action", "get_vod_info");
            requestParams.put("vod_id", movie.streamId);
            // Created on first use and then shared by every row info request; onDestroy stops it.
            if (infoQueue == null) {
                infoQueue = Volley.newRequestQueue(this);
            }
            infoQueue.add(new HomePostRequest(this, AppConfig.serverUrl + AppConfig.playerApiPath, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // A reply without an info object throws and is logged, leaving only the
                        // name shown.
                        JSONObject info = new JSONObject((String) response).getJSONObject("info");
                        movieInfo.setText(movie.name + "\n" + info.optString("plot", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new HomeRefreshListener(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMovieFocused(int i) {
        // Records the focused position before fetching its info.
        selectedMovieIndex = i;
        showMovieInfo(i);
    }

    /**
     * Opens the movie of home row item i with its get_vod_info details, as the movies screen does.
     */
    public void onMovieSelected(final int i) {
        // No try here, so callers must pass an index inside movies.
        final Movie movie = movies.get(i);
        requestParams = new HashMap<>();
        requestParams.put("username", AppConfig.username);
        requestParams.put("password", AppConfig.password);
        requestParams.put("action", "get_vod_info");
        requestParams.put("vod_id", movie.streamId);
        // Shown before the request; the reply listener hides it first thing.
        showConnecting();
        if (infoQueue == null) {
            infoQueue = Volley.newRequestQueue(this);
        }
        infoQueue.add(new HomePostRequest(this, AppConfig.serverUrl + AppConfig.playerApiPath, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                hideConnecting();
                try {
                    JSONObject fullObject = new JSONObject((String) response);
                    JSONObject info = fullObject.getJSONObject("info");
                    JSONObject movieData = fullObject.getJSONObject("movie_data");
                    String coverBack = "";
                    // The first backdrop is used when the array is present and non-empty;
                    // otherwise coverback is sent as "".
                    JSONArray backdrops = info.optJSONArray("backdrop_path");
                    if (backdrops != null && backdrops.length() > 0) {
                        coverBack = backdrops.getString(0);
                    }
                    Intent intent = new Intent(HomeActivity.this, MoviesOneSingleActivity.class);
                    intent.putExtra("movieImage", info.optString("movie_image", "n/a"));
                    intent.putExtra("movieGenre", info.optString("genre", "n/a"));
                    intent.putExtra("moviePlot", info.optString("plot", "n/a"));
                    intent.putExtra("movieCast", info.optString("cast", "n/a"));
                    intent.putExtra("movieRating", info.optString("rating", "n/a"));
                    intent.putExtra("movieDirector", info.optString("director", "n/a"));
                    intent.putExtra("releaseDate", info.optString("releasedate", "n/a"));
                    intent.putExtra("duration", info.optString("duration", "n/a"));
                    intent.putExtra("coverback", coverBack);
                    intent.putExtra("youtube", info.optString("youtube_trailer", ""));
                    intent.putExtra("tmdb_id", info.optString("tmdb_id", ""));
                    // movie_data fields use getString, so a missing one throws and no screen
                    // opens; info fields fall back to "n/a" or "".
                    intent.putExtra("streamId", movieData.getString("stream_id"));
                    intent.putExtra("name", movieData.getString("name"));
                    intent.putExtra("streamExt", movieData.getString("container_extension"));
                    // Opened from the home row, so it is marked not a favourite, at category index
                    // 0, with request code 7274.
                    intent.putExtra("isFav", false);
                    intent.putExtra("mIndex", i);
                    intent.putExtra("catIndex", 0);
                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new HomeRefreshListener(this)));
    }

    public void onSeriesItemClicked(int i) {
        SeriesInfo seriesInfo = seriesList.get(i);
        // Shared through AppData so the detail screen can read the whole series record.
        AppData.selectedSeries = seriesInfo;
        Intent intent;
        // TV and tablets get the season detail screen, which also receives tmdb_id; phones get the
        // mobile detail screen without it.
        if (isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet) {
            intent = new Intent(this, PM3uSeriesSeasonDetailActivity.class);
            intent.putExtra("tmdb_id", seriesInfo.tmdbId);
        } else {
            intent = new Intent(this, TvSeriesMobileDetailActivity.class);
        }
        intent.putExtra("seriesName", seriesInfo.name);
        intent.putExtra("seriesImage", seriesInfo.cover);
        intent.putExtra("releaseDate", seriesInfo.releaseDate);
        intent.putExtra("seriesRating", seriesInfo.rating);
        intent.putExtra("youtube", seriesInfo.trailerUrl);
        intent.putExtra("series_stream_id", seriesInfo.seriesId);
        startActivityForResult(intent, 7274);
    }

    /**
     * M3U screens of the username login: 1 live, 2 movies, 3 series. The playlist is loaded first
     * when its groups are empty.
     */
    public void openM3u(int screen) {
        // True on TV or tablet; it picks the large-screen variant of each M3U activity.
        boolean big = isTvDevice(uiModeManager, displayMetrics.densityDpi) || isTablet;
        if (screen == 1 && !AppData.m3uLiveGroups.isEmpty()) {
            startActivity(new Intent(this, big ? M3uTvBoxExoNormalTvPlayerActivity.class : M3uClassicExoMobileActivity.class));
        } else if (screen == 2 && !AppData.m3uMovieGroups.isEmpty()) {
            startActivity(new Intent(this, big ? M3uMoviesActivity.class : M3uMoviesMobileActivity.class));
        } else if (screen == 3 && !AppData.m3uSeriesGroups.isEmpty()) {
            startActivity(new Intent(this, big ? M3uTvSeriesActivity.class : M3uTvSeriesMobileActivity.class));
        } else {
            // An empty group list loads the playlist, and onPostExecute calls back here only if
            // that group is no longer empty, so an empty playlist does not loop.
            loadPlaylist(screen);
        }
    }

    /**
     * Gets the account's M3U playlist; TaskLaunchCallback parses it with ParseResponseTask.
     */
    public void loadPlaylist(int screen) {
        // Saved for onPostExecute, which reads it and resets it to 0 after parsing.
        pendingM3uScreen = screen;
        showConnecting();
        // GET of the panel's get.php with the credentials in the query, asking for type m3u_plus
        // and output ts.
        String url = AppConfig.serverUrl + "/get.php?username=" + AppConfig.username + "&password=" + AppConfig.password + "&type=m3u_plus&output=ts";
        // TaskLaunchCallback receives the playlist text; HomeRefreshListener handles a failed
        // download.
        Volley.newRequestQueue(this).add(new StringRequest(0, url, new TaskLaunchCallback(this), new HomeRefreshListener(this)));
    }

    /**
     * Panel update check (mode=get_update); UpdateCheckCallback downloads a newer version.
     */
    public void checkPanelUpdate() {
        // A fresh map with mode and ver only; HomeRequest2 is given the activity, and this map is
        // kept apart from requestParams.
        updateParams = new HashMap<>();
        updateParams.put("mode", "get_update");
        updateParams.put("ver", AppConfig.version);
        Volley.newRequestQueue(this).add(new HomeRequest2(this, AppConfig.updateUrl, new UpdateCheckCallback(this), new HomeRefreshListener(this)));
    }

    /**
     * The panel's update reply is XORed with the key AppConfig.updateKey; an empty key leaves it
     * as it is.
     */
    public String xorCrypt(String text) {
        String key = AppConfig.updateKey;
        if (key.isEmpty()) {
            return text;
        }
        // Each character is XORed with the key character at i modulo the key length; with a
        // 3-character key, index 4 uses key index 1. XOR twice with the same key gives the input
        // back, so this one method both encodes and decodes.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return sb.toString();
    }

    public boolean hasStoragePermission() {
        // Below API 23, permissions are granted at install time and never asked for at runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either request code starts the download, but only the first grant result is checked.
        if ((requestCode == 4779 || requestCode == 4123) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadTask = new ApkDownloadTask(this);
            // apkUrl must already be set when the permission reply arrives, since the task is
            // given its current value.
            downloadTask.execute(new String[]{apkUrl});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the install permission screen: try the install again
        if (requestCode == 79 && downloadTask != null) {
            downloadTask.installApk();
        }
    }

    /**
     * Parses the M3U playlist: each #EXTINF line gives the name, group-title and tvg-logo, the next
     * line the URL, whose path tells live, movie (/movie/) or series (/series/) and whose file name is the
     * id.
     */
    public final class ParseResponseTask extends AsyncTask<String, Void, Void> {
        /**
         * Groups are kept in the order their title is first seen; the title maps below find a
         * group that already exists.
         */
        public Vector<LiveGroup> liveGroups = new Vector<>();
        public Vector<MovieGroup> movieGroups = new Vector<>();
        public Vector<ChannelGroup> seriesGroups = new Vector<>();
        public HashMap<String, LiveGroup> liveByTitle = new HashMap<>();
        public HashMap<String, MovieGroup> moviesByTitle = new HashMap<>();
        public HashMap<String, ChannelGroup> seriesByTitle = new HashMap<>();
        public HashMap<String, StreamIndex> liveById = new HashMap<>();
        public HashMap<String, StreamIndex> moviesById = new HashMap<>();
        public HashMap<String, StreamIndex> seriesById = new HashMap<>();

        @Override
        public Void doInBackground(String... params) {
            // Splitting on \n and then trimming each line also drops the \r left by CRLF line
            // ends.
            String[] lines = params[0].split("\n");
            String name = null;
            String group = "";
            String logo = "";
            for (String raw : lines) {
                String line = raw.trim();
                if (line.startsWith("#EXTINF")) {
                    // 13 is the length of the text group-title plus the = and the opening quote,
                    // so the substring starts at the value. The closing quote must exist, or
                    // substring throws.
                    int g = line.indexOf("group-title=\"");
                    group = g < 0 ? "" : line.substring(g + 13, line.indexOf('"', g + 13));
                    // Same pattern with 10, the length of tvg-logo plus the = and the quote; a
                    // missing attribute gives "".
                    int l = line.indexOf("tvg-logo=\"");
                    logo = l < 0 ? "" : line.substring(l + 10, line.indexOf('"', l + 10));
                    // The name is the text after the first comma that follows the last quote. For
                    // example, a line ending group-title="News",Evening News gives Evening News.
                    // With no comma after that quote, indexOf returns -1 and the whole line
                    // becomes the name.
                    int quote = line.lastIndexOf('"');
                    name = line.substring(line.indexOf(',', quote < 0 ? 0 : quote) + 1).trim();
                } else if (!line.isEmpty() && !line.startsWith("#") && name != null) {
                    // The id is the file name up to its first dot; a path ending
                    // /series/u/p/123.mkv gives file 123.mkv and id 123.
                    String file = line.substring(line.lastIndexOf('/') + 1);
                    String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                    StreamIndex item = new StreamIndex();
                    item.name = name;
                    item.logo = logo;
                    item.url = line;
                    // /series/ is tested before /movie/, and any URL matching neither is treated
                    // as live.
                    if (line.contains("/series/")) {
                        item.series_stream_id = id;
                        item.series_id = id;
                        item.series_name = name;
                        ChannelGroup channelGroup = seriesByTitle.get(group);
                        if (channelGroup == null) {
                            channelGroup = new ChannelGroup();
                            seriesByTitle.put(group, channelGroup);
                            seriesGroups.add(channelGroup);
                        }
                        channelGroup.streams.add(item);
                        seriesById.put(id, item);
                    } else if (line.contains("/movie/")) {
                        MovieGroup movieGroup = moviesByTitle.get(group);
                        if (movieGroup == null) {
                            movieGroup = new MovieGroup();
                            moviesByTitle.put(group, movieGroup);
                            movieGroups.add(movieGroup);
                        }
                        movieGroup.streams.add(item);
                        moviesById.put(name, item);
                    } else {
                        LiveGroup liveGroup = liveByTitle.get(group);
                        if (liveGroup == null) {
                            liveGroup = new LiveGroup();
                            liveByTitle.put(group, liveGroup);
                            liveGroups.add(liveGroup);
                        }
                        liveGroup.streams.add(item);
                        liveById.put(name, item);
                    }
                    // Reset so each #EXTINF pairs with exactly one following URL line.
                    name = null;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // the screens look live items up by id, movies by name and series by category, each
            // keyed as their favourites keep it: live and movies by name, series by id
            AppData.m3uLiveGroups.clear();
            // Runs on the main thread after parsing; every shared list and static map is cleared
            // first, so the new playlist replaces the old one instead of adding to it.
            AppData.m3uLiveGroups.addAll(liveGroups);
            LiveGroup.groupsById.clear();
            LiveGroup.groupsById.putAll(liveByTitle);
            StreamIndex.byId.clear();
            StreamIndex.byId.putAll(liveById);
            AppData.m3uMovieGroups.clear();
            AppData.m3uMovieGroups.addAll(movieGroups);
            MovieGroup.groupsById.clear();
            MovieGroup.groupsById.putAll(moviesByTitle);
            StreamIndex.byName.clear();
            StreamIndex.byName.putAll(moviesById);
            AppData.m3uSeriesGroups.clear();
            AppData.m3uSeriesGroups.addAll(seriesGroups);
            ChannelGroup.groupsById.clear();
            ChannelGroup.groupsById.putAll(seriesByTitle);
            StreamIndex.byCategory.clear();
            StreamIndex.byCategory.putAll(seriesById);
            Log.d(TAG, "onPostExecute: " + liveGroups.size() + " " + movieGroups.size() + " " + seriesGroups.size());
            hideConnecting();
            // The requested screen is read and reset, so a later parse does not open it again.
            int screen = pendingM3uScreen;
            pendingM3uScreen = 0;
            // A screen opens only if its group list came out non-empty; openM3u then finds the
            // AppData list filled and starts the activity instead of reloading.
            if (screen == 1 && !liveGroups.isEmpty() || screen == 2 && !movieGroups.isEmpty() || screen == 3 && !seriesGroups.isEmpty()) {
                openM3u(screen);
            }
        }
    }
}
