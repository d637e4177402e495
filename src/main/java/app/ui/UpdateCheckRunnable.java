package app.ui;

import com.media.alriyadtifi.DownloadUrlCallback;
import com.media.alriyadtifi.HomeActivity;

/**
 * Queues two requests on the same queue: a version check for the current app version and a contact
 * info request.
 */
public final class UpdateCheckRunnable implements Runnable {
    public final HomeActivity activity;

    public UpdateCheckRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity homeActivity = this.activity;
        // Method 0 is GET; the URL ends with AppConfig.version, so that value must be set before
        // this runs.
        b1.l versionRequest = new b1.l(0, new StringBuilder("https://updates.example/api/app/apk/version/").append(AppConfig.version).toString(), new DownloadUrlCallback(homeActivity), new VersionErrorListener());
        b1.n_2.a(homeActivity).a(versionRequest);
        HomeActivity homeActivity2 = this.activity;
        b1.h_2 infoRequest = new b1.h_2(new ContactInfoCallback(homeActivity2), new TraceErrorListener());
        b1.n_2.a(homeActivity2).a(infoRequest);
    }
}
