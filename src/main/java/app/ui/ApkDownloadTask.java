/*
 * Downloads an update APK in an AsyncTask and shows a cancellable percentage dialog.
 * doInBackground streams the file to download/app.apk on external storage, publishing progress per
 * chunk, and installs it only if its package name and signing certificates match the running app.
 * onPostExecute closes the dialog and shows a failure toast for null, "shut" or an empty result.
 * installApk sends the user to the install screen or, on API 26 and later without install
 * permission, to the unknown-sources setting. The context must be an Activity.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.media.alriyadtifi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public final class ApkDownloadTask extends AsyncTask {

    /**
     * Download directory, ending in "/download/"; installApk appends "app.apk" to it.
     */
    public String apkPath = "";

    public ProgressDialog progressDialog;
    public Context context;

    @Override
    public final Object doInBackground(Object[] params) {
        // The task is started with URL strings, and only the first one is used.
        String[] urls = (String[]) params;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int contentLength = httpURLConnection.getContentLength();
            // getContentLength is -1 when the server sends no length; no file is then written, and
            // "shut" makes onPostExecute show the failure toast.
            if (contentLength != -1) {
                String str = "app Path";
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory());
                sb.append("/download/");
                this.apkPath = sb.toString();
                Log.d(str, this.apkPath);
                File file = new File(this.apkPath);
                file.mkdirs();
                File file2 = new File(file, "app.apk");
                // A leftover app.apk from an earlier run is deleted, so the new download starts
                // from an empty file.
                if (file2.exists()) {
                    file2.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                InputStream inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    // Cancellation is checked between chunks, so the Cancel button stops the loop
                    // after the current read.
                    if (read == -1 || isCancelled()) {
                        break;
                    }
                    long newTotal = total + ((long) read);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("");
                    // The product is computed as a long so that 100 times a large byte count
                    // cannot overflow an int; for example, 1024 of 2000 bytes gives 102400 / 2000
                    // = 51 percent.
                    sb2.append((int) ((100 * newTotal) / ((long) contentLength)));
                    publishProgress(new String[]{sb2.toString()});
                    fileOutputStream.write(buffer, 0, read);
                    total = newTotal;
                }
                fileOutputStream.close();
                inputStream.close();
                // A cancelled download is neither verified nor installed.
                if (!isCancelled()) {
                    // A file that fails the check is deleted and null is returned, which brings up
                    // the failure toast.
                    if (!hasMatchingSignature(file2)) {
                        file2.delete();
                        return null;
                    }
                    installApk();
                }
                return this.apkPath;
            } else {
                return "shut";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        try {
            // The dialog is dismissed here because AsyncTask does not call onPostExecute for a
            // cancelled task.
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
     * Returns true only when the archive parses, names this app's package and has a signer set
     * equal to the installed app's. The signers are compared as sets, so their order does not
     * matter; empty or missing signatures, or any exception, give false.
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
        progressDialog.setMessage(this.context.getResources().getString(R.string.downloading_application));
        this.progressDialog.setIndeterminate(false);
        // Style 1 is the horizontal bar, so setMax(100) matches the percentages published by
        // doInBackground.
        this.progressDialog.setProgressStyle(1);
        this.progressDialog.setMax(100);
        // The back key and outside touches cannot close the dialog; the negative button is the
        // only way to stop the download, and it cancels the task with interrupt.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setButton(-2, this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                ApkDownloadTask.this.cancel(true);
            }
        });
        try {
            // show can fail if the activity window is gone, and the download then runs without a
            // dialog.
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
        // Besides null and "shut", the literal text "null" and an empty string also count as
        // failure.
        if (str == null || str.equalsIgnoreCase("null") || str.isEmpty() || str.equals("shut")) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        // values holds the percentage strings published by doInBackground.
        this.progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
    }

    public final void installApk() {
        try {
            Log.d("FragmentUpdate", "installApkProgramatically: " + this.apkPath);
            Intent data = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES").setData(Uri.parse(String.format("package:%s", new Object[]{this.context.getPackageName()})));
            if (Build.VERSION.SDK_INT >= 26) {
                Log.d("FragmentUpdate", "installApkProgramatically: called0");
                // With install permission, the APK is opened through the FileProvider authority
                // made of the package name plus ".provider"; without it, the user is sent to this
                // app's unknown-sources page.
                if (this.context.getPackageManager().canRequestPackageInstalls()) {
                    Log.d("FragmentUpdate", "installApkProgramatically: called2");
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.apkPath);
                    sb.append("app.apk");
                    Uri apkUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", new File(sb.toString()));
                    Intent intent = new Intent("android.intent.action.VIEW", apkUri);
                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(268468224);
                    // Flag 1 grants the installer read access to the content URI.
                    intent.addFlags(1);
                    ((Activity) this.context).startActivityForResult(intent, 0);
                    return;
                }
                Log.d("FragmentUpdate", "installApkProgramatically: called1");
                // Request code 79 makes the activity's onActivityResult (SettingActivity's through its
                // update page) call installApk again after the user returns from settings.
                ((Activity) this.context).startActivityForResult(data, 79);
                return;
            }
            // Before API 26 no permission check is made, and the provider authority is written out
            // literally.
            Intent intent2 = new Intent("android.intent.action.VIEW");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.apkPath);
            sb2.append("app.apk");
            intent2.setDataAndType(FileProvider.getUriForFile(this.context, "com.media.alriyadtifi.provider", new File(sb2.toString())), "application/vnd.android.package-archive");
            intent2.setFlags(268435456);
            intent2.addFlags(1);
            ((Activity) this.context).startActivityForResult(intent2, 0);
        } catch (Exception e) {
            // Failures, such as a non-Activity context or an unknown provider authority, are only
            // logged.
            StringBuilder sb3 = new StringBuilder();
            sb3.append("");
            sb3.append(e.getMessage());
            Log.i("FragmentUpdate", sb3.toString());
        }
    }
}
