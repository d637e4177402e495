/*
 * Shows a non-cancelable dialog with the device's MAC address, in the saved app language. onCreate
 * applies fullscreen and keep-screen-on flags, then reads the first MAC address from
 * DeviceIdentity. It keeps that address raw in macAddress and stores it in the shared
 * AppConfig.macAddress with colons encoded as %3A, then reads the intent's "key" extra into
 * deviceKey. It builds a Dialog whose layout depends on whether the device is a TV, a tablet or a
 * phone, fills its text views, and shows it. attachBaseContext runs before onCreate and wraps the
 * context with LocaleHelper.
 */
package com.media.alriyadtifi;

import app.ui.AppConfig;
import app.ui.LocaleHelper;
import app.ui.DeviceIdentity;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SubscriptionActivity extends AppCompatActivity {
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    /**
     * Stays empty if reading the MAC addresses throws; the dialog then shows only the label.
     */
    public String macAddress = "";
    public String deviceKey = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        // Load DisplayMetrics
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SubscriptionAct", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Enable full screen mode
        if (isTablet) {

            // Keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Hide the status bar (Optional)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            // Hide the action bar
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // Tablets also get HomeActivity's system UI hiding, while phones get only the
            // fullscreen and keep-screen-on flags.
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            String[] compactMAC = DeviceIdentity.getMacAddresses(SubscriptionActivity.this);

            // Both branches take entry 0. For example "AA:BB" is stored in AppConfig as "AA%3ABB"
            // and kept raw in macAddress. An empty array throws here and is caught below, leaving
            // both values unchanged.
            if (compactMAC.length > 1) {
                String withColons = compactMAC[0];
                AppConfig.macAddress = withColons.replace(":", "%3A");
                macAddress = compactMAC[0];

            } else {
                macAddress = compactMAC[0];
                AppConfig.macAddress = compactMAC[0].replace(":","%3A");
            }

        } catch (Exception par) {
            par.printStackTrace();
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing "key" extra gives an empty deviceKey.
        deviceKey = bundle.getString("key", "");

        try {
            final Dialog errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            // The TV check comes before isTablet, so a device that is both gets the TV layout.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                errorDialog.setContentView(R.layout.dialog_block_layout_tv);
            } else  if (isTablet){
                errorDialog.setContentView(R.layout.dialog_block_layout);
            } else {
                errorDialog.setContentView(R.layout.dialog_block_layout_mobile);
            }

            TextView deviceKeyTextView = errorDialog.findViewById(R.id.device_key);
            // The key view is hidden but still receives the label and key text.
            deviceKeyTextView.setVisibility(View.GONE);
            deviceKeyTextView.setText(this.getResources().getString(R.string.device_key)+deviceKey);
            TextView macTextView = errorDialog.findViewById(R.id.mac_idis);
            macTextView.setText(this.getResources().getString(R.string.mac_id)+macAddress);



            // Wrapped in its own try, so a failure setting the transparent background still lets
            // the dialog be shown.
            try {
                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception par1) {
                par1.printStackTrace();
            }
            // Not cancelable, so back presses and outside touches leave the dialog open.
            errorDialog.setCancelable(false);
            errorDialog.show();
        } catch (Exception par) {
            par.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Same rule as the radio player: when either bar flag clears, tablets hide
                        // the system UI again after 2000 ms.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (isTablet) {

                                        HomeActivity.hideSystemUi(SubscriptionActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });

    }

    /**
     * Runs before onCreate, so every resource lookup in this activity, the dialog labels included,
     * uses the language that LocaleHelper applies.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }

}
