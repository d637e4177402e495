/*
 * Sends two independent GET requests for the home activity: a version check, answered to
 * DownloadUrlCallback, and a contact info JSON fetch, answered to ContactInfoCallback. Each
 * request gets its own new Volley request queue, and their responses arrive in whatever order the
 * network completes them.
 */
package app.ui;

import com.media.alriyadtifi.DownloadUrlCallback;
import com.media.alriyadtifi.HomeActivity;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public final class UpdateCheckRunnable implements Runnable {
    public final HomeActivity activity;

    public UpdateCheckRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity homeActivity = this.activity;
        // 0 is Volley's GET method. AppConfig.version is read at this moment, so the URL is
        // versionCheckUrl followed by whatever version string is set when the runnable runs.
        StringRequest versionRequest = new StringRequest(0, new StringBuilder(AppConfig.versionCheckUrl).append(AppConfig.version).toString(), new DownloadUrlCallback(homeActivity), new PrintStackTraceErrorListener());
        Volley.newRequestQueue(homeActivity).add(versionRequest);
        HomeActivity homeActivity2 = this.activity;
        JsonObjectRequest infoRequest = new JsonObjectRequest(AppConfig.contactInfoUrl, new ContactInfoCallback(homeActivity2), new TraceErrorListener());
        Volley.newRequestQueue(homeActivity2).add(infoRequest);
    }
}
