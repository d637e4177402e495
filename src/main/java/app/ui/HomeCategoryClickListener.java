/*
 * Opens the category-hiding screen that suits the device: HideCatActivity on TVs and tablets,
 * HideMobileCatActivity on phones.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.media.alriyadtifi.HideCatActivity;
import com.media.alriyadtifi.HideMobileCatActivity;
import com.media.alriyadtifi.HomeActivity;

public final class HomeCategoryClickListener implements View.OnClickListener {

    public final HideCategoriesFragment fragment;

    public HomeCategoryClickListener(final HideCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        final UiModeManager uiModeManager = (UiModeManager) this.fragment.getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Reads the fragment's metrics and isTablet, so both must be set before any click. The TV
        // test comes first, so a TV uses HideCatActivity whatever isTablet says.
        if (HomeActivity.isTvDevice(uiModeManager, this.fragment.metrics.densityDpi)) {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideCatActivity.class));
        } else if (!this.fragment.isTablet) {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideMobileCatActivity.class));
        } else {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), HideCatActivity.class));
        }
    }
}
