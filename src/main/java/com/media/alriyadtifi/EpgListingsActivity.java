/*
 * Shows a channel's archived programme guide as two linked lists, days on one side and that day's
 * programmes on the other, and starts catch-up playback of a chosen programme. onCreate picks a
 * TV, tablet or phone layout, wires both lists and their key and selection handlers, then calls
 * loadEpgListings, which posts the channel id and account fields to the server. The response keeps
 * only entries flagged as archived, stores them in AppCache.epgPrograms, and fills the day list
 * from EpgProgram.arch. Choosing a day, by a click or by a debounced focus move, rebuilds
 * dayPrograms from that cache by matching each programme's start date to the day label. Clicking a
 * programme turns its start time and length into a timeshift stream URL, which is handed to
 * IjkVideoPlayerActivity.
 */
package com.media.alriyadtifi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.EpgListAdapter;
import app.ui.LocaleHelper;

import app.adapters.EpgListingMobileAdapter;
import app.adapters.EpgListingTvAdapter;

import app.model.EpgProgram;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DisplayInfoFormatter;
import app.util.MapUtils;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The device class is decided by HomeActivity.isTvDevice first and the isTablet resource second;
 * every place that picks a layout or an adapter repeats that order, so the three branches must
 * stay in step with each other.
 */
public class EpgListingsActivity extends AppCompatActivity {
    public RelativeLayout topLayout;
    public ListView dayList, programList;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Archived programmes parsed from the latest response; they are copied into
     * AppCache.epgPrograms, and the day filters read that cache rather than this list.
     */
    public Vector<EpgProgram> epgListings;
    public String channelId, selectedDay, channelLogo;
    /**
     * timeshiftMinutes holds the length of the last clicked programme; selectedDayIndex is the
     * position in EpgProgram.arch whose programmes are shown or are about to be loaded.
     */
    public int timeshiftMinutes,selectedDayIndex;
    public HashMap<String, String> requestParams;
    public RelativeLayout loadingLayout;

    /**
     * Programmes of the selected day. This same instance is cleared and refilled in place and is
     * passed to whichever programme adapter loadEpgListings builds, so it must not be reassigned.
     */
    public Vector<EpgProgram> dayPrograms = new Vector<>();
    public ArrayAdapter<String> dayAdapter;
    public EpgListAdapter tabletProgramAdapter;
    public EpgListingMobileAdapter phoneProgramAdapter;
    public EpgListingTvAdapter tvProgramAdapter;
    /**
     * dayClickPending stops the debounce runnable from re-posting once it has loaded a day;
     * daySelectionReady stays false until the first day-selection event, which is then ignored.
     */
    public boolean dayClickPending,daySelectionReady;
    /**
     * Visible while a debounced day change is waiting; onItemSelected reads its visibility as the
     * sign that a runnable is already queued.
     */
    public ImageView sampleImage;
    /**
     * Uptime in milliseconds of the most recent day focus move, which itemSelectionRunnable
     * compares against.
     */
    public long lastDaySelectTime;

    public UiModeManager uiModeManager;

