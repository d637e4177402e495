/*
 * Settings page that shows the app version and the device MAC addresses, checks the server for an
 * update and downloads the APK. onCreateView fills AppConfig.version from the package info before
 * building the update URL from it, then sends the check to UpdateCheckCallback. Pressing the
 * button starts an ApkDownloadTask on apkUrl once write storage permission is held; otherwise it
 * asks for the permission, and onRequestPermissionsResult starts the task. A later activity result
 * with request code 79 tells the stored task to install, while showNoUpdateMessage hides the
 * button and loading view.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class UpdateFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * These views stay null until onCreateView finds them, which is why showNoUpdateMessage checks
     * each one before use.
     */
    public RelativeLayout loadingLayout;

    public Button updateButton;

    public DisplayMetrics displayMetrics;

    public TextView versionText;
    public boolean isTablet;
    /**
     * Kept so a return from the install permission screen, which SettingActivity hands on, can
     * reach the running download.
     */
    public ApkDownloadTask downloadTask = null;
    /**
     * Starts empty; the download task is given whatever value this holds at the moment the button
     * is pressed or the permission is granted.
     */
    public String apkUrl = "";
    public String apkPath = "";

    /**
     * The 4123 code must match the check in onRequestPermissionsResult, which starts the download
     * once the user allows the permission.
     */
    public static void requestStoragePermission(UpdateFragment updateFragment) {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        updateFragment.requestPermissions(permissions, 4123);
    }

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
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The TV check comes first, then the tablet flag, then the mobile layout.
        View view = inflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.fragment_fragment_update_tv : isTablet ? R.layout.fragment_fragment_update : R.layout.fragment_fragment_update_mobile, container, false);
        // If finding the views or wiring the button throws, the view is returned early, and
        // neither the D-pad listener nor the update request is set up.
        try {
            updateButton = (Button) view.findViewById(R.id.getupdate_button);
            versionText = (TextView) view.findViewById(R.id.update_checking_text);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.update_loadinglayout);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        UpdateFragment updateFragment = UpdateFragment.this;
                        Objects.requireNonNull(updateFragment);
                        // Counted as granted until a permission in the list is found not held.
                        boolean granted = true;
                        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                        int i = 0;
                        while (true) {
                            // The bound 1 is the array's length; adding a permission to the array
                            // needs this bound raised too.
                            if (i >= 1) {
                                break;
                            }
                            String permission = permissions[i];
                            // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the
                            // permission is not held.
                            if (updateFragment.getActivity().checkCallingOrSelfPermission(permission) != 0) {
                                granted = false;
                                break;
                            }
                            i++;
                        }
                        if (granted) {
                            // Kept in downloadTask so onActivityResult can call installApk on it
                            // later; a second press replaces the stored reference with a new task.
                            ApkDownloadTask apkDownloadTask = new ApkDownloadTask(UpdateFragment.this.getActivity());
                            UpdateFragment.this.downloadTask = apkDownloadTask;
                            UpdateFragment.this.downloadTask.execute(new String[]{UpdateFragment.this.apkUrl});
                            return;
                        }
                        UpdateFragment.requestStoragePermission(UpdateFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.appversioninfo);
            TextView textView2 = (TextView) view.findViewById(R.id.app_mac1);
            TextView textView3 = (TextView) view.findViewById(R.id.app_mac2);
            // Its own try, so a failure reading the package info or the MAC addresses still lets
            // the update check below run; in that case AppConfig.version keeps its earlier value.
            try {
                // Must be set before the update URL is built below, because that URL ends with it.
                AppConfig.version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(R.string.application_version));
                sb.append(AppConfig.version);
                textView.setText(sb.toString());
                String primaryMac = DeviceIdentity.getPrimaryMac(getActivity());
                // A null or empty primary MAC shows the no_macid_available text instead. The value
                // is fetched again for each test and once more for display.
                textView2.setText(primaryMac != null && !DeviceIdentity.getPrimaryMac(getActivity()).isEmpty()
                        ? "" + DeviceIdentity.getPrimaryMac(getActivity())
                        : getResources().getString(R.string.no_macid_available));
                getActivity();
                // The secondary MAC follows the same rule: null or empty shows the fallback text.
                if (DeviceIdentity.getSecondaryMac() != null) {
                    getActivity();
                    if (!DeviceIdentity.getSecondaryMac().isEmpty()) {
                        getActivity();
                        textView3.setText("" + DeviceIdentity.getSecondaryMac());
                    } else {
                        textView3.setText(getResources().getString(R.string.no_macid_available));
                    }
                } else {
                    textView3.setText(getResources().getString(R.string.no_macid_available));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            return view;
        }
        try {
            updateButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // D-pad left hands focus back to the settings list
                    if (i == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) UpdateFragment.this.getActivity()).requestListFocus();
                    }
                    // Returning false leaves the key unconsumed, so normal key handling still runs
                    // after the list is asked for focus.
                    return false;
                }
            });
            // Method 0 is GET; the URL is updateUrl followed by the version set above, and a new
            // request queue is made for this single request.
            StringRequest request = new StringRequest(0, AppConfig.updateUrl + AppConfig.version, new UpdateCheckCallback(this), new LogErrorListener());
            Volley.newRequestQueue(getActivity()).add(request);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return view;
    }

    @Override
    @TargetApi(23)
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4123) {
            // An empty result array, as when the request is cancelled, counts as denied, and so
            // does any first result other than 0.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                // The toast shows only while a rationale should be shown; either way no download
                // starts.
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            // Starts the download the same way as the button path does when the permission is
            // already held.
            ApkDownloadTask apkDownloadTask = new ApkDownloadTask(getActivity());
            this.downloadTask = apkDownloadTask;
            apkDownloadTask.execute(new String[]{this.apkUrl});
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Each view is checked for null, so this can run before onCreateView has found them or after
     * it failed. The text changes to no_update_available, and the loading layout and button are
     * removed from the layout.
     */
    public final void showNoUpdateMessage() {
        try {
            TextView textView = this.versionText;
            if (textView != null) {
                textView.setText(getResources().getString(R.string.no_update_available));
            }
            RelativeLayout relativeLayout = this.loadingLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            Button button = this.updateButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 79, with a download task already started, leads to installApk. Any
        // result code is accepted, and with no task nothing happens.
        if (requestCode == 79 && downloadTask != null) {
            Log.d("FragmentUpdate", "onActivityResult: called ");
            downloadTask.installApk();
        }
    }
}
