/*
 * Checks RecentPlaysDb against the Robolectric application context, using a title that contains an
 * apostrophe. The fallback "60000" must hold both before the title is saved and after it is
 * deleted. addRecent and updateTime must each change the returned time, and an update must not add
 * a second entry.
 */
package app.livetv.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resume positions: one saved time per title, "60000" when none is saved. */
@RunWith(RobolectricTestRunner.class)
public class RecentPlaysDbTest {
    @Test
    public void savesUpdatesAndFallsBackForTitlesWithQuotes() {
        RecentPlaysDb db = new RecentPlaysDb(RuntimeEnvironment.getApplication());
        assertEquals("60000", db.getSavedTime("Ocean's Eleven"));
        db.addRecent("Ocean's Eleven", "120000");
        assertEquals("120000", db.getSavedTime("Ocean's Eleven"));
        db.updateTime("Ocean's Eleven", "180000");
        assertEquals("180000", db.getSavedTime("Ocean's Eleven"));
        // One name after addRecent plus updateTime: the update replaced the time instead of
        // inserting a row.
        assertEquals(1, db.getRecentNames().size());
        db.deleteRecent("Ocean's Eleven");
        assertEquals("60000", db.getSavedTime("Ocean's Eleven"));
    }
}
