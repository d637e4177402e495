package app.ui;

import android.app.UiModeManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.m_2;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

/**
 * Settings page with one button that opens category management; the password field is hidden.
 */
public class HideCategoriesFragment extends m_2 {
    public boolean isTablet;
    public Button sendButton;
    public DisplayMetrics metrics;
    public EditText parentPassField;

    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        // The arguments are read but discarded.
        if (this.h != null) {
            this.h.getString("param1");
            this.h.getString("param2");
        }
    }

    @Override // androidx.fragment.app.m_2
    public final View B(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = t().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        g().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) g().getSystemService("uimode"), this.metrics.densityDpi) ? R.layout.fragment_hide_cat_tv : this.isTablet ? R.layout.fragment_hide_cat : R.layout.fragment_hide_cat_mobile, viewGroup, false);
        try {
            this.parentPassField = (EditText) inflate.findViewById(R.id.parent_pass_et);
            // 8 is View.GONE, so the field takes no space in the layout.
            this.parentPassField.setVisibility(8);
            this.sendButton = (Button) inflate.findViewById(R.id.req_send_button);
            this.sendButton.setText("Manage Categories");
            // If a view id is missing, the exception is logged and the listeners below can still
            // fail on null.
            this.sendButton.setOnClickListener(new HomeCategoryClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This try is separate so a null field from the block above does not stop the view from
        // being returned.
        try {
            this.parentPassField.setOnKeyListener(new SettingsLeftKeyListener(this));
            this.sendButton.setOnKeyListener(new SettingsLeftKeyHandler(this));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return inflate;
    }

    @Override // androidx.fragment.app.m_2
    public final void E() {
        this.E = true;
    }
}
