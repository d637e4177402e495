/*
 * Stand-in for a Stalker (Ministra) middleware portal, which can't be had here. It answers the
 * portal.php (also server/load.php) calls of app.ui.StalkerApi from the "stalker" part of panel.json:
 *  - type=stb&action=handshake: a new token;
 *  - type=stb&action=get_profile: with that token (Authorization: Bearer) and a MAC (cookie mac=) listed
 *    in macs, status 0; another MAC gets status 2 and a block_msg, as a portal does for an unknown box;
 *  - type=vod&action=get_categories, type=vod&action=get_ordered_list (category, p; pages of
 *    max_page_items, newest added first), type=vod&action=create_link (cmd, series: a play link
 *    "ffmpeg <portal>/media/<id>.mp4?play_token=..." for that item or episode);
 *  - type=stb&action=log (real_action play / stop): kept in log, answered with 1.
 * Calls without a handshake token get "Authorization failed." as the portal sends it. The /media/
 * links answer a short MPEG-TS for a play_token the portal gave out.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StalkerPortal extends StandIn {
    private final JSONObject stalker;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> playTokens = new HashSet<>();

    /** The play and stop reports received (real_action, param, content_id, mac). */
    public final JSONArray log = new JSONArray();

    public StalkerPortal(JSONObject data) {
        super("portal", data);
        this.stalker = data.optJSONObject("stalker");
    }

    private static String mac(Request r) throws Exception {
        for (String cookie : r.header("Cookie").split(";")) {
            String c = cookie.trim();
            if (c.startsWith("mac=")) {
                return URLDecoder.decode(c.substring(4), "UTF-8").toUpperCase();
            }
        }
        return "";
    }

    private boolean allowed(String mac) {
        JSONArray macs = stalker.optJSONArray("macs");
        for (int i = 0; i < macs.length(); i++) {
            if (macs.optString(i).equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected synchronized void answer(Request r) throws Exception {
        if (r.path.startsWith("/media/")) {
            media(r);
            return;
        }
        if (!r.path.equals("/portal.php") && !r.path.endsWith("/server/load.php")) {
            r.text(404, "text/plain", "Not found");
            return;
        }
        String type = r.param("type");
        String action = r.param("action");
        if (type.equals("stb") && action.equals("handshake")) {
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            tokens.put(token, mac(r));
            r.json(200, new JSONObject().put("js", new JSONObject().put("token", token)));
            return;
        }
        String auth = r.header("Authorization");
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (!tokens.containsKey(token)) {
            r.text(200, "text/html", "Authorization failed.");
            return;
        }
        String mac = mac(r);
        if (type.equals("stb") && action.equals("get_profile")) {
            JSONObject js = new JSONObject().put("mac", mac).put("stb_type", r.param("stb_type"));
            if (allowed(mac)) {
                js.put("id", String.valueOf(Math.abs(mac.hashCode()) % 100000)).put("status", 0).put("name", mac);
            } else {
                js.put("status", 2).put("block_msg", "Your STB is blocked. Call the provider.");
            }
            r.json(200, new JSONObject().put("js", js));
            return;
        }
        if (!allowed(mac)) {
            r.text(200, "text/html", "Authorization failed.");
            return;
        }
        Object js;
        if (type.equals("vod") && action.equals("get_categories")) {
            js = categories();
        } else if (type.equals("vod") && action.equals("get_ordered_list")) {
            js = orderedList(r.param("category"), r.param("p"));
        } else if (type.equals("vod") && action.equals("create_link")) {
            js = createLink(r.param("cmd"), r.param("series"));
        } else if (type.equals("stb") && action.equals("log")) {
            log.put(new JSONObject().put("real_action", r.param("real_action")).put("param", r.param("param"))
                    .put("content_id", r.param("content_id")).put("mac", mac));
            js = 1;
        } else {
            js = false;
        }
        r.json(200, new JSONObject().put("js", js));
    }

    private JSONArray categories() throws Exception {
        JSONArray out = new JSONArray().put(new JSONObject().put("id", "*").put("title", "All").put("alias", "*").put("censored", 0));
        JSONArray list = stalker.optJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            out.put(list.optJSONObject(i));
        }
        return out;
    }

    private JSONObject orderedList(String category, String page) throws Exception {
        JSONArray vod = stalker.optJSONArray("vod");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < vod.length(); i++) {
            JSONObject v = vod.optJSONObject(i);
            if (category.isEmpty() || category.equals("*") || v.optString("category_id").equals(category)) {
                items.add(v);
            }
        }
        Collections.sort(items, (a, b) -> b.optString("added").compareTo(a.optString("added")));
        int perPage = stalker.optInt("max_page_items", 14);
        int p = page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        JSONArray data = new JSONArray();
        for (int i = (p - 1) * perPage; i < Math.min(items.size(), p * perPage); i++) {
            data.put(items.get(i));
        }
        return new JSONObject()
                .put("total_items", items.size())
                .put("max_page_items", perPage)
                .put("selected_item", 0)
                .put("cur_page", p)
                .put("data", data);
    }

    private Object createLink(String cmd, String series) throws Exception {
        int space = cmd.indexOf(' ');
        String wanted = space > 0 ? cmd.substring(space + 1) : cmd;
        JSONArray vod = stalker.optJSONArray("vod");
        for (int i = 0; i < vod.length(); i++) {
            JSONObject v = vod.optJSONObject(i);
            if (!v.optString("cmd").equals(wanted)) {
                continue;
            }
            boolean episode = !series.isEmpty() && !series.equals("0");
            JSONArray episodes = v.optJSONArray("series");
            if (episode && (episodes == null || !episodes.toString().matches(".*[\\[,]" + series + "[,\\]].*"))) {
                break;
            }
            String playToken = UUID.randomUUID().toString().replace("-", "");
            playTokens.add(playToken);
            String link = url() + "/media/" + v.optString("id") + ".mp4?play_token=" + playToken + (episode ? "&series=" + series : "");
            return new JSONObject().put("id", v.optString("id")).put("cmd", "ffmpeg " + link).put("storage_id", "")
                    .put("load", 0).put("error", "");
        }
        return new JSONObject().put("id", "").put("cmd", "").put("error", "nothing_to_play");
    }

    private void media(Request r) throws Exception {
        if (!playTokens.contains(r.param("play_token"))) {
            r.text(403, "text/plain", "Forbidden");
            return;
        }
        byte[] ts = new byte[188 * 16];
        for (int i = 0; i < 16; i++) {
            ts[i * 188] = 0x47;
            ts[i * 188 + 1] = 0x1F;
            ts[i * 188 + 2] = (byte) 0xFF;
            ts[i * 188 + 3] = 0x10;
        }
        r.bytes(200, "video/mp2t", ts);
    }
}
