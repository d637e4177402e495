/*
 * Two Robolectric tests on static model state. The first feeds category and stream JSON through
 * the get factories and checks the archive lists they fill as a side effect. The second fixes both
 * the device and the server time zone and checks how programme times are moved and how archive
 * days are collected. Each test clears the static lists first, because get adds to them and the
 * lists outlive a single test.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import com.media.alriyadtifi.DateStringComparator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import app.ui.AppConfig;
import app.ui.AppData;

/** The rules catch-up rests on: which channels and categories have an archive; programme days. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest {

    @Test
    public void channelsWithAnArchiveFlagOtherThanZeroMakeTheArchiveCategories() throws Exception {
        AppData.liveStreams.clear();
        AppData.archivedStreams.clear();
        // Cuts archiveCategoryIds down to its first slot; the assertion below expects that slot to
        // hold "*".
        AppData.archiveCategoryIds.setSize(1);
        StreamCategory.get(new JSONObject("{\"category_id\":\"1\",\"category_name\":\"News\",\"parent_id\":0}"));
        StreamCategory.get(new JSONObject("{\"category_id\":\"2\",\"category_name\":\"Sports\",\"parent_id\":0}"));
        // Expected outcome for these four channels: A and C (flag 1) and D (no flag) count as
        // archived, B (flag 0) does not. Category 1 is listed once although two of its channels
        // have an archive.
        LiveStream.get(new JSONObject("{\"num\":1,\"name\":\"A\",\"stream_id\":1,\"category_id\":\"1\",\"tv_archive\":1,\"tv_archive_duration\":3}"));
        LiveStream.get(new JSONObject("{\"num\":2,\"name\":\"B\",\"stream_id\":2,\"category_id\":\"2\",\"tv_archive\":0}"));
        LiveStream.get(new JSONObject("{\"num\":3,\"name\":\"C\",\"stream_id\":3,\"category_id\":\"1\",\"tv_archive\":1}"));
        LiveStream.get(new JSONObject("{\"num\":4,\"name\":\"D\",\"stream_id\":4,\"category_id\":\"9\"}"));
        assertEquals(4, AppData.liveStreams.size());
        assertEquals(3, AppData.archivedStreams.size());
        // Category 9 has no category object, so its name falls back to its id.
        assertEquals(Arrays.asList("*", "1", "9"), AppData.archiveCategoryIds);
        assertEquals(Arrays.asList("ALL", "News", "9"), AppData.archiveCategoryNames());
    }

    @Test
    public void programmeTimesMoveToTheDeviceZoneAndArchivedOnesGroupByDay() throws Exception {
        // The default zone is saved so that finally can restore it for the tests that run after
        // this one.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            AppConfig.timeZone = "Europe/Luxembourg";
            EpgProgram.arch.clear();
            String entry = "{\"id\":\"1\",\"title\":\"TmV3cw==\",\"description\":\"\",\"has_archive\":%d,\"start\":\"%s\",\"end\":\"%s\"}";
            // Trace: 16:30 at UTC+1 is 15:30 UTC, which is 00:30 on the 10th at UTC+9. The evening
            // entry at 15:00 becomes 23:00 on the 9th, and the 14:00 entry becomes 22:00 on the
            // 9th.
            EpgProgram late = EpgProgram.get(new JSONObject(String.format(entry, 1, "2024-03-09 16:30:00", "2024-03-09 18:00:00")));
            EpgProgram evening = EpgProgram.get(new JSONObject(String.format(entry, 1, "2024-03-09 15:00:00", "2024-03-09 16:30:00")));
            EpgProgram.get(new JSONObject(String.format(entry, 1, "2024-03-09 14:00:00", "2024-03-09 15:00:00")));
            EpgProgram.get(new JSONObject(String.format(entry, 0, "2024-03-07 10:00:00", "2024-03-07 11:00:00")));
            // Luxembourg is UTC+1 in March, Tokyo UTC+9
            assertEquals("News", late.title);
            assertEquals("2024-03-10 00:30:00", late.start);
            assertEquals("2024-03-10 02:00:00", late.end);
            assertEquals("2024-03-09 23:00:00", evening.start);
            // One entry per day in the order first met. The second programme on the 9th adds
            // nothing, and the programme on the 7th has no archive, so its day is not added.
            assertEquals(Arrays.asList("10 March 2024", "09 March 2024"), EpgProgram.arch);
            // DateStringComparator orders the day strings oldest first.
            Collections.sort(EpgProgram.arch, new DateStringComparator());
            assertEquals(Arrays.asList("09 March 2024", "10 March 2024"), EpgProgram.arch);
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
