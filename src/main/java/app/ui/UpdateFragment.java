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

/**
 * Settings page that shows version and MAC info, checks for an update, and downloads and installs
 * the APK.
 */
public class UpdateFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    public RelativeLayout loadingLayout;

    public Button updateButton;

    public DisplayMetrics displayMetrics;

    public TextView versionText;
    public boolean isTablet;
    /**
     * Kept so the dialog's cancel button can reach the running download.
     */
    public ApkDownloadTask downloadTask = null;
    /**
     * Empty until the update check result sets it; a download started before then has no URL to
     * fetch.
     */
    public String apkUrl = "";
    public String apkPath = "";

    /**
     * Asks for storage permission with request code 4123, which onRequestPermissionsResult
     * matches.
     */
    public static void requestStoragePermission(UpdateFragment updateFragment) {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Throws IllegalStateException when the fragment is not attached.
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
        // Reading resources and the activity needs an attached fragment; this runs during view
        // creation.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        View view = inflater.inflate(HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi) ? R.layout.fragment_fragment_update_tv : isTablet ? R.layout.fragment_fragment_update : R.layout.fragment_fragment_update_mobile, container, false);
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
                        boolean granted = true;
                        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                        int i = 0;
                        while (true) {
                            // The bound of 1 matches the one-entry permission array; extending the
                            // array needs this bound raised too.
                            if (i >= 1) {
                                break;
                            }
                            String permission = permissions[i];
                            // 0 is PERMISSION_GRANTED; any other result marks the permission as
                            // missing.
                            if (updateFragment.getActivity().checkCallingOrSelfPermission(permission) != 0) {
                                granted = false;
                                break;
                            }
                            i++;
                        }
                        if (granted) {
                            // Granted: start the download at once with the current apkUrl.
                            ApkDownloadTask apkDownloadTask = new ApkDownloadTask(UpdateFragment.this.getActivity());
                            UpdateFragment.this.downloadTask = apkDownloadTask;
                            UpdateFragment.this.downloadTask.execute(new String[]{UpdateFragment.this.apkUrl});
                            return;
                        }
                        // Not granted: the download starts later from onRequestPermissionsResult.
                        UpdateFragment.requestStoragePermission(UpdateFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.appversioninfo);
            TextView textView2 = (TextView) view.findViewById(R.id.app_mac1);
            TextView textView3 = (TextView) view.findViewById(R.id.app_mac2);
            try {
                // Sets the shared version used below and in the update request URL, so this must
                // run before that request is built.
                AppConfig.version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(R.string.application_version));
                sb.append(AppConfig.version);
                textView.setText(sb.toString());
                String primaryMac = DeviceIdentity.getPrimaryMac(getActivity());
                // A null or empty primary MAC shows the "no MAC" text instead.
                textView2.setText(primaryMac != null && !DeviceIdentity.getPrimaryMac(getActivity()).isEmpty()
                        ? "" + DeviceIdentity.getPrimaryMac(getActivity())
                        : getResources().getString(R.string.no_macid_available));
                getActivity();
                // The secondary MAC is fetched again for each check; null and empty both show the
                // "no MAC" text.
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
            // A failure in setup returns early, so no key listener is set and no update check is
            // sent.
            return view;
        }
        try {
            updateButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // D-pad left hands focus back to the settings list
                    if (i == 21 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) UpdateFragment.this.getActivity()).requestListFocus();
                    }
                    return false;
                }
            });
            // Method 0 is GET; the URL is updateUrl followed by the version set above.
            StringRequest request = new StringRequest(0, AppConfig.updateUrl + AppConfig.version, new UpdateCheckCallback(this), new LogErrorListener());
            Volley.newRequestQueue(getActivity()).add(request);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return view;
    }

    /**
     * Only request code 4123 is handled; other codes are ignored.
     */
    @Override
    @TargetApi(23)
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4123) {
            // An empty result array counts as denied, as does any non-zero first result.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                // The toast shows only while a rationale should be shown; either way no download
                // starts.
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.oops_you_denied_permission), 0).show();
                    return;
                }
                return;
            }
            // Permission granted: start the download with the stored apkUrl.
            ApkDownloadTask apkDownloadTask = new ApkDownloadTask(getActivity());
            this.downloadTask = apkDownloadTask;
            apkDownloadTask.execute(new String[]{this.apkUrl});
        }
    }

    /**
     * Opens the system installer for the downloaded "app.apk" under apkPath; from API 26 the app
     * must be allowed to install packages first.
     */
    public final void installApk() {
        try {
            Log.d("FragmentUpdate", "installApkProgramatically: " + this.apkPath);
            // Settings screen where the user can allow this app to install packages; used when
            // that is not yet allowed.
            Intent data = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES").setData(Uri.parse(String.format("package:%s", new Object[]{getActivity().getPackageName()})));
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d("FragmentUpdate", "installApkProgramatically: called0");
                if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                    Log.d("FragmentUpdate", "installApkProgramatically: called2");
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.apkPath);
                    sb.append("app.apk");
                    // Authority is the package name plus ".provider"; it must match the
                    // FileProvider declared for the app.
                    Uri apkUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(sb.toString()));
                    Intent intent = new Intent("android.intent.action.VIEW", apkUri);
                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // 268468224 is FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK.
                    intent.setFlags(268468224);
                    // Flag 1 grants the installer read access to the content URI.
                    intent.addFlags(1);
                    startActivityForResult(intent, 0);
                    return;
                }
                Log.d("FragmentUpdate", "installApkProgramatically: called1");
                // Request code 79 makes onActivityResult call installApk again after the user
                // returns from settings.
                startActivityForResult(data, 79);
                return;
            }
            Intent intent2 = new Intent("android.intent.action.VIEW");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.apkPath);
            sb2.append("app.apk");
            // Authority is hard-coded here and must equal the package name plus ".provider" used
            // above.
            intent2.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.media.alriyadtifi.provider", new File(sb2.toString())), "application/vnd.android.package-archive");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK.
            intent2.setFlags(268435456);
            intent2.addFlags(1);
            startActivityForResult(intent2, 0);
        } catch (Exception e) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("");
            sb3.append(e.getMessage());
            Log.i("FragmentUpdate", sb3.toString());
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Each view is null-checked, so this is harmless before the view is built; 8 is View.GONE.
     */
    public final void showNoUpdateMessage() {
        try {
            TextView textView = this.versionText;
            if (textView != null) {
                textView.setText(getResources().getString(R.string.no_update_available));
            }
            RelativeLayout relativeLayout = this.loadingLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(8);
            }
            Button button = this.updateButton;
            if (button != null) {
                button.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Return from the install permission screen: retry the install, which asks again if still
        // not allowed.
        if (requestCode == 79) {
            Log.d("FragmentUpdate", "onActivityResult: called ");
            installApk();
        }
    }

    /**
     * Downloads the APK to external "download/app.apk", checks its signature, then starts the
     * install.
     */
    public final class ApkDownloadTask extends AsyncTask {

        public ProgressDialog progressDialog;
        public Context context;

        @Override
        public final Object doInBackground(Object[] params) {
            String[] urls = (String[]) params;
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                int contentLength = httpURLConnection.getContentLength();
                // A length of -1 means unknown, so no download happens and "shut" is returned,
                // which onPostExecute shows as a failure.
                if (contentLength != -1) {
                    String str = "app Path";
                    StringBuilder sb = new StringBuilder();
                    sb.append(Environment.getExternalStorageDirectory());
                    sb.append("/download/");
                    UpdateFragment.this.apkPath = sb.toString();
                    Log.d(str, UpdateFragment.this.apkPath);
                    File file = new File(UpdateFragment.this.apkPath);
                    file.mkdirs();
                    File file2 = new File(file, "app.apk");
                    if (file2.exists()) {
                        // Any earlier file is removed so no stale APK is installed.
                        file2.delete();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    InputStream inputStream = httpURLConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        // Cancelling stops the loop; a partial file is left and no install
                        // follows.
                        if (read == -1 || isCancelled()) {
                            break;
                        }
                        long newTotal = total + ((long) read);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("");
                        // Percent is computed in long before narrowing; for example 512000 of
                        // 1024000 bytes gives 50.
                        sb2.append((int) ((100 * newTotal) / ((long) contentLength)));
                        publishProgress(new String[]{sb2.toString()});
                        fileOutputStream.write(buffer, 0, read);
                        total = newTotal;
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    if (!isCancelled()) {
                        // Only an APK with this app's package name and the same signature set is
                        // installed; otherwise it is deleted and null returned.
                        if (!hasMatchingSignature(file2)) {
                            file2.delete();
                            return null;
                        }
                        UpdateFragment.this.installApk();
                    }
                    // On cancel the path is still returned, so onPostExecute shows no failure
                    // toast.
                    return UpdateFragment.this.apkPath;
                } else {
                    return "shut";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Null makes onPostExecute show the cannot-download toast.
                return null;
            }
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            try {
                // progressDialog is set in onPreExecute; the catch covers a dialog that is missing
                // or no longer attached.
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("exception in oncancelled of asynk ");
                sb.append(e.getLocalizedMessage());
                Log.d("Marek", sb.toString());
            }
        }

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        /**
         * True only when the archive's package name matches this app and both signature sets are
         * non-empty and equal as sets, ignoring order.
         */
        private boolean hasMatchingSignature(File apk) {
            try {
                PackageManager pm = this.context.getPackageManager();
                String packageName = this.context.getPackageName();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
                if (archive == null || !packageName.equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (archive.signatures == null || archive.signatures.length == 0
                        || installed.signatures == null || installed.signatures.length == 0) {
                    return false;
                }
                return new HashSet<>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public final void onPreExecute() {
            ProgressDialog progressDialog = new ProgressDialog(this.context);
            this.progressDialog = progressDialog;
            progressDialog.setMessage(UpdateFragment.this.getResources().getString(R.string.downloading_application));
            this.progressDialog.setIndeterminate(false);
            // Style 1 is the horizontal bar, 0 to 100, matching the percent sent by
            // doInBackground.
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setMax(100);
            // Not cancelable by back or outside touch; the negative button is the only way to
            // cancel.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setButton(-2, UpdateFragment.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // cancel(true) also interrupts the thread; the loop checks isCancelled()
                    // between reads.
                    UpdateFragment.this.downloadTask.cancel(true);
                }
            });
            try {
                this.progressDialog.show();
            } catch (Exception unused) {
            }
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(Object obj) {
            String str = (String) obj;
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Exception in on post execute . ");
                sb.append(e.getLocalizedMessage());
                Log.d("Marek", sb.toString());
            }
            // Null, "null", empty and "shut" all mean failure; a returned path counts as success.
            if (str == null || str.equalsIgnoreCase("null") || str.isEmpty() || str.equals("shut")) {
                Toast.makeText(UpdateFragment.this.getActivity(), UpdateFragment.this.getResources().getString(R.string.sorry_app_cannot_download_at_moment), 0).show();
            }
        }

        @Override
        public final void onProgressUpdate(Object[] values) {
            // Values arrive as decimal strings produced by doInBackground.
            this.progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
        }
    }
}
