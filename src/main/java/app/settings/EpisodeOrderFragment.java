/*
 * Shows a two-checkbox screen for picking the episode sort order and saves the choice as a string
 * under key "stb_series_episode_Pref_name" in the private preferences file
 * "stb_series_episode_Pref". onCreateView picks a TV, tablet or phone layout, then restores which
 * box is checked from that preference, with descending as the default when nothing is stored.
 * Click listeners write the new value and clear the other box. Key listeners hand focus back to
 * the host SettingActivity's list when D-pad left is pressed.
 */
package app.settings;

import android.app.UiModeManager;
import android.content.Context;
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

public class EpisodeOrderFragment extends Fragment {
    public boolean isTablet;
    public DisplayMetrics metrics;

    public EpisodeOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read from a resource boolean, so the value depends on which resource qualifiers match
        // the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Filled before inflating because HomeActivity.isTvDevice needs the screen density along
        // with the UI mode.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first, so a tablet-sized TV still gets the TV layout; the phone
        // layout is used only when neither test matches.
        View v = inflater.inflate(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) ?
                R.layout.fragment_episodes_order_tv : (isTablet ? R.layout.fragment_episodes_order : R.layout.fragment_episodes_order_mobile), container, false);

        // Any failure while finding or wiring the checkboxes is only printed, and the inflated
        // view is still returned, possibly without listeners attached.
        try {
            final CheckBox ascending = (CheckBox) v.findViewById(R.id.p1_checkbox);
            final CheckBox descending = (CheckBox) v.findViewById(R.id.p2_checkbox);

            //recover state
            String name = getActivity().getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE).getString("stb_series_episode_Pref_name", "stb_series_episode_descending");

            // A stored value matching neither known string leaves both boxes unchecked; an absent
            // key reads as descending.
            if (name.equals("stb_series_episode_ascending"))
                ascending.setChecked(true);

            if (name.equals("stb_series_episode_descending"))
                descending.setChecked(true);

            // Returning false lets the checkbox still handle the key as it normally would. The
            // cast needs the host activity to be a SettingActivity.
            ascending.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                        ((SettingActivity) getActivity()).requestListFocus();
                    return false;
                }
            });
            descending.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                        ((SettingActivity) getActivity()).requestListFocus();
                    return false;
                }
            });

            // commit() writes synchronously, so the preference is on disk before the other box is
            // cleared.
            ascending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings2 = getActivity().getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = settings2.edit();
                    editor1.putString("stb_series_episode_Pref_name", "stb_series_episode_ascending");
                    editor1.commit();

                    // Clearing the opposite box keeps at most one of the two checked after a
                    // click.
                    if (descending.isChecked()) descending.setChecked(false);
                }
            });

            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings2 = getActivity().getSharedPreferences("stb_series_episode_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = settings2.edit();
                    editor1.putString("stb_series_episode_Pref_name", "stb_series_episode_descending");
                    editor1.commit();

                    if (ascending.isChecked()) ascending.setChecked(false);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

}
