/*
 * Builds the settings pane where the user picks which player plays video. The stored choice under
 * "appplayer" in "playerPreferences" sets the checkbox state when the view is created. Each
 * checkbox click writes its own value and unchecks the other two, so the three boxes act as a
 * radio group backed by that preference. The layout is chosen by device kind. A left D-pad press
 * on the first checkbox returns focus to the host SettingActivity's list.
 */
package app.ui;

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

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.SettingActivity;

public class VideoPlayerFragment extends androidx.fragment.app.Fragment {

    /**
     * Filled from a boolean resource in onCreateView.
     */
    public boolean isTablet;
    /**
     * Default-display metrics captured in onCreateView for the TV check.
     */
    public DisplayMetrics metrics;

    public VideoPlayerFragment() {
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
        // TV is tested first, then tablet, with the mobile layout as the fallback.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_video_player_tv, container, false);
        } else if (isTablet) {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_video_player, container, false);
        } else {
            rootView = inflater.inflate(com.media.alriyadtifi.R.layout.fragment_video_player_mobile, container, false);
        }
        // A checkbox missing from the chosen layout throws here; the catch skips the remaining
        // setup and the view is still returned.
        try {

            CheckBox androidPlayer = (CheckBox) rootView.findViewById(com.media.alriyadtifi.R.id.android_player_checkbox);
            CheckBox exoPlayer = (CheckBox) rootView.findViewById(com.media.alriyadtifi.R.id.exo_player_checkbox);
            CheckBox vlcPlayer = (CheckBox) rootView.findViewById(com.media.alriyadtifi.R.id.vlc_player_checkbox);

            // With nothing stored, the ExoPlayer value is used, so its box is checked.
            String playerType = this.getActivity().getSharedPreferences("playerPreferences", 0).getString("appplayer", "vodexoplayer");

            // Each stored value maps to one box; an unrecognised value leaves all three unchecked.
            if (playerType.equals("vodijkplayer")) {
                androidPlayer.setChecked(true);
            }

            if (playerType.equals("vodexoplayer")) {
                exoPlayer.setChecked(true);
            }

            if (playerType.equals("vodvlcplayer")) {
                vlcPlayer.setChecked(true);
            }

            // Only this checkbox gets the left-key handler, so the left press returns focus to the
            // list only from here.
            androidPlayer.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Acts on key-down only, and returns false so the event is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) VideoPlayerFragment.this.getActivity()).requestListFocus();
                    }
                    return false;
                }
            });

            androidPlayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Writes "vodijkplayer" synchronously before touching the other boxes.
                    SharedPreferences.Editor editor = VideoPlayerFragment.this.getActivity().getSharedPreferences("playerPreferences", 0).edit();
                    editor.putString("appplayer", "vodijkplayer");
                    editor.commit();

                    // Unchecking the other two keeps at most one of the three boxes checked after
                    // a click.
                    if (exoPlayer.isChecked()) {
                        exoPlayer.setChecked(false);
                    }

                    if (vlcPlayer.isChecked()) {
                        vlcPlayer.setChecked(false);
                    }

                }
            });

            exoPlayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Value written for the ExoPlayer box; it is also the default read above.
                    SharedPreferences.Editor editor = VideoPlayerFragment.this.getActivity().getSharedPreferences("playerPreferences", 0).edit();
                    editor.putString("appplayer", "vodexoplayer");
                    editor.commit();

                    if (vlcPlayer.isChecked()) {
                        vlcPlayer.setChecked(false);
                    }

                    if (androidPlayer.isChecked()) {
                        androidPlayer.setChecked(false);
                    }

                }
            });

            vlcPlayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Value written for the VLC box, saved before the other two boxes are
                    // unchecked.
                    SharedPreferences.Editor editor = VideoPlayerFragment.this.getActivity().getSharedPreferences("playerPreferences", 0).edit();
                    editor.putString("appplayer", "vodvlcplayer");
                    editor.commit();

                    if (androidPlayer.isChecked()) {
                        androidPlayer.setChecked(false);
                    }

                    if (exoPlayer.isChecked()) {
                        exoPlayer.setChecked(false);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
