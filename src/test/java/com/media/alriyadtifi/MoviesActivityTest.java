/*
 * Drives MoviesActivity against a StalkerPortal started fresh for each test. Categories load into
 * AppCache.queue, a category click fills moviesAdapter and AppCache.records, a censored category
 * asks for the parent PIN, and a picked film starts ExoNewMoviesPlayerActivity with a link from
 * the portal. startPortal resets the static session and caches, so every test logs in and loads
 * from scratch. The portal calls finish asynchronously, so tests poll with
 * SettingActivityTest.await. A refused device must end with an error dialog, then the screen
 * finishing.
 */
package com.media.alriyadtifi;

import static com.media.alriyadtifi.SettingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AppCache;
import app.ui.AppConfig;
import app.ui.StalkerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StalkerPortal;
import stubs.server.StandIn;

/** The Stalker VOD browser against the portal stand-in; the screen loads the portal's categories into AppCache.queue. */
@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest {
    /**
     * Recreated and started before each test, stopped after it.
     */
    StalkerPortal portal;

    @Before
    public void startPortal() throws Exception {
        portal = new StalkerPortal(StandIn.loadData());
        portal.start(0);
        AppConfig.serverUrl = portal.url();
        // The MAC the portal accepts; aDeviceThePortalRefusesClosesTheScreen swaps in one the
        // portal refuses.
        AppConfig.macAddress = "00%3A1A%3A79%3A00%3A00%3A01";
        // The PIN the censored-category dialog accepts; the test first enters 1234 to see a wrong
        // PIN refused.
        AppConfig.parentPassword = "0000";
        // Clearing the static session forces a fresh handshake with this test's portal instead of
        // reusing an earlier one.
        StalkerSession.current = null;
        // Static caches; a leftover category or record would skew the counts asserted below.
        AppCache.queue.clear();
        AppCache.records.clear();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Builds the view for each adapter position and joins the movie_name texts with ", ", e.g.
     * "The Quiet Harbour, Winter Roads"; an empty adapter gives "".
     */
    static String shown(MoviesActivity activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < activity.moviesAdapter.getCount(); i++) {
            TextView name = activity.moviesAdapter.getView(i, null, activity.moviesGrid).findViewById(R.id.movie_name);
            names.append(names.length() == 0 ? "" : ", ").append(name.getText());
        }
        return names.toString();
    }

    static void clickCategory(MoviesActivity activity, int index) {
        // Builds the row view so the listener receives a real view, then runs the main-looper
        // tasks the click posted.
        activity.categoryList.performItemClick(activity.categoryList.getAdapter().getView(index, null, activity.categoryList), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsACategorysMoviesAndAsksThePinForACensoredOne() throws Exception {
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        // Three categories: All, plus the portal's Drama and Series.
        await("categories", () -> activity.categoryList.getAdapter().getCount() == 3);
        assertEquals("[All, Drama, Series]", AppCache.getQueueNames().toString());
        // The flag is set on the cached entry after loading, so the next click on Series goes
        // through the PIN check.
        AppCache.queue.get(2).censored = 1;

        clickCategory(activity, 1);
        await("Drama", () -> activity.moviesAdapter.getCount() == 2);
        assertEquals("The Quiet Harbour, Winter Roads", shown(activity));
        assertEquals(2, AppCache.records.size());
        // The filter is case-insensitive: "winter" keeps "Winter Roads".
        activity.searchView.setQuery("winter", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Winter Roads", shown(activity));
        // The query is cleared so the later count checks are not filtered.
        activity.searchView.setQuery("", false);

        clickCategory(activity, 2);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.lock_et)).setText("1234");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the adapter still holds Drama (id "1"), so a refused PIN leaves the
        // previous category in place.
        assertEquals("1", activity.moviesAdapter.category.id);
        ((EditText) pin.findViewById(R.id.lock_et)).setText("0000");
        pin.findViewById(R.id.lock_ok_button).performClick();
        await("Series", () -> activity.moviesAdapter.getCount() == 1);
        assertEquals("Harbour Lights", shown(activity));
        assertTrue(!pin.isShowing());
    }

    @Test
    public void aFilmPickedInACategoryPlaysThePortalsLink() throws Exception {
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        await("categories", () -> activity.categoryList.getAdapter().getCount() == 3);
        clickCategory(activity, 1);
        await("Drama", () -> activity.moviesAdapter.getCount() == 2);
        assertPlays(activity, 1, "502");
        clickCategory(activity, 2);
        await("Series", () -> activity.moviesAdapter.getCount() == 1);
        assertPlays(activity, 0, "511");
    }

    /** Picks the film at position; the started player must hold the link create_link gave for it. */
    void assertPlays(MoviesActivity activity, int position, String id) throws Exception {
        // Passes a null view; the grid's listener uses only the position.
        activity.moviesGrid.performItemClick(null, position, position);
        Intent[] play = new Intent[1];
        // The one-element array lets the lambda keep the Intent it polled for.
        await("player", () -> (play[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(id, AppCache.currentMovie.movieId);
        // The expected catIndex is 3 whichever category was clicked.
        assertEquals(3, play[0].getIntExtra("catIndex", -1));
        assertEquals(position, play[0].getIntExtra("mIndex", -1));
        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, play[0]).setup().get();
        // Waits until the player exists and has a current media item.
        await("media", () -> player.player != null && player.player.getCurrentMediaItem() != null);
        String link = player.player.getCurrentMediaItem().playbackProperties.uri.toString();
        // Only the part up to play_token= is compared; the token value is not checked.
        assertTrue(link, link.startsWith(portal.url() + "/media/" + id + ".mp4?play_token="));
    }

    @Test
    public void aDeviceThePortalRefusesClosesTheScreen() throws Exception {
        AppConfig.macAddress = "00%3A1A%3A79%3A00%3A00%3A99";
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        await("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device is not allowed on the portal.", shadowOf(dialog).getMessage().toString());
        // No session is kept after the refusal.
        assertEquals(null, StalkerSession.current);
        // Dismissing the dialog is what makes the activity finish.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
