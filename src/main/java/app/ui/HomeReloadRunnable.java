/*
 * Runnable that asks HomeActivity to fetch its domain URL again.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

public final class HomeReloadRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeReloadRunnable(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void run() {
        activity.fetchDomainUrl();
    }
}
