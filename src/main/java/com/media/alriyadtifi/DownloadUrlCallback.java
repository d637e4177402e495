/*
 * Handles a Volley string reply that carries a download link. It reads the "file" field of the
 * JSON into the home activity's apkUrl. It then starts an ApkDownloadTask for that address when
 * storage permission is already granted, or otherwise requests the permission with request code
 * 4123.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;

import app.ui.ApkDownloadTask;

import org.json.JSONObject;

public final class DownloadUrlCallback implements Response.Listener {
    public final HomeActivity activity;

    @Override
    public final void onResponse(Object response) {
        String resp = (String) response;

        try {
            // Blank-array, empty and HTML-page bodies are skipped, so nothing is stored or
            // started.
            if (!resp.trim().equals("[]") && !resp.isEmpty() && !resp.startsWith("<!DOCTYPE")) {
                JSONObject json = new JSONObject(resp);
                this.activity.apkUrl = json.getString("file");
                if (this.activity.hasStoragePermission()) {
                    this.activity.downloadTask = new ApkDownloadTask(this.activity);
                    this.activity.downloadTask.execute(new String[]{activity.apkUrl});
                } else {
                    activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4123);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadUrlCallback(HomeActivity activity) {
        this.activity = activity;
    }
}
