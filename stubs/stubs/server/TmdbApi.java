/*
 * Stand-in for TMDB's API (api.themoviedb.org/3) and its image host (image.tmdb.org/t/p/), which
 * can't be had here. It answers from the "tmdb" part of panel.json, the calls the movie and series
 * screens make:
 *  - /3/movie/<id>, with append_to_response=credits,images,videos as asked;
 *  - /3/tv/<id> (with its seasons), /3/tv/<id>/season/<n>, /3/tv/<id>/season/<n>/episode/<e>;
 *  - /t/p/<size>/<file>: the placeholder image.
 * A request without api_key gets TMDB's 401 reply (status_code 7); an unknown id TMDB's 404 (34).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TmdbApi extends StandIn {
    private final JSONObject tmdb;

    public TmdbApi(JSONObject data) {
        super("tmdb", data);
        this.tmdb = data.optJSONObject("tmdb");
    }

    @Override
    protected void answer(Request r) throws Exception {
        if (r.path.startsWith("/t/p/")) {
            ImageHost.sendPlaceholder(r);
            return;
        }
        String[] parts = r.path.substring(1).split("/");
        if (parts.length < 3 || !parts[0].equals("3")) {
            notFound(r);
            return;
        }
        if (r.param("api_key").isEmpty()) {
            r.json(401, new JSONObject().put("status_code", 7)
                    .put("status_message", "Invalid API key: You must be granted a valid key.").put("success", false));
            return;
        }
        List<String> append = Arrays.asList(r.param("append_to_response").split(","));
        Object reply = null;
        if (parts[1].equals("movie") && parts.length == 3) {
            reply = movie(parts[2], append);
        } else if (parts[1].equals("tv") && parts.length == 3) {
            reply = tv(parts[2]);
        } else if (parts[1].equals("tv") && parts.length == 5 && parts[3].equals("season")) {
            reply = season(parts[2], parts[4]);
        } else if (parts[1].equals("tv") && parts.length == 7 && parts[3].equals("season") && parts[5].equals("episode")) {
            reply = episode(parts[2], parts[4], parts[6]);
        }
        if (reply == null) {
            notFound(r);
        } else {
            r.json(200, reply);
        }
    }

    private static void notFound(Request r) throws Exception {
        r.json(404, new JSONObject().put("success", false).put("status_code", 34)
                .put("status_message", "The resource you requested could not be found."));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONObject movie(String id, List<String> append) throws Exception {
        JSONObject m = tmdb.optJSONObject("movie").optJSONObject(id);
        if (m == null) {
            return null;
        }
        JSONObject out = new JSONObject()
                .put("id", number(id))
                .put("title", m.optString("title"))
                .put("original_title", m.optString("title"))
                .put("overview", m.optString("overview"))
                .put("release_date", m.optString("release_date"))
                .put("runtime", m.optInt("runtime"))
                .put("vote_average", m.optDouble("vote_average", 0))
                .put("backdrop_path", m.opt("backdrop_path"))
                .put("poster_path", m.opt("poster_path"))
                .put("genres", m.optJSONArray("genres"));
        if (append.contains("credits")) {
            out.put("credits", new JSONObject().put("id", number(id)).put("cast", m.optJSONArray("cast")).put("crew", new JSONArray()));
        }
        if (append.contains("videos")) {
            out.put("videos", new JSONObject().put("results", m.optJSONArray("videos")));
        }
        if (append.contains("images")) {
            out.put("images", new JSONObject()
                    .put("backdrops", new JSONArray().put(new JSONObject().put("file_path", m.opt("backdrop_path"))))
                    .put("posters", new JSONArray().put(new JSONObject().put("file_path", m.opt("poster_path")))));
        }
        return out;
    }

    private JSONObject tv(String id) throws Exception {
        JSONObject t = tmdb.optJSONObject("tv").optJSONObject(id);
        if (t == null) {
            return null;
        }
        JSONArray seasons = new JSONArray();
        JSONObject list = t.optJSONObject("seasons");
        Iterator<String> keys = list.keys();
        while (keys.hasNext()) {
            String n = keys.next();
            JSONArray eps = list.optJSONArray(n);
            seasons.put(new JSONObject()
                    .put("season_number", number(n))
                    .put("name", "Season " + n)
                    .put("episode_count", eps.length())
                    .put("air_date", eps.length() > 0 ? eps.optJSONObject(0).optString("air_date") : JSONObject.NULL)
                    .put("id", number(id) * 100 + number(n)));
        }
        return new JSONObject()
                .put("id", number(id))
                .put("name", t.optString("name"))
                .put("overview", t.optString("overview"))
                .put("first_air_date", t.optString("first_air_date"))
                .put("vote_average", t.optDouble("vote_average", 0))
                .put("backdrop_path", t.opt("backdrop_path"))
                .put("poster_path", t.opt("poster_path"))
                .put("genres", t.optJSONArray("genres"))
                .put("number_of_seasons", seasons.length())
                .put("seasons", seasons);
    }

    private JSONObject season(String id, String n) throws Exception {
        JSONObject t = tmdb.optJSONObject("tv").optJSONObject(id);
        JSONArray eps = t == null ? null : t.optJSONObject("seasons").optJSONArray(n);
        if (eps == null) {
            return null;
        }
        JSONArray episodes = new JSONArray();
        for (int i = 0; i < eps.length(); i++) {
            episodes.put(episodeFields(id, n, eps.optJSONObject(i)));
        }
        return new JSONObject()
                .put("_id", id + "-" + n)
                .put("id", number(id) * 100 + number(n))
                .put("name", "Season " + n)
                .put("season_number", number(n))
                .put("air_date", eps.length() > 0 ? eps.optJSONObject(0).optString("air_date") : JSONObject.NULL)
                .put("overview", "")
                .put("poster_path", t.opt("poster_path"))
                .put("episodes", episodes);
    }

    private JSONObject episode(String id, String n, String e) throws Exception {
        JSONObject t = tmdb.optJSONObject("tv").optJSONObject(id);
        JSONArray eps = t == null ? null : t.optJSONObject("seasons").optJSONArray(n);
        for (int i = 0; eps != null && i < eps.length(); i++) {
            if (String.valueOf(eps.optJSONObject(i).optInt("episode_number")).equals(e)) {
                return episodeFields(id, n, eps.optJSONObject(i));
            }
        }
        return null;
    }

    private static JSONObject episodeFields(String id, String n, JSONObject e) throws Exception {
        return new JSONObject()
                .put("id", number(id) * 10000 + number(n) * 100 + e.optInt("episode_number"))
                .put("episode_number", e.optInt("episode_number"))
                .put("season_number", number(n))
                .put("show_id", number(id))
                .put("name", e.optString("name"))
                .put("overview", e.optString("overview"))
                .put("air_date", e.optString("air_date"))
                .put("runtime", e.optInt("runtime"))
                .put("still_path", e.opt("still_path"))
                .put("vote_average", e.optDouble("vote_average", 0));
    }
}
