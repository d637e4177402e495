package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

import app.ui.AppData;

/**
 * Serializable movie model parsed from JSON responses.
 * The parser is defensive: missing fields are handled gracefully and
 * the movie instance is registered into global indexes for lookup.
 */
public final class Movie implements Serializable
{

    /** Display title. */
    public String name;

    /** Unique stream id. */
    public String streamId;

    /** Poster/icon URL or filename. */
    public String icon;

    /** Category id this movie belongs to. */
    public String categoryId;

    /** Rating string (may be "0" when missing/na). */
    public String rating;

    /** String or timestamp when movie was added. */
    public String added;

    /** Cached human-friendly category name. */
    public String categoryName;

    /** Global map of movies indexed by stream id. */
    public static HashMap<String, Movie> moviesById = new HashMap<>();

    /**
     * Parse a VOD item into a Movie instance and register it
     * into internal indexes (by id, by category).
     *
     * @param js JSON object representing a VOD item.
     * @return populated Movie instance (best-effort).
     */
    public static Movie get(JSONObject js) {
        // Missing or null fields become "" (rating "0"), so map keys built from them are never
        // null.
        Movie nm = new Movie();
        try {
            if (js.has("num") && !js.isNull("num")) {
                // The number is read only as a type check; a non-string value aborts the rest of
                // parsing.
                js.getString("num");
            }

            if (js.has("name") && !js.isNull("name")) {
                nm.name = js.getString("name");
            } else {
                nm.name = "";
            }

            if (js.has("stream_id") && !js.isNull("stream_id")) {
                nm.streamId = js.getString("stream_id");
            } else {
                nm.streamId = "";
            }

            if (js.has("stream_icon") && !js.isNull("stream_icon")) {
                nm.icon = js.getString("stream_icon");
            } else {
                nm.icon = "";
            }

            if (js.has("category_id") && !js.isNull("category_id")) {
                nm.categoryId = js.getString("category_id");
            } else {
                nm.categoryId = "";
            }

            // "N/A" in any case is treated like a missing rating.
            if (js.has("rating") && !js.isNull("rating") && !js.getString("rating").equalsIgnoreCase("n/a")) {
                nm.rating = js.getString("rating");
            } else {
                nm.rating = "0";
            }

            // A separate try keeps a bad added value from aborting registration, though added then
            // stays null.
            try {
                if (js.has("added") && !js.isNull("added")) {
                    nm.added = js.getString("added");
                } else {
                    nm.added = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String categoryId = nm.categoryId;
            // The category must already be parsed; otherwise categoryName stays null and the movie
            // is left out of AppData.movies.
            CategoryGroup cat = CategoryGroup.byId.get(categoryId);
            if (cat != null) {
                nm.categoryName = cat.name;
                // Keyed by added plus stream id, so movies added at the same time in one category
                // are all kept.
                cat.movies.put(nm.added + " " + nm.streamId, nm);
            }

            try {
                String categoryName = nm.categoryName;
                if (categoryName != null) {
                    // Movies from adult-looking categories are kept out of the global list but
                    // still indexed by id below.
                    if (!nm.isAdult(categoryName)) {
                        try {
                            AppData.movies.put(nm.added + " " + nm.streamId, nm);
                            AppData.latestMovie = AppData.movies.firstEntry().getValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every movie is indexed by id, including those without a category.
            moviesById.put(nm.streamId, nm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }

    /**
     * Heuristic to detect adult categories by checking category name for
     * common adult-content keywords.
     *
     * @param category category name to inspect.
     * @return true if the name looks adult-related.
     */
    public final boolean isAdult(String category) {
        // Matching is a plain substring test, so names like "Young Adult" also count as adult.
        boolean isAdultFlag = false;
        try {
            if (category.toLowerCase().contains("adults")
                    || category.toLowerCase().contains("adult")
                    || category.toLowerCase().contains("xxx")
                    || category.toLowerCase().contains("18+")
                    || category.toLowerCase().contains("porn")) {
                isAdultFlag = true;
            }
        } catch (Exception e) {
            // A null category lands here and counts as not adult.
            isAdultFlag = false;
            e.printStackTrace();
        }
        return isAdultFlag;
    }
}
