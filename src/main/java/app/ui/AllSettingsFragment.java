/*
 * Builds the settings pane that sends the user to the device's system settings screen.
 * onCreateView picks one of three layouts by device kind and stores isTablet and metrics on the
 * fragment. It then wires the single button: a click launches the system settings activity, and a
 * left D-pad press hands focus back to the host's list. The host activity must be a
 * SettingActivity for that key path to work.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.SettingActivity;

public class AllSettingsFragment extends androidx.fragment.app.Fragment {

    /**
     * Filled in onCreateView from a boolean resource, so it follows the resource qualifier chosen
     * for the current configuration.
     */
    public boolean isTablet;
    /**
     * Default-display metrics captured in onCreateView; its densityDpi feeds the TV check.
     */
    public DisplayMetrics metrics;

    public AllSettingsFragment() {
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.isTablet = this.getResources().getBoolean(com.media.alriyadtifi.R.bool.isTablet);

        metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final UiModeManager uiModeManager = (UiModeManager) this.getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View rootView;
        // TV is tested first, so a TV that also reports isTablet still gets the TV layout;
        // otherwise tablets get the plain layout and everything else gets the mobile one.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_all_settings_tv, container, false);
        } else if (isTablet) {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_all_settings, container, false);
        } else {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_all_settings_mobile, container, false);
        }

        Button allSettingsBtn = (Button) rootView.findViewById(com.media.alriyadtifi.R.id.open_all_settings_btn);

        allSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The action string is the platform's general settings action; request code 0 is
                // passed, and no result is handled in this fragment.
                AllSettingsFragment.this.startActivityForResult(new Intent("android.settings.SETTINGS"),  0);
            }
        });

        allSettingsBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of a left press acts, so one press gives one focus request
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) AllSettingsFragment.this.getActivity()).requestListFocus();
                }
                // Returning false leaves the event unconsumed, so the view's normal key handling
                // still runs after the focus request.
                return false;
            }
        });


        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
