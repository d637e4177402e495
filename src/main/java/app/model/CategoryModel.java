package app.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Xtream series category. SeriesInfo.get files each series of the category under its
 * lastModified value, newest first.
 */
public final class CategoryModel implements Serializable {

    /** Category identifier returned by the API. */
    public String id;

    /** Human-friendly category name. */
    public String name;

    /** Series of this category keyed by lastModified and series id, in reverse key order. */
    public TreeMap<String, SeriesInfo> seriesIndex = new TreeMap<>(Collections.reverseOrder());

    /** Global map id -> CategoryModel. */
    public static HashMap<String, CategoryModel> byId = new HashMap<>();

    public static CategoryModel get(JSONObject js) {
        CategoryModel nm = new CategoryModel();
        try {
            // getString throws on a missing key. The model is then returned with null fields and
            // without a byId entry.
            nm.id = js.getString("category_id");
            nm.name = js.getString("category_name");
            // A later model with the same id replaces the earlier one in byId.
            byId.put(nm.id, nm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }

    public Vector<SeriesInfo> getSeries() {
        // Returns a copy in map order, newest first; changing the copy leaves seriesIndex as it
        // is.
        return new Vector<>(seriesIndex.values());
    }
}
