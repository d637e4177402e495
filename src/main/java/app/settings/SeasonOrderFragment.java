/*
 * Shows a two-checkbox screen for picking the season sort order and saves it under key
 * "stb_series_season_Pref_name" in the private preferences file "stb_series_season_Pref". It
 * reuses the episode-order layouts and overwrites their heading text with the season prompt.
 * onCreateView chooses a TV, tablet or phone layout, restores the checked box from the preference,
 * with descending as the default, and wires listeners. Clicks save the new choice and clear the
 * other box, and D-pad left returns focus to the host SettingActivity's list.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

public class SeasonOrderFragment extends Fragment {
    public boolean isTablet;
    public DisplayMetrics metrics;

    public SeasonOrderFragment() {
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

        // The tablet flag comes from a resource boolean and together with the TV check decides
        // which layout is inflated.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        // Density is filled in here because HomeActivity.isTvDevice takes densityDpi as well as
        // the UI mode.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // These are the same layouts the episode screen uses; only the heading text set below
        // differs.
        View v = inflater.inflate(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) ?
                R.layout.fragment_episodes_order_tv : (isTablet ? R.layout.fragment_episodes_order : R.layout.fragment_episodes_order_mobile), container, false);

        // If anything inside fails, the error is printed and the inflated view is still returned,
        // possibly with the heading or listeners missing.
        try {
            // The episode layout's text view with this id doubles as the heading, so replacing its
            // text turns the screen into the season prompt.
            TextView tv = (TextView) v.findViewById(R.id.appversioninfo);
            tv.setText(getResources().getString(R.string.choose_season_sort_order));

            final CheckBox ascending = (CheckBox) v.findViewById(R.id.p1_checkbox);
            final CheckBox descending = (CheckBox) v.findViewById(R.id.p2_checkbox);

            //recover state
            String name = getActivity().getSharedPreferences("stb_series_season_Pref", Context.MODE_PRIVATE).getString("stb_series_season_Pref_name", "stb_series_season_descending");

            // An unknown stored string checks neither box; a missing key falls back to descending
            // and checks that box.
            if (name.equals("stb_series_season_ascending"))
                ascending.setChecked(true);

            if (name.equals("stb_series_season_descending"))
                descending.setChecked(true);

            // The cast requires the host to be a SettingActivity. Returning false leaves the key
            // to normal checkbox handling.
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

            // commit() blocks until the value is written, so later readers of the season
            // preference see the new order at once.
            ascending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings2 = getActivity().getSharedPreferences("stb_series_season_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = settings2.edit();
                    editor1.putString("stb_series_season_Pref_name", "stb_series_season_ascending");
                    editor1.commit();

                    // Unchecking the other box keeps the pair acting as a single choice after each
                    // click.
                    if (descending.isChecked()) descending.setChecked(false);
                }
            });

            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same file and key as the ascending handler; only the stored value differs.
                    SharedPreferences settings2 = getActivity().getSharedPreferences("stb_series_season_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = settings2.edit();
                    editor1.putString("stb_series_season_Pref_name", "stb_series_season_descending");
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
