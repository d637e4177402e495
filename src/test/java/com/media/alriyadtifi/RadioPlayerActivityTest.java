package com.media.alriyadtifi;

import static com.media.alriyadtifi.CatchUpTvActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppConfig;
import start.StartApp;
import stubs.server.StandIns;

/** Radio from the home tile: the radio streams fill the grid, one player per chosen station. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerActivityTest {
    private StandIns stands;
    /**
     * Data sources in the order players asked for them; the newest request is the last element.
     */
    private final List<DataSource> asked = new ArrayList<>();
    /**
     * Shadows of every MediaPlayer created during the test, oldest first, so size minus 2 is the
     * previous station's player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void behindActivation() throws Exception {
        stands = StandIns.start();
        StartApp.pointAppConfig(stands);
        AppConfig.domainListUrl = ""; // the activation lookup stays out of the test
        AppConfig.serverUrl = AppConfig.baseUrl = stands.panel.url();
        AppConfig.username = "demo";
        AppConfig.password = "demo-pass";
        // Each source gets media info with a duration of -1 and no preparation delay, so preparing
        // needs no extra looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            return new ShadowMediaPlayer.MediaInfo(-1, 0);
        });
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
    }

    @After
    public void stop() {
        stands.stop();
    }

    @Test
    public void chosenStationPlaysWithOnePlayerReleasedOnPause() throws Exception {
        Intent intent = CatchUpTvActivityTest.fromHomeTile(false);
        ActivityController<RadioPlayerActivity> controller = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup();
        RadioPlayerActivity radio = controller.get();
        // only the two radio_streams of get_live_streams are listed
        await(() -> radio.channelList.getAdapter());
        assertEquals(2, radio.channelList.getAdapter().getCount());

        // A null view is passed because only the position is used; position 1 is the second
        // station, stream 202.
        radio.channelList.performItemClick(null, 1, 1);
        assertEquals("Radio Coast FM", radio.currentChannelView.getText().toString());
        // A live station's source is the panel URL, username, password and stream id, with no
        // extension.
        assertEquals(DataSource.toDataSource(stands.panel.url() + "/demo/demo-pass/202"), asked.get(asked.size() - 1));
        radio.channelList.performItemClick(null, 0, 0);
        assertEquals(DataSource.toDataSource(stands.panel.url() + "/demo/demo-pass/201"), asked.get(asked.size() - 1));
        // the first station's player was released before the second one was made
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());

        // Pausing must release playback: the field is cleared and the newest player is in END.
        controller.pause();
        assertNull(radio.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
    }
}