    // Reloads the programme list once the day selection has stayed unchanged for 500 ms
    public Runnable itemSelectionRunnable = new Runnable() {
        public void run() {
            try {
                // The load runs only once no new selection has arrived for more than 500 ms. For
                // example, with moves at 0 and 300 ms and checks about every 100 ms, the check
                // near 900 ms is the first to see more than 500 ms elapsed, so it loads that day.
                if ((SystemClock.uptimeMillis() - lastDaySelectTime) > 500) {
                    // Setting pending and hiding sampleImage here lets the next focus move start a
                    // fresh debounce cycle.
                    dayClickPending = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        selectedDay = EpgProgram.arch.get(selectedDayIndex);
                        Log.d("EpgListingsActivity", "onItemClick: " + selectedDay);

                        dayPrograms.clear();

                        // Each cached start has the form 'yyyy-MM-dd HH:mm:ss'. Its date part is
                        // reformatted to 'dd MMMM yyyy' so it can be compared with the day label;
                        // a start that fails to parse ends the loop through the catch below.
                        for (int i = 0; i < AppCache.epgPrograms.size(); i++) {
                            String[] dateTime = AppCache.epgPrograms.get(i).start.split(" ");
                            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime[0]);
                            dateTime[0] = new SimpleDateFormat("dd MMMM yyyy").format(date);

                            if (dateTime.length != 0) {
                                if (dateTime[0].equals(EpgProgram.arch.get(selectedDayIndex))) {
                                    dayPrograms.add(AppCache.epgPrograms.get(i));
                                }
                            }
                        }

                        // This must pick the same adapter that loadEpgListings created for this
                        // device class.
                        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                            tvProgramAdapter.notifyDataSetChanged();
                        else if (isTablet)
                            tabletProgramAdapter.notifyDataSetChanged();
                        else
                            phoneProgramAdapter.notifyDataSetChanged();

                        programList.invalidate();
                        // Scrolls back to the first programme of the newly chosen day.
                        programList.setSelection(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Re-posts itself every 100 ms until the selection settles; once a load has
                    // run, dayClickPending stops any further re-posts.
                    if (!dayClickPending)
                        new Handler().postDelayed(itemSelectionRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with the saved language, so resources resolve in that locale
        // before any view is inflated.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from any launched activity, such as the player, tablets hide the system UI
        // again.
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        epgListings = new Vector<>();

        super.onCreate(savedInstanceState);
        // This resource-qualified flag selects the tablet layout and the full-screen handling
        // below.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        Display pdisplay = getWindowManager().getDefaultDisplay();

        // DisplayInfoFormatter.metricsLine is also what fills displayMetrics for the default display;
        // densityDpi is read from it below for the TV check, so this call must stay before that
        // check.
        Log.d("EpgListingsActivity", DisplayInfoFormatter.metricsLine(pdisplay,displayMetrics,"onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV is tested before the tablet flag, so a TV device gets the TV layout whatever isTablet
        // says.
        if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi))
            setContentView(R.layout.activity_epg_listings_tv);
        else setContentView(isTablet ? R.layout.activity_epg_listings : R.layout.activity_epg_listings_mobile);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets go full-screen with the action bar and system UI hidden; phones go full-screen
        // and keep the screen on.
        if (isTablet) {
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
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background image asynchronously; the plain setting colour shows while it
            // loads and stays if the load fails.
            Glide.with(this).load(R.drawable.def_background111).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadFailed(Drawable resource) {
                    topLayout.setBackgroundColor(EpgListingsActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(EpgListingsActivity.this.getColor(R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Drawable obj, Transition<? super Drawable> transition) {
                    topLayout.setBackground((Drawable) obj);
                }
            });
        } catch (Exception e) {
            // If setting up Glide throws, the plain colour is applied at once.
            topLayout.setBackgroundColor(getColor(R.color.colorSettingBackground));
            e.printStackTrace();
        }

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        dayPrograms.clear();
        sampleImage = (ImageView) findViewById(R.id.sample_img);
        // Because this starts false, onItemSelected skips the first day-selection event after
        // start-up, and only later moves trigger the debounce.
        daySelectionReady = false;

        dayList = (ListView) findViewById(R.id.day_list);
        programList = (ListView) findViewById(R.id.catchup_program_list);

        // D-pad right from the day list moves focus to the first programme; returning false lets
        // the list still handle the key itself.
        dayList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            programList.setSelection(0);
                            programList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        // D-pad left from the programme list returns focus to the day list, again without
        // consuming the key.
        programList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            dayList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        // The launching intent must carry extras with a 'chid' channel id; 'logo' is optional and
        // defaults to an empty string.
        channelId = getIntent().getExtras().getString("chid");
        channelLogo = getIntent().getExtras().containsKey("logo")?getIntent().getExtras().getString("logo"):"";

        // A click loads the day at once and bypasses the debounce used for focus moves; its
        // filtering is the same as in itemSelectionRunnable.
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedDayIndex = position;
                    selectedDay = EpgProgram.arch.get(position);
                    Log.d("EpgListingsActivity", "onItemClick: " + selectedDay);

                    dayPrograms.clear();

                    for (int i = 0; i < AppCache.epgPrograms.size(); i++) {
                        String[] dateTime = AppCache.epgPrograms.get(i).start.split(" ");
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime[0]);
                        dateTime[0] = new SimpleDateFormat("dd MMMM yyyy").format(date);

                        if (dateTime.length != 0) {
                            if (dateTime[0].equals(EpgProgram.arch.get(selectedDayIndex))) {
                                dayPrograms.add(AppCache.epgPrograms.get(i));
                            }
                        }
                    }

                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                        tvProgramAdapter.notifyDataSetChanged();
                    else if (isTablet)
                        tabletProgramAdapter.notifyDataSetChanged();
                    else
                        phoneProgramAdapter.notifyDataSetChanged();
                    programList.invalidate();
                    programList.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Focus moves are debounced. The first move posts itemSelectionRunnable and shows
        // sampleImage; later moves while sampleImage is visible only refresh lastDaySelectTime,
        // which pushes the load further out.
        dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Log.d("EpgListingsActivity", "onItemSelected: catList called...");

                    if (daySelectionReady) {
                        selectedDayIndex = i;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastDaySelectTime = SystemClock.uptimeMillis();
                        } else {
                            dayClickPending = false;
                            new Handler().postDelayed(itemSelectionRunnable, 100);
                            lastDaySelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    daySelectionReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Clicking a programme starts catch-up playback of it; position indexes dayPrograms, which
        // backs the programme list.
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgProgram catchupDay = dayPrograms.get(position);

                try {
                    String start = catchupDay.start;
                    String end = catchupDay.end;

                    // start and end must match 'yyyy-MM-dd HH:mm:ss'; a parse failure is caught
                    // and nothing is launched.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = dateFormat.parse(start);
                    Date endDate = dateFormat.parse(end);

                    // Programme length in minutes, after dropping whole days
                    long diff = endDate.getTime() - startDate.getTime();
                    // For example, 20:00:00 to 21:30:00 gives a diff of 5,400,000 ms and no whole
                    // days, so 90 minutes; a span of 25 hours drops the full day and yields 60.
                    timeshiftMinutes = (int) ((diff - (1000*60*60*24 * (int) (diff / (1000*60*60*24)))) - (1000*60*60 * (int) ((diff - (1000*60*60*24 * (int) (diff / (1000*60*60*24)))) / (1000*60*60*24)))) / (1000*60);

                    String[] dateTime = catchupDay.start.split(" ");
                    // Turns 'HH:mm:ss' into 'HH-mm'; for example, a start time of 20:05:00 gives
                    // '20-05'.
                    String time = dateTime[1].split(":")[0]+"-"+dateTime[1].split(":")[1];

                    // The URL is the server, then a timeshift path with the account name and
                    // password, then the duration in minutes, then the start as
                    // 'yyyy-MM-dd:HH-mm', and finally the channel id with a .ts suffix.
                    String catchupUrl = AppConfig.serverUrl+"/timeshift/"+AppConfig.username+"/"+AppConfig.password+"/"+timeshiftMinutes+"/"+dateTime[0]+":"+time+"/"+channelId+".ts";
                    Intent intent = new Intent(EpgListingsActivity.this,IjkVideoPlayerActivity.class);
                    intent.putExtra("url", catchupUrl);
                    intent.putExtra("logo", channelLogo);
                    intent.putExtra("description", "");
                    intent.putExtra("duration", "");
                    intent.putExtra("name", catchupDay.title);
                    intent.putExtra("isTv", "yes");
                    // Started for a result, so onActivityResult runs on return and can restore
                    // tablet full-screen.
                    startActivityForResult(intent,7645);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        programList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    EpgProgram catchupDay = dayPrograms.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            // EpgProgram.arch is reached through the class and is shared beyond this screen, so it
            // is cleared before the request to keep no labels from an earlier channel.
            EpgProgram.arch.clear();

            try {
                // The loading overlay stays up until the response or error handler hides it.
                if(loadingLayout!=null)
                    loadingLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Form fields for the POST; getParams() copies them at send time, so they must be filled
            // before the queue runs the request.
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", AppConfig.username);
            requestParams.put("password", AppConfig.password);
            requestParams.put("action", "get_simple_data_table");
            requestParams.put("stream_id", channelId);
            loadEpgListings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one form POST (Volley method 1) for the channel's guide. On success it rebuilds the
     * cache, the day list and the last day's programmes, and selects the newest entries.
     */
    public void loadEpgListings() {
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);

        Request volleyRequest= new StringRequest(1, AppConfig.serverUrl+"/player_api.php", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String apiResponse = (String)response;

                try {
                    try{
                        if(loadingLayout!=null)
                            loadingLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The response must be a JSON object with an 'epg_listings' array; a missing
                    // key throws, is caught by the outer handler, and leaves both lists without
                    // adapters.
                    JSONArray epgListArray = new JSONObject(apiResponse).getJSONArray("epg_listings");

                    // An empty array skips the clear, so epgListings keeps whatever it already
                    // held.
                    if (epgListArray.length() > 0) {
                        epgListings.clear();

                        for (int i = 0; i < epgListArray.length(); i++) {
                            // Only entries whose has_archive is the string '1' are kept.
                            if (epgListArray.getJSONObject(i).getString("has_archive").equals("1")) {
                                epgListings.add(EpgProgram.get(epgListArray.getJSONObject(i)));
                            }
                        }
                    }

                    Vector<EpgProgram> new_list = epgListings;
                    HashMap<String, Integer> channelIndex = AppCache.channelIndex;
                    if(new_list!=null)
                    {
                        // The cache is cleared outside AppCache.lock and refilled inside it.
                        AppCache.epgPrograms.clear();
                        synchronized (AppCache.lock)
                        {
                            AppCache.epgPrograms.addAll(new_list);
                        }
                    }

                    // The day labels are sorted before they back the day adapter, so the positions
                    // used by the selection handlers follow this order.
                    Collections.sort(EpgProgram.arch, new DateStringComparator());

                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                        dayAdapter = new ArrayAdapter<>(EpgListingsActivity.this, R.layout.text_item3big_tv,EpgProgram.arch);
                    else dayAdapter = isTablet ? new ArrayAdapter<>(EpgListingsActivity.this, R.layout.text_item3big,EpgProgram.arch) : new ArrayAdapter<>(EpgListingsActivity.this, R.layout.text_item3big_mobile,EpgProgram.arch);

                    dayList.setAdapter(dayAdapter);

                    try{
                        if(EpgProgram.arch!=null && !EpgProgram.arch.isEmpty()){
                            // The last day in the sorted list is selected and focused as the
                            // initial day.
                            int nextChannelIndex = EpgProgram.arch.size()-1;
                            dayList.requestFocus();
                            dayList.setSelection(nextChannelIndex);
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Seeds dayPrograms with the last day's programmes, using the same
                    // date-reformatting match as the selection handlers; onCreate cleared
                    // dayPrograms, so it starts empty here.
                    for (int i = 0; i < AppCache.epgPrograms.size(); i++) {
                        String[] dateTime = AppCache.epgPrograms.get(i).start.split(" ");
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime[0]);
                        dateTime[0] = new SimpleDateFormat("dd MMMM yyyy").format(date);

                        if (dateTime.length != 0)
                            if (EpgProgram.arch != null && !EpgProgram.arch.isEmpty()) {
                                int lastDateIndex = EpgProgram.arch.size()-1;
                                if (dateTime[0].equals(EpgProgram.arch.get(lastDateIndex))) {
                                    dayPrograms.add(AppCache.epgPrograms.get(i));
                                }
                            }
                    }
                    // The programme adapters are built here over dayPrograms; the day handlers
                    // later only notify whichever of the three exists.
                    if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                        tvProgramAdapter = new EpgListingTvAdapter(dayPrograms, EpgListingsActivity.this);
                        programList.setAdapter(tvProgramAdapter);
                    } else if (isTablet) {
                        tabletProgramAdapter = new EpgListAdapter(dayPrograms, EpgListingsActivity.this);
                        programList.setAdapter(tabletProgramAdapter);
                    } else {
                        phoneProgramAdapter = new EpgListingMobileAdapter(dayPrograms, EpgListingsActivity.this);
                        programList.setAdapter(phoneProgramAdapter);
                    }

                    try{
                        if(dayPrograms!=null && !dayPrograms.isEmpty()){
                            // Focus lands on the last programme of the initial day.
                            int nextChannelIndex = dayPrograms.size()-1;
                            programList.requestFocus();
                            programList.setSelection(nextChannelIndex);
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(loadingLayout!=null)
                        loadingLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                if(requestParams==null) {
                    return null;
                } else {
                    Map<String, String> params=new HashMap<>();
                    for (String data : requestParams.keySet()) {
                        params.put(data,requestParams.get(data));
                    }
                    return params;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // Marks the body as URL-encoded form data, matching the fields from getParams.
                return MapUtils.singleEntryMap("Content-Type", "application/x-www-form-urlencoded");
            }
        };

        // 10-second timeout with one retry; caching is turned off before queueing.
        int socketTimeout = 10000;
        DefaultRetryPolicy policy= new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        volleyRequest.setRetryPolicy(policy);
        volleyRequest.setShouldCache(false);
        queue.add(volleyRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
