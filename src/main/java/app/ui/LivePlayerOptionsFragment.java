/*
 * Settings screen for choosing which player live TV uses, stored as one string under
 * "liveappplayer1" in the "liveplayerPreferences1" preferences. onCreateView picks a TV, tablet or
 * mobile layout and ticks the box matching the stored choice. It then wires each box so a click
 * saves its own value and unticks the other two, making the three boxes act as a single choice.
 * With no stored value, the Exo box starts ticked.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

/**
 * Settings fragment for choosing the live-TV player (Android, Exo or VLC).
 */
public class LivePlayerOptionsFragment extends Fragment {

    /**
     * Read from R.bool.isTablet in onCreateView and used to choose between the tablet and mobile
     * layouts.
     */
    public boolean isTablet;
    /**
     * Filled from the default display in onCreateView; its densityDpi feeds the TV check.
     */
    public DisplayMetrics metrics;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // The TV check comes first, so a TV-class device gets the TV layout even when isTablet is
        // also true.
        View view = inflater.inflate(
                HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), this.metrics.densityDpi)
                        ? R.layout.fragment_live_player_options_tv
                        : this.isTablet
                            ? R.layout.fragment_live_player_options
                            : R.layout.fragment_live_player_options_mobile,
                container, false);
        // If any lookup or preference read below throws, the catch prints it and the view is still
        // returned, possibly without its listeners.
        try {
            CheckBox check1 = (CheckBox) view.findViewById(R.id.android_player_checkbox);
            CheckBox check2 = (CheckBox) view.findViewById(R.id.exo_player_checkbox);
            CheckBox check3 = (CheckBox) view.findViewById(R.id.vlc_player_checkbox);
            String string = getActivity().getSharedPreferences("liveplayerPreferences1", 0).getString("liveappplayer1", "liveexoplayer1");
            // A stored value matching none of the three strings leaves every box unticked.
            if (string.equals("liveandroidplayer1")) check1.setChecked(true);
            if (string.equals("liveexoplayer1")) check2.setChecked(true);
            if (string.equals("livevlcplayer1")) check3.setChecked(true);

            // Only check1 gets a DPAD-left handler; returning false leaves the key event
            // unconsumed after focus moves.
            check1.setOnKeyListener((v, keyCode, event) -> {
                // on DPAD-left press, move focus to the settings list
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) LivePlayerOptionsFragment.this.getActivity()).requestListFocus();
                }
                return false;
            });
            // setChecked does not fire click listeners, so unticking the other boxes never
            // overwrites the value just committed.
            check1.setOnClickListener(view1 -> {
                SharedPreferences.Editor edit = LivePlayerOptionsFragment.this.getActivity().getSharedPreferences("liveplayerPreferences1", 0).edit();
                edit.putString("liveappplayer1", "liveandroidplayer1");
                edit.commit();
                if (check2.isChecked()) check2.setChecked(false);
                if (check3.isChecked()) check3.setChecked(false);
            });
            check2.setOnClickListener(view2 -> {
                SharedPreferences.Editor edit = LivePlayerOptionsFragment.this.getActivity().getSharedPreferences("liveplayerPreferences1", 0).edit();
                edit.putString("liveappplayer1", "liveexoplayer1");
                edit.commit();
                if (check3.isChecked()) check3.setChecked(false);
                if (check1.isChecked()) check1.setChecked(false);
            });
            check3.setOnClickListener(view3 -> {
                SharedPreferences.Editor edit = LivePlayerOptionsFragment.this.getActivity().getSharedPreferences("liveplayerPreferences1", 0).edit();
                edit.putString("liveappplayer1", "livevlcplayer1");
                edit.commit();
                if (check1.isChecked()) check1.setChecked(false);
                if (check2.isChecked()) check2.setChecked(false);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
