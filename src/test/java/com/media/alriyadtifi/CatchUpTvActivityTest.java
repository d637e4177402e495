/*
 * End-to-end Robolectric tests of catch-up against local servers that StandIns starts before each
 * test and stops after it. The app configuration points at the panel. The media player shadow
 * records every data source it is asked about and reports a fixed duration. The first test goes
 * from the home tile through CatchUpTvActivity's category and channel lists and
 * EpgListingsActivity's day and programme lists into IjkVideoPlayerActivity, then checks the
 * timeshift URL and the player controls. The second test checks that a channel without an archive,
 * and also an unreachable server, leave no days and no programmes.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.EpgProgram;
import app.ui.AppCache;
import app.ui.AppConfig;
import start.StartApp;
import stubs.server.StandIns;

/** Catch-up from the home tile: archive categories and channels, the archive days, the timeshift stream. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpTvActivityTest {
    private StandIns stands;
    /**
     * Every data source the player shadow was asked about, in order; the last entry is the stream
     * opened most recently.
     */
    private final List<DataSource> asked = new ArrayList<>();

    @Before
    public void behindActivation() throws Exception {
        stands = StandIns.start();
        StartApp.pointAppConfig(stands);
        AppConfig.domainListUrl = ""; // the activation lookup stays out of the test
        // API calls and stream URLs both go to the panel, so the expected timeshift URL begins
        // with its address.
        AppConfig.serverUrl = AppConfig.baseUrl = stands.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        // Each source reports a duration of 5,400,000 ms (90 minutes) and no preparation delay, so
        // playback can start and seek at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(5400000, 0);
        });
    }

    @After
    public void stop() {
        stands.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms, so it waits about 10
     * s plus the work done. It returns the first value that is neither null nor Boolean.FALSE,
     * which lets boolean checks and object lookups share the helper.
     */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The home tile's intent after the refresh tile cleared what an earlier test loaded. */
    static Intent fromHomeTile(boolean catchUp) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.refreshLayout.performClick();
        (catchUp ? home.catchUpLayout : home.radioLayout).performClick();
        // The tile may start its activity only after asynchronous loading, so the test polls for
        // the started intent.
        return await(() -> shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void archivedChannelPlaysAPastProgrammeFromItsTimeshiftUrl() throws Exception {
        Intent intent = fromHomeTile(true);
        CatchUpTvActivity catchUp = Robolectric.buildActivity(CatchUpTvActivity.class, intent).setup().get();
        // only News has archived channels; Sports (no archive) is not offered
        assertEquals(2, catchUp.cat_list.getAdapter().getCount());
        catchUp.cat_list.performItemClick(null, 1, 1);
        assertEquals(2, catchUp.channels.size());
        assertEquals("World Report", catchUp.channels.get(1).name);
        catchUp.chan_list.performItemClick(null, 1, 1);

        intent = shadowOf(catchUp).getNextStartedActivity();
        assertEquals("102", intent.getStringExtra("chid"));
        assertEquals(48, intent.getIntExtra("duration", 0));
        EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
        // A day adapter is set only once the listings have loaded, so waiting for it also waits
        // for the request.
        await(() -> epg.dayList.getAdapter());
        assertEquals(View.GONE, epg.loadingLayout.getVisibility());
        // two days of archive reach back over two or three dates; only programmes with an archive are kept
        assertTrue(EpgProgram.arch.size() >= 2);
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Every kept programme has already ended, so no programme still on air or in the future is
        // offered for catch-up.
        for (EpgProgram p : AppCache.epgPrograms) {
            assertTrue(shown.parse(p.end).getTime() <= System.currentTimeMillis());
        }
        String firstDay = EpgProgram.arch.get(0);
        epg.dayList.performItemClick(null, 0, 0);
        assertTrue(epg.dayPrograms.size() > 0);
        EpgProgram programme = epg.dayPrograms.get(0);
        epg.programList.performItemClick(null, 0, 0);

        intent = shadowOf(epg).getNextStartedActivity();
        assertEquals(IjkVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // Example: a start of "2024-03-09 23:00:00" gives "2024-03-09:23-00", the date and the
        // hour and minute joined as the URL expects.
        String start = programme.start.substring(0, 10) + ":" + programme.start.substring(11, 16).replace(':', '-');
        assertEquals(stands.panel.url() + "/timeshift/demo/demo-pass/90/" + start + "/102.ts", url);
        assertEquals(firstDay, new SimpleDateFormat("dd MMMM yyyy").format(shown.parse(programme.start)));

        IjkVideoPlayerActivity player = Robolectric.buildActivity(IjkVideoPlayerActivity.class, intent).setup().get();
        // The last recorded source equals the URL, so the player opened exactly the timeshift
        // stream.
        assertEquals(DataSource.toDataSource(url), asked.get(asked.size() - 1));
        assertEquals(programme.title, player.vodNameText.getText().toString());
        // D-pad right seeks 10 s once the keys have been idle for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int before = player.playerView.getCurrentPosition();
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Idling for 1.2 s lets the pending seek run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The position must have moved on by at least 10,000 ms from where it was before the key.
        assertTrue(player.playerView.getCurrentPosition() >= before + 10000);
        // the player's buttons: pause, and the audio track choice
        player.findViewById(R.id.play_pause_img).performClick();
        assertFalse(player.playerView.isPlaying());
        player.findViewById(R.id.language_option).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelWithoutArchiveOrFailedRequestShowsNoDays() throws Exception {
        // A free local port is bound and closed again, so connections to it fail; the second pass
        // uses it as an unreachable panel.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Stadium One (listed under ALL) has no archive; then the panel can't be reached
        for (String server : new String[]{stands.panel.url(), "http://127.0.0.1:" + closed.getLocalPort()}) {
            AppConfig.serverUrl = server;
            // Channel 103 with an archive duration of 0 and no logo, which are the extras the EPG
            // screen reads.
            Intent intent = new Intent().putExtra("chid", "103").putExtra("logo", "").putExtra("duration", 0);
            EpgListingsActivity epg = Robolectric.buildActivity(EpgListingsActivity.class, intent).setup().get();
            // The loading layout is hidden on both the success path and the failure path, so it
            // marks the end of either.
            await(() -> epg.loadingLayout.getVisibility() == View.GONE);
            // arch is static, so after this screen's own load it must hold no day, both with the
            // reachable panel and with the closed port.
            assertEquals(0, EpgProgram.arch.size());
            assertEquals(0, epg.dayPrograms.size());
        }
    }
}
