/*
 * Settings page fragment for parental control. It inflates a TV, tablet or phone layout, finds the
 * parent password field, the new password field and the send button, then attaches a click handler
 * to the button and a key listener to each of the three views. Each handler is given this
 * fragment.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public class ParentalControlFragment extends Fragment {
    public DisplayMetrics displayMetrics;

    public boolean isTablet;

    public EditText parentPassField;
    public EditText newPassField;
    public Button requestButton;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // The metrics must be filled first, because densityDpi feeds the TV check on the next
        // line.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The TV check wins over the tablet flag: a TV device gets the TV layout even if
        // R.bool.isTablet is true; otherwise tablets get the regular layout and all other devices
        // the mobile one.
        View view = inflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.fragment_parental_control_tv : isTablet ? R.layout.fragment_parental_control : R.layout.fragment_parental_control_mobile, container, false);
        try {
            parentPassField = view.findViewById(R.id.parent_pass_et);
            newPassField = view.findViewById(R.id.new_pass_et);
            requestButton = view.findViewById(R.id.req_send_button);
            requestButton.setOnClickListener(new ParentPasswordClick(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so a failure while wiring the click handler does not stop the key
        // listeners. If a view is missing, the first call on it throws, the listeners after it
        // stay unset, and the inflated view is still returned.
        try {
            parentPassField.setOnKeyListener(new SettingLeftKeyListener(this));
            newPassField.setOnKeyListener(new SettingLeftKeyListenerTwo(this));
            requestButton.setOnKeyListener(new SettingLeftKeyListenerThree(this));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
