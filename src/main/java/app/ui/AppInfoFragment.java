package app.ui;

import android.app.UiModeManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.m_2;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

/**
 * Settings page that shows version, build code, expiry date and two MAC addresses, choosing a TV,
 * tablet or phone layout.
 */
public class AppInfoFragment extends m_2 {
    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        // The two arguments are read but never stored, so nothing here depends on them.
        if (this.h != null) {
            this.h.getString("param1");
            this.h.getString("param2");
        }
    }

    @Override
    public final View B(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = t().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        g().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // The TV check runs first, so a TV device gets the TV layout even when the isTablet
        // resource is true.
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) g().getSystemService("uimode"), this.metrics.densityDpi) ? R.layout.fragment_app_info_tv : this.isTablet ? R.layout.fragment_app_info : R.layout.fragment_app_info_mobile, viewGroup, false);
        try {
            // Any failure from here on leaves the inflated view with its layout defaults, because
            // the outer catch swallows it silently.
            PackageInfo packageInfo = g().getPackageManager().getPackageInfo(g().getPackageName(), 0);
            String str = packageInfo.versionName;
            int i = packageInfo.versionCode;
            TextView textView = (TextView) inflate.findViewById(R.id.app_version);
            TextView textView2 = (TextView) inflate.findViewById(R.id.app_versioncode);
            TextView textView3 = (TextView) inflate.findViewById(R.id.appversioninfo);
            TextView textView4 = (TextView) inflate.findViewById(R.id.app_expiry);
            textView.setText(str + "");
            textView2.setText(i + "");
            textView3.setText(t().getString(R.string.current_application_version) + str);
            // Appending an empty string makes a null expiry date show as the text "null" rather
            // than throwing.
            textView4.setText(AppSettings.expiryDate + "");
            TextView textView5 = (TextView) inflate.findViewById(R.id.app_mac1);
            TextView textView6 = (TextView) inflate.findViewById(R.id.app_mac2);
            // A MAC lookup failure is caught on its own, so the version fields set above still
            // show.
            try {
                // The primary address is looked up up to three times; null or empty shows the "no
                // MAC" string.
                textView5.setText((MacAddressProvider.getPrimaryMacAddress(g()) == null || MacAddressProvider.getPrimaryMacAddress(g()).isEmpty()) ? t().getString(R.string.no_macid_available) : MacAddressProvider.getPrimaryMacAddress(g()) + "");
                textView6.setText((MacAddressProvider.getSecondaryMacAddress() == null || MacAddressProvider.getSecondaryMacAddress().isEmpty()) ? t().getString(R.string.no_macid_available) : MacAddressProvider.getSecondaryMacAddress() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
        }
        return inflate;
    }

    @Override
    public final void E() {
        this.E = true;
    }
}
