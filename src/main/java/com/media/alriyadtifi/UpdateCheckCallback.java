/*
 * Handles the server's update-check reply. Error text, "[]", empty bodies and HTML pages are
 * filtered out first. The rest is decoded with the activity's xorCrypt and read as JSON with "ver"
 * and "file". When the server version is higher than AppConfig.version, the package download
 * starts, or storage permission is requested with code 4779.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;

import app.ui.ApkDownloadTask;

import app.ui.AppConfig;

import org.json.JSONObject;

public final class UpdateCheckCallback implements Response.Listener {
    public final HomeActivity activity;

    @Override
    public final void onResponse(Object result) {
        String response = (String) result;
        try {
            if (!response.equals("Error: mode (get_update) not defined.") && !response.trim().equals("[]") && !response.isEmpty()) {
                if (!response.startsWith("<!DOCTYPE")) {
                    String decoded = this.activity.xorCrypt(response);
                    JSONObject updateJson = new JSONObject(decoded);
                    String newVersionStr = updateJson.getString("ver");
                    // Versions are compared as floats, so 1.9 against 2.0 triggers an update while
                    // "1.10" reads as 1.1 and ranks below 1.9.
                    Float newVersion = Float.parseFloat(newVersionStr);
                    Float currentVersion = Float.parseFloat(AppConfig.version);

                    if (currentVersion < newVersion) {
                        // destroyed is set as soon as a newer version is found, before the
                        // download or the permission request.
                        this.activity.destroyed = true;
                        this.activity.apkUrl = updateJson.getString("file");
                        if (this.activity.hasStoragePermission()) {
                            this.activity.downloadTask = new ApkDownloadTask(this.activity);
                            this.activity.downloadTask.execute(new String[]{activity.apkUrl});
                        } else {
                            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4779);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // a failed update check is silently ignored
        }
    }

    public UpdateCheckCallback(HomeActivity activity) {
        this.activity = activity;
    }
}
