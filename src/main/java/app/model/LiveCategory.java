package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Serializable model for live channel categories.
 * Maintains a static id -> category index used to look up categories and
 * to associate channels with a category instance.
 */
public final class LiveCategory implements Serializable {

    /** Category identifier key from the source API. */
    public String id;

    /** Human-friendly category name. */
    public String name;

    /** Parent category id if present. */
    public String parentId;

    /** Index assigned to the category. */
    public int index;

    /** List of channels belonging to this category (channel objects). */
    public Vector<Channel> channels = new Vector<>();

    /** List of channel names for quick searching/filtering. */
    public Vector<String> channelNames = new Vector<>();

    /** Global id -> category index used to look up categories by id. */
    public static HashMap<String, LiveCategory> categoriesById = new HashMap<>();

    /** Default constructor. */
    public LiveCategory() {
    }

    /**
     * Convenience constructor to create a category directly from values.
     *
     * @param id category id
     * @param name category name
     * @param parentId parent category id
     * @param index initial index
     */
    public LiveCategory(String id, String name, String parentId, int index) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.index = index;
    }

    /**
     * Parse a JSONObject representing a category and register it in the
     * static id index. The provided `index` is stored on the category.
     *
     * @param js JSON object with keys `category_id`, `category_name`, `parent_id`.
     * @param index explicit index to assign to the created category.
     * @return populated LiveCategory instance (best-effort on parse errors).
     */
    public static LiveCategory get(JSONObject js, int index) {
        // Parsing throws on a missing key, leaving the category unregistered and its index 0.
        LiveCategory nm = new LiveCategory();
        try {
            nm.id = js.getString("category_id");
            nm.name = js.getString("category_name");
            // parent_id is required; without it the category is never added to the index.
            nm.parentId = js.getString("parent_id");

            // register into static index for fast lookups
            categoriesById.put(nm.id, nm);
            // The index is set only after registration succeeds, so failed parses keep 0.
            nm.index = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }
}
