/*
 * Shows an about screen for the installed app. It picks one of three layouts by device class, then
 * fills text views with the package's version name and code, the AppConfig expiry value and two
 * MAC strings from DeviceIdentity. All the work happens in onCreateView. onCreate only reads two
 * arguments, and onDetach defers to the superclass. A failure while reading package info or
 * finding views is caught, so the inflated layout is still returned with only the fields set
 * before the failure.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public class AppInfoFragment extends Fragment {
    /**
     * Set on each onCreateView from the isTablet boolean resource; together with the TV check it
     * picks the layout.
     */
    public boolean isTablet;
    /**
     * Filled from the default display so its densityDpi can be passed to the TV check.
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
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // The TV layout wins whenever HomeActivity.isTvDevice says so, then the tablet layout if
        // isTablet, else the phone layout; the UiModeManager is looked up by the literal service
        // name "uimode".
        View inflate = layoutInflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), this.metrics.densityDpi) ? R.layout.fragment_app_info_tv : this.isTablet ? R.layout.fragment_app_info : R.layout.fragment_app_info_mobile, viewGroup, false);
        try {
            // Flag 0 requests no extra package details, since only the version fields are read; if
            // the lookup throws, the empty outer catch leaves every text view unset.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String str = packageInfo.versionName;
            int i = packageInfo.versionCode;
            TextView textView = (TextView) inflate.findViewById(R.id.app_version);
            TextView textView2 = (TextView) inflate.findViewById(R.id.app_versioncode);
            TextView textView3 = (TextView) inflate.findViewById(R.id.appversioninfo);
            TextView textView4 = (TextView) inflate.findViewById(R.id.app_expiry);
            // Appending "" turns a null versionName into the text "null" instead of throwing.
            textView.setText(str + "");
            textView2.setText(i + "");
            textView3.setText(getResources().getString(R.string.current_application_version) + str);
            textView4.setText(AppConfig.expiryDate + "");
            TextView textView5 = (TextView) inflate.findViewById(R.id.app_mac1);
            TextView textView6 = (TextView) inflate.findViewById(R.id.app_mac2);
            try {
                // getPrimaryMac is called up to three times here; a null or empty result shows the
                // no_macid_available string. This inner catch keeps a MAC failure from undoing the
                // version fields already set.
                textView5.setText((DeviceIdentity.getPrimaryMac(getActivity()) == null || DeviceIdentity.getPrimaryMac(getActivity()).isEmpty()) ? getResources().getString(R.string.no_macid_available) : DeviceIdentity.getPrimaryMac(getActivity()) + "");
                textView6.setText((DeviceIdentity.getSecondaryMac() == null || DeviceIdentity.getSecondaryMac().isEmpty()) ? getResources().getString(R.string.no_macid_available) : DeviceIdentity.getSecondaryMac() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception unused) {
        }
        return inflate;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
