package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Serializable category model for live stream channels. Keeps a static
 * index of categories and a per-category list of streams.
 */
public final class StreamCategory implements Serializable {

    /** Category identifier returned by the API. */
    public String id;

    /** Human-friendly category name. */
    public String name;

    /** List of streams that belong to this category. */
    public Vector<LiveStream> streams = new Vector<>();

    /** Global map id -> StreamCategory used for quick lookups. */
    public static HashMap<String, StreamCategory> byId = new HashMap<>();

    /**
     * Parse a JSONObject representing a category and store it into the
     * static index `byId`.
     *
     * @param js JSON object with `category_id`, `category_name` and `parent_id`.
     * @return populated StreamCategory instance (best-effort).
     */
    public static StreamCategory get(JSONObject js) {
        // A missing category_id or category_name throws before registration, so such categories
        // never reach the index.
        StreamCategory nm = new StreamCategory();
        try {
            nm.id = js.getString("category_id");
            nm.name = js.getString("category_name");
            // parent_id is read only as a check; a category without it is not registered.
            js.getString("parent_id");
            // A repeated id replaces the earlier category, so streams already attached to the old
            // instance are no longer reachable by id.
            byId.put(nm.id, nm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }

    /**
     * Find a category instance by its source id.
     *
     * @param id category id string.
     * @return StreamCategory instance or null if not found.
     */
    public static StreamCategory findById(String id) {
        // Returns null for ids never parsed, including "".
        StreamCategory category = (StreamCategory) byId.get(id);
        return category;
    }
}
