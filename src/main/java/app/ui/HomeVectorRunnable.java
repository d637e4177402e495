/*
 * Runnable that connects to a random domain from the given list, or fetches the domain URL again
 * when the list is null or empty.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import java.util.Vector;

public final class HomeVectorRunnable implements Runnable {
    public final HomeActivity activity;
    public final Vector items;

    public HomeVectorRunnable(HomeActivity homeActivity, Vector vector) {
        activity = homeActivity;
        items = vector;
    }

    @Override
    public final void run() {
        if (items != null && !items.isEmpty()) {
            activity.connectRandomDomain(items);
        } else {
            activity.fetchDomainUrl();
        }
    }
}
