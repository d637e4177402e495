/*
 * Walks the phone movie path end to end against a fresh XtreamPanel. The home movies tile opens
 * MoviesMobileActivity, and a category then a poster lead to MoviesM3uDetailActivity carrying the
 * stream id. Play opens ExoMoviesMobilePlayerActivity. Each screen is built from the Intent the
 * previous one started, using MoviesTvPathTest's helpers to set up, click and capture.
 */
package com.media.alriyadtifi;

import static com.media.alriyadtifi.MoviesTvPathTest.behindActivation;
import static com.media.alriyadtifi.MoviesTvPathTest.clickItem;
import static com.media.alriyadtifi.MoviesTvPathTest.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIn;
import stubs.server.XtreamPanel;

/** Phone: home movies tile, category list, poster grid, get_vod_info details, Play, the Exo player's stream. */
@RunWith(RobolectricTestRunner.class)
public class MoviesPhonePathTest {
    private XtreamPanel panel;

    @Before
    public void setUp() throws Exception {
        panel = (XtreamPanel) new XtreamPanel(StandIn.loadData()).start(0);
        // Points the app at this panel with the credentials that show up in the final stream URL.
        behindActivation(panel);
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    @Test
    public void tileToCategoryToDetailsToExoPlayerStream() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.movieLayout.performClick();
        Intent list = nextStarted(home, MoviesMobileActivity.class);

        MoviesMobileActivity movies = Robolectric.buildActivity(MoviesMobileActivity.class, list).setup().get();
        // movieGrid holds three movies before any category is picked.
        assertEquals(3, movies.movieGrid.getCount());
        // Category position 3 lists Kitchen Rules first.
        clickItem(movies.categoryList, 3);
        assertEquals("Kitchen Rules", movies.movies.get(0).name);
        clickItem(movies.movieGrid, 0);
        Intent details = nextStarted(movies, MoviesM3uDetailActivity.class);
        assertEquals("303", details.getStringExtra("streamId"));

        MoviesM3uDetailActivity detail = Robolectric.buildActivity(MoviesM3uDetailActivity.class, details).setup().get();
        detail.watchmovie.performClick();
        Intent play = nextStarted(detail, ExoMoviesMobilePlayerActivity.class);

        ExoMoviesMobilePlayerActivity player = Robolectric.buildActivity(ExoMoviesMobilePlayerActivity.class, play).setup().get();
        // The URL is <panel>/movie/<user>/<password>/<id>.<ext>, here 303.mp4.
        assertEquals(panel.url() + "/movie/demo/demo-pass/303.mp4",
                player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
