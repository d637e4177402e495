/*
 * Stand-in for the IPTV provider's Xtream-Codes panel, which can't be had here. It answers from the
 * "panel" part of panel.json:
 *  - player_api.php (GET or POST form): username and password are checked against "users" (a wrong
 *    pair gets {"user_info":{"auth":0}}, no action gets the user_info/server_info login reply), and the
 *    actions get_live_categories, get_live_streams, get_vod_categories, get_vod_streams, get_vod_info,
 *    get_series_categories, get_series, get_series_info, get_short_epg, get_simple_data_table, filtered
 *    by category_id, vod_id, series_id, stream_id (and limit);
 *  - the EPG: each channel's programmes (epg) repeat in slots of slot_minutes around the present time,
 *    in the panel's timezone, titles and descriptions base64 as the panel sends them; channels with
 *    tv_archive have their past programmes of tv_archive_duration days marked has_archive;
 *  - the stream paths /live/u/p/id.ext, /movie/u/p/id.ext, /series/u/p/id.ext, /u/p/id (radio, live),
 *    /timeshift/u/p/minutes/yyyy-MM-dd:HH-mm/id.ts: the user, the item and (timeshift) the archive are
 *    checked, and a short MPEG-TS of null packets is the stream;
 *  - get.php (type m3u or m3u_plus, output ts or m3u8): the M3U playlist of the same live, radio,
 *    movie and episode items, and xmltv.php: the same EPG as XMLTV.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

public final class XtreamPanel extends StandIn {
    private final JSONObject panel;

    public XtreamPanel(JSONObject data) {
        super("panel", data);
        this.panel = data.optJSONObject("panel");
    }

    @Override
    protected void answer(Request r) throws Exception {
        String[] parts = r.path.substring(1).split("/");
        if (r.path.equals("/player_api.php")) {
            playerApi(r);
        } else if (r.path.equals("/get.php")) {
            playlist(r);
        } else if (r.path.equals("/xmltv.php")) {
            xmltv(r);
        } else if (parts.length == 4 && (parts[0].equals("live") || parts[0].equals("movie") || parts[0].equals("series"))) {
            stream(r, parts[0], parts[1], parts[2], parts[3]);
        } else if (parts.length == 6 && parts[0].equals("timeshift")) {
            timeshift(r, parts);
        } else if (parts.length == 3) {
            stream(r, "live", parts[0], parts[1], parts[2]);
        } else {
            r.text(404, "text/plain", "Not found");
        }
    }

    JSONObject user(String username, String password) {
        JSONArray users = panel.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u.optString("username").equals(username) && u.optString("password").equals(password)) {
                return u;
            }
        }
        return null;
    }

    /** The user of the request if its password matches and its account is active. */
    private JSONObject activeUser(Request r) {
        JSONObject u = user(r.param("username"), r.param("password"));
        if (u == null || !u.optString("status").equals("Active")
                || Long.parseLong(u.optString("exp_date", "0")) * 1000L < System.currentTimeMillis()) {
            return null;
        }
        return u;
    }

    private void playerApi(Request r) throws Exception {
        JSONObject u = user(r.param("username"), r.param("password"));
        if (u == null) {
            r.json(200, new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        String action = r.param("action");
        if (action.isEmpty()) {
            r.json(200, login(u));
            return;
        }
        if (activeUser(r) == null) {
            r.json(200, new JSONArray());
            return;
        }
        switch (action) {
            case "get_live_categories":
                r.json(200, categories("live_categories"));
                break;
            case "get_vod_categories":
                r.json(200, categories("vod_categories"));
                break;
            case "get_series_categories":
                r.json(200, categories("series_categories"));
                break;
            case "get_live_streams":
                r.json(200, liveStreams(r.param("category_id")));
                break;
            case "get_vod_streams":
                r.json(200, vodStreams(r.param("category_id")));
                break;
            case "get_series":
                r.json(200, seriesList(r.param("category_id")));
                break;
            case "get_vod_info":
                r.json(200, vodInfo(r.param("vod_id")));
                break;
            case "get_series_info":
                r.json(200, seriesInfo(r.param("series_id")));
                break;
            case "get_short_epg":
                r.json(200, new JSONObject().put("epg_listings", epg(r.param("stream_id"), true, r.param("limit"))));
                break;
            case "get_simple_data_table":
                r.json(200, new JSONObject().put("epg_listings", epg(r.param("stream_id"), false, "")));
                break;
            default:
                r.json(200, new JSONArray());
        }
    }

    private JSONObject login(JSONObject u) throws Exception {
        boolean active = u.optString("status").equals("Active")
                && Long.parseLong(u.optString("exp_date", "0")) * 1000L >= System.currentTimeMillis();
        // active_cons is always "0" in this stub and max_connections is only echoed, never
        // enforced, whereas the real panel reports the open connections and refuses streams beyond
        // that limit.
        JSONObject info = new JSONObject()
                .put("username", u.optString("username"))
                .put("password", u.optString("password"))
                .put("message", "")
                .put("auth", 1)
                .put("status", active ? "Active" : u.optString("status"))
                .put("exp_date", u.optString("exp_date"))
                .put("is_trial", u.optString("is_trial", "0"))
                .put("active_cons", "0")
                .put("created_at", u.optString("created_at"))
                .put("max_connections", u.optString("max_connections", "1"))
                .put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
        JSONObject server = new JSONObject()
                .put("url", "127.0.0.1")
                .put("port", String.valueOf(port()))
                .put("https_port", "")
                .put("server_protocol", "http")
                .put("rtmp_port", "")
                .put("timezone", timezone().getID())
                .put("timestamp_now", System.currentTimeMillis() / 1000L)
                .put("time_now", format(new Date()));
        return new JSONObject().put("user_info", info).put("server_info", server);
    }

    private JSONArray categories(String key) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = panel.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            out.put(new JSONObject()
                    .put("category_id", c.optString("category_id"))
                    .put("category_name", c.optString("category_name"))
                    .put("parent_id", 0));
        }
        return out;
    }

    private static boolean inCategory(JSONObject item, String categoryId) {
        return categoryId.isEmpty() || item.optString("category_id").equals(categoryId);
    }

    private JSONArray liveStreams(String categoryId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = panel.optJSONArray("live_streams");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            if (!inCategory(s, categoryId)) {
                continue;
            }
            out.put(new JSONObject()
                    .put("num", s.optInt("num"))
                    .put("name", s.optString("name"))
                    .put("stream_type", s.optString("stream_type", "live"))
                    .put("stream_id", s.optInt("stream_id"))
                    .put("stream_icon", s.optString("stream_icon"))
                    .put("epg_channel_id", s.optString("epg_channel_id"))
                    .put("added", s.optString("added"))
                    .put("category_id", s.optString("category_id"))
                    .put("custom_sid", "")
                    .put("tv_archive", s.optInt("tv_archive"))
                    .put("direct_source", "")
                    .put("tv_archive_duration", s.optInt("tv_archive_duration")));
        }
        return out;
    }

    private JSONArray vodStreams(String categoryId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = panel.optJSONArray("vod_streams");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            if (!inCategory(m, categoryId)) {
                continue;
            }
            out.put(new JSONObject()
                    .put("num", m.optInt("num"))
                    .put("name", m.optString("name"))
                    .put("stream_type", "movie")
                    .put("stream_id", m.optInt("stream_id"))
                    .put("stream_icon", m.optString("stream_icon"))
                    .put("rating", m.optString("rating"))
                    .put("rating_5based", Math.round(m.optDouble("rating", 0) * 5) / 10.0)
                    .put("added", m.optString("added"))
                    .put("category_id", m.optString("category_id"))
                    .put("container_extension", m.optString("container_extension"))
                    .put("custom_sid", "")
                    .put("direct_source", ""));
        }
        return out;
    }

    private JSONObject find(String key, String idKey, String id) {
        JSONArray list = panel.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item.optString(idKey).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static String duration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private Object vodInfo(String vodId) throws Exception {
        JSONObject m = find("vod_streams", "stream_id", vodId);
        if (m == null) {
            return new JSONArray();
        }
        JSONObject src = m.optJSONObject("info");
        JSONObject info = new JSONObject(src.toString());
        info.remove("duration_secs");
        info.put("name", m.optString("name"))
                .put("movie_image", m.optString("stream_icon"))
                .put("rating", m.optString("rating"))
                .put("duration_secs", src.optInt("duration_secs"))
                .put("duration", duration(src.optInt("duration_secs")));
        JSONObject movieData = new JSONObject()
                .put("stream_id", m.optInt("stream_id"))
                .put("name", m.optString("name"))
                .put("added", m.optString("added"))
                .put("category_id", m.optString("category_id"))
                .put("container_extension", m.optString("container_extension"))
                .put("custom_sid", "")
                .put("direct_source", "");
        return new JSONObject().put("info", info).put("movie_data", movieData);
    }

    private JSONObject seriesFields(JSONObject s) throws Exception {
        return new JSONObject()
                .put("num", s.optInt("num"))
                .put("name", s.optString("name"))
                .put("series_id", s.optInt("series_id"))
                .put("cover", s.optString("cover"))
                .put("plot", s.optString("plot"))
                .put("cast", s.optString("cast"))
                .put("director", s.optString("director"))
                .put("genre", s.optString("genre"))
                .put("releaseDate", s.optString("releaseDate"))
                .put("last_modified", s.optString("last_modified"))
                .put("rating", s.optString("rating"))
                .put("rating_5based", Math.round(s.optDouble("rating", 0) * 5) / 10.0)
                .put("backdrop_path", s.optJSONArray("backdrop_path"))
                .put("youtube_trailer", s.optString("youtube_trailer"))
                .put("episode_run_time", s.optString("episode_run_time"))
                .put("category_id", s.optString("category_id"))
                .put("tmdb", s.optString("tmdb"));
    }

    private JSONArray seriesList(String categoryId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = panel.optJSONArray("series");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            if (inCategory(s, categoryId)) {
                out.put(seriesFields(s));
            }
        }
        return out;
    }

    private Object seriesInfo(String seriesId) throws Exception {
        JSONObject s = find("series", "series_id", seriesId);
        if (s == null) {
            return new JSONArray();
        }
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray list = s.optJSONArray("seasons");
        for (int i = 0; i < list.length(); i++) {
            JSONObject season = list.optJSONObject(i);
            int number = season.optInt("season_number");
            JSONArray eps = season.optJSONArray("episodes");
            seasons.put(new JSONObject()
                    .put("air_date", season.optString("air_date"))
                    .put("episode_count", eps.length())
                    .put("id", s.optInt("series_id") * 100 + number)
                    .put("name", season.optString("name"))
                    .put("overview", "")
                    .put("season_number", number)
                    .put("cover", s.optString("cover"))
                    .put("cover_big", s.optString("cover")));
            JSONArray out = new JSONArray();
            for (int j = 0; j < eps.length(); j++) {
                JSONObject e = eps.optJSONObject(j);
                out.put(new JSONObject()
                        .put("id", String.valueOf(e.optInt("id")))
                        .put("episode_num", e.optInt("episode_num"))
                        .put("title", e.optString("title"))
                        .put("container_extension", e.optString("container_extension"))
                        .put("info", new JSONObject()
                                .put("movie_image", s.optString("cover"))
                                .put("plot", e.optString("plot"))
                                .put("releasedate", e.optString("releasedate"))
                                .put("rating", s.optString("rating"))
                                .put("name", e.optString("title"))
                                .put("duration_secs", e.optInt("duration_secs"))
                                .put("duration", duration(e.optInt("duration_secs"))))
                        .put("custom_sid", "")
                        .put("added", s.optString("last_modified"))
                        .put("season", number)
                        .put("direct_source", ""));
            }
            episodes.put(String.valueOf(number), out);
        }
        JSONObject info = seriesFields(s);
        info.remove("num");
        info.remove("series_id");
        return new JSONObject().put("seasons", seasons).put("info", info).put("episodes", episodes);
    }

    TimeZone timezone() {
        return TimeZone.getTimeZone(panel.optString("timezone", "UTC"));
    }

    String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(timezone());
        return f.format(date);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The programmes of a channel: short = from the one on now, limit entries (4 by default); else
     * from the start of the archive (or of today) to a day ahead, with has_archive and now_playing.
     */
    JSONArray epg(String streamId, boolean shortEpg, String limit) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject channel = find("live_streams", "stream_id", streamId);
        JSONObject guide = panel.optJSONObject("epg").optJSONObject(streamId);
        if (channel == null || guide == null) {
            return out;
        }
        JSONArray programmes = guide.optJSONArray("programmes");
        long slot = guide.optInt("slot_minutes", 60) * 60000L;
        long now = System.currentTimeMillis();
        int archiveDays = channel.optInt("tv_archive") == 1 ? channel.optInt("tv_archive_duration") : 0;
        long first;
        long last = now + 24 * 3600000L;
        int max = Integer.MAX_VALUE;
        if (shortEpg) {
            first = now / slot;
            max = limit.isEmpty() ? 4 : Integer.parseInt(limit);
        } else {
            first = (now - Math.max(archiveDays, 1) * 24 * 3600000L) / slot;
        }
        for (long k = first; k * slot < last && out.length() < max; k++) {
            JSONObject p = programmes.optJSONObject((int) (k % programmes.length()));
            long start = k * slot;
            long end = start + slot;
            boolean archived = end <= now && start >= now - archiveDays * 24 * 3600000L;
            JSONObject e = new JSONObject()
                    .put("id", streamId + k)
                    .put("epg_id", streamId)
                    .put("title", base64(p.optString("title")))
                    .put("lang", "en")
                    .put("start", format(new Date(start)))
                    .put("end", format(new Date(end)))
                    .put("description", base64(p.optString("description")))
                    .put("channel_id", channel.optString("epg_channel_id"))
                    .put("start_timestamp", String.valueOf(start / 1000L))
                    .put("stop_timestamp", String.valueOf(end / 1000L));
            if (!shortEpg) {
                e.put("now_playing", start <= now && now < end ? 1 : 0);
                e.put("has_archive", archived ? 1 : 0);
            }
            out.put(e);
        }
        return out;
    }

    private static final byte[] TS = tsPackets(64);

    /** n MPEG-TS null packets: a valid, empty transport stream. */
    private static byte[] tsPackets(int n) {
        byte[] out = new byte[188 * n];
        for (int i = 0; i < n; i++) {
            out[i * 188] = 0x47;
            out[i * 188 + 1] = 0x1F;
            out[i * 188 + 2] = (byte) 0xFF;
            out[i * 188 + 3] = 0x10;
            for (int j = 4; j < 188; j++) {
                out[i * 188 + j] = (byte) 0xFF;
            }
        }
        return out;
    }

    private void stream(Request r, String kind, String username, String password, String file) throws Exception {
        JSONObject u = user(username, password);
        if (u == null || !u.optString("status").equals("Active")) {
            r.text(401, "text/plain", "Unauthorized");
            return;
        }
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "ts" : file.substring(dot + 1);
        boolean found;
        if (kind.equals("live")) {
            found = find("live_streams", "stream_id", id) != null;
        } else if (kind.equals("movie")) {
            JSONObject m = find("vod_streams", "stream_id", id);
            found = m != null && m.optString("container_extension").equals(ext);
        } else {
            found = episode(id, ext) != null;
        }
        if (!found) {
            r.text(404, "text/plain", "Not found");
            return;
        }
        if (ext.equals("m3u8")) {
            r.text(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                    + "#EXT-X-MEDIA-SEQUENCE:" + (System.currentTimeMillis() / 10000L) + "\n#EXTINF:10.0,\n"
                    + url() + "/live/" + username + "/" + password + "/" + id + ".ts\n");
            return;
        }
        r.bytes(200, ext.equals("mp4") ? "video/mp4" : ext.equals("mkv") ? "video/x-matroska" : "video/mp2t", TS);
    }

    private JSONObject episode(String id, String ext) {
        JSONArray list = panel.optJSONArray("series");
        for (int i = 0; i < list.length(); i++) {
            JSONArray seasons = list.optJSONObject(i).optJSONArray("seasons");
            for (int j = 0; j < seasons.length(); j++) {
                JSONArray eps = seasons.optJSONObject(j).optJSONArray("episodes");
                for (int k = 0; k < eps.length(); k++) {
                    JSONObject e = eps.optJSONObject(k);
                    if (String.valueOf(e.optInt("id")).equals(id) && e.optString("container_extension").equals(ext)) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /** /timeshift/u/p/minutes/yyyy-MM-dd:HH-mm/id.ts */
    private void timeshift(Request r, String[] parts) throws Exception {
        JSONObject u = user(parts[1], parts[2]);
        if (u == null || !u.optString("status").equals("Active")) {
            r.text(401, "text/plain", "Unauthorized");
            return;
        }
        String id = parts[5].replace(".ts", "").replace(".m3u8", "");
        JSONObject channel = find("live_streams", "stream_id", id);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
        f.setTimeZone(timezone());
        f.setLenient(false);
        Date start;
        int minutes;
        try {
            start = f.parse(parts[4]);
            minutes = Integer.parseInt(parts[3]);
        } catch (Exception e) {
            r.text(400, "text/plain", "Bad request");
            return;
        }
        long now = System.currentTimeMillis();
        // a day of slack either side: the app sends the start in the device's zone
        if (channel == null || channel.optInt("tv_archive") != 1 || minutes <= 0
                || start.getTime() > now + 24 * 3600000L
                || start.getTime() < now - (channel.optInt("tv_archive_duration") + 1) * 24 * 3600000L) {
            r.text(404, "text/plain", "Not found");
            return;
        }
        r.bytes(200, "video/mp2t", TS);
    }

    /** get.php: the M3U playlist of everything the user may watch. */
    private void playlist(Request r) throws Exception {
        JSONObject u = activeUser(r);
        if (u == null) {
            r.text(401, "text/plain", "");
            return;
        }
        String type = r.param("type").isEmpty() ? "m3u" : r.param("type");
        String output = r.param("output").isEmpty() ? "ts" : r.param("output");
        if (!type.equals("m3u") && !type.equals("m3u_plus")) {
            r.text(400, "text/plain", "");
            return;
        }
        boolean plus = type.equals("m3u_plus");
        String cred = r.param("username") + "/" + r.param("password") + "/";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        JSONArray live = panel.optJSONArray("live_streams");
        for (int i = 0; i < live.length(); i++) {
            JSONObject s = live.optJSONObject(i);
            entry(m3u, plus, s.optString("epg_channel_id"), s.optString("name"), s.optString("stream_icon"),
                    categoryName("live_categories", s.optString("category_id")),
                    url() + "/live/" + cred + s.optInt("stream_id") + "." + output);
        }
        JSONArray vod = panel.optJSONArray("vod_streams");
        for (int i = 0; i < vod.length(); i++) {
            JSONObject m = vod.optJSONObject(i);
            entry(m3u, plus, "", m.optString("name"), m.optString("stream_icon"),
                    categoryName("vod_categories", m.optString("category_id")),
                    url() + "/movie/" + cred + m.optInt("stream_id") + "." + m.optString("container_extension"));
        }
        JSONArray series = panel.optJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.optJSONObject(i);
            JSONArray seasons = s.optJSONArray("seasons");
            for (int j = 0; j < seasons.length(); j++) {
                JSONArray eps = seasons.optJSONObject(j).optJSONArray("episodes");
                for (int k = 0; k < eps.length(); k++) {
                    JSONObject e = eps.optJSONObject(k);
                    entry(m3u, plus, "", e.optString("title"), s.optString("cover"),
                            categoryName("series_categories", s.optString("category_id")),
                            url() + "/series/" + cred + e.optInt("id") + "." + e.optString("container_extension"));
                }
            }
        }
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"tv_channels_" + r.param("username") + ".m3u\"");
        r.text(200, "audio/x-mpegurl", m3u.toString());
    }

    private static void entry(StringBuilder m3u, boolean plus, String tvgId, String name, String logo, String group, String url) {
        m3u.append("#EXTINF:-1");
        if (plus) {
            m3u.append(" tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name)
                    .append("\" tvg-logo=\"").append(logo).append("\" group-title=\"").append(group).append("\"");
        }
        m3u.append(",").append(name).append("\n").append(url).append("\n");
    }

    private String categoryName(String key, String id) {
        JSONObject c = find(key, "category_id", id);
        return c == null ? "" : c.optString("category_name");
    }

    /** xmltv.php: the guide of every channel as XMLTV. */
    private void xmltv(Request r) throws Exception {
        if (activeUser(r) == null) {
            r.text(401, "text/plain", "");
            return;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        f.setTimeZone(timezone());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<tv generator-info-name=\"Xtream Codes\">\n");
        JSONArray live = panel.optJSONArray("live_streams");
        StringBuilder programmes = new StringBuilder();
        for (int i = 0; i < live.length(); i++) {
            JSONObject s = live.optJSONObject(i);
            if (s.optString("epg_channel_id").isEmpty()) {
                continue;
            }
            xml.append("<channel id=\"").append(xmlText(s.optString("epg_channel_id"))).append("\"><display-name>")
                    .append(xmlText(s.optString("name"))).append("</display-name><icon src=\"")
                    .append(xmlText(s.optString("stream_icon"))).append("\" /></channel>\n");
            JSONArray list = epg(String.valueOf(s.optInt("stream_id")), false, "");
            for (int j = 0; j < list.length(); j++) {
                JSONObject p = list.optJSONObject(j);
                programmes.append("<programme start=\"")
                        .append(f.format(new Date(Long.parseLong(p.optString("start_timestamp")) * 1000L)))
                        .append("\" stop=\"").append(f.format(new Date(Long.parseLong(p.optString("stop_timestamp")) * 1000L)))
                        .append("\" channel=\"").append(xmlText(s.optString("epg_channel_id"))).append("\"><title>")
                        .append(xmlText(new String(Base64.getDecoder().decode(p.optString("title")), StandardCharsets.UTF_8)))
                        .append("</title><desc>")
                        .append(xmlText(new String(Base64.getDecoder().decode(p.optString("description")), StandardCharsets.UTF_8)))
                        .append("</desc></programme>\n");
            }
        }
        r.text(200, "application/xml; charset=utf-8", xml.append(programmes).append("</tv>\n").toString());
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
