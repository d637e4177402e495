/*
 * Reuses a password-request layout to offer a single Manage Categories button. The password field
 * is hidden, and the send button is relabeled and sends clicks to HomeCategoryClickListener. Key
 * listeners from the settings screens are attached to both views. The layout is chosen as in the
 * other settings fragments: TV first, then tablet, then phone.
 */
package app.ui;

import android.app.UiModeManager;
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

public class HideCategoriesFragment extends Fragment {
    public boolean isTablet;
    public Button sendButton;
    public DisplayMetrics metrics;
    public EditText parentPassField;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), this.metrics.densityDpi) ? R.layout.fragment_hide_cat_tv : this.isTablet ? R.layout.fragment_hide_cat : R.layout.fragment_hide_cat_mobile, viewGroup, false);
        try {
            this.parentPassField = (EditText) inflate.findViewById(R.id.parent_pass_et);
            // GONE removes the field from layout entirely, yet it still receives a key listener
            // below.
            this.parentPassField.setVisibility(View.GONE);
            this.sendButton = (Button) inflate.findViewById(R.id.req_send_button);
            // Fixed English label set in code, overriding the text from the layout.
            this.sendButton.setText("Manage Categories");
            // The listener gets this fragment, so it acts with the fragment's own context.
            this.sendButton.setOnClickListener(new HomeCategoryClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so it runs even if the block above failed. If a view was not found,
        // the null field throws here and the exception is printed.
        try {
            this.parentPassField.setOnKeyListener(new SettingsLeftKeyListener(this));
            this.sendButton.setOnKeyListener(new SettingsLeftKeyHandler(this));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return inflate;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
