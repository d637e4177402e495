/*
 * Starts all the stand-in servers of this package (Xtream-Codes panel, maker's panel, TMDB's API,
 * Stalker portal, image host) from one load of panel.json, each on a free 127.0.0.1 port.
 */
package stubs.server;

import org.json.JSONObject;

public final class StandIns {
    public final XtreamPanel panel;
    public final MakerPanel maker;
    public final TmdbApi tmdb;
    public final StalkerPortal portal;
    public final ImageHost images;

    private StandIns(JSONObject data) {
        panel = new XtreamPanel(data);
        maker = new MakerPanel(data);
        tmdb = new TmdbApi(data);
        portal = new StalkerPortal(data);
        images = new ImageHost(data);
    }

    public static StandIns start() throws Exception {
        StandIns all = new StandIns(StandIn.loadData());
        all.panel.start(0);
        all.maker.start(0);
        all.tmdb.start(0);
        all.portal.start(0);
        all.images.start(0);
        return all;
    }

    public void stop() {
        panel.stop();
        maker.stop();
        tmdb.stop();
        portal.stop();
        images.stop();
    }
}
