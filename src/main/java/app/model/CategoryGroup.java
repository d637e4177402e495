package app.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Xtream VOD category. Movie.get files each movie of the category under its added value, newest
 * first.
 */
public final class CategoryGroup implements Serializable {

    /** Category identifier returned by the API. */
    public String id;

    /** Human-friendly category name. */
    public String name;

    /** Movies of this category keyed by added and stream id, in reverse key order. */
    public TreeMap<String, Movie> movies = new TreeMap<>(Collections.reverseOrder());

    /** Global map id -> CategoryGroup. */
    public static HashMap<String, CategoryGroup> byId = new HashMap<>();

    public static CategoryGroup get(JSONObject js) {
        CategoryGroup nm = new CategoryGroup();
        try {
            // getString throws on a missing key. The group is then returned with null fields and
            // without a byId entry.
            nm.id = js.getString("category_id");
            nm.name = js.getString("category_name");
            // A later group with the same id replaces the earlier one in byId.
            byId.put(nm.id, nm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }
}
