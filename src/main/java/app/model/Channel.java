package app.model;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serializable channel model extracted from live stream JSON.
 * This class also maintains an `index` and a static `channelsByName`
 * map for quick name-based lookups.
 */
public final class Channel implements Serializable {

    /** Channel number as provided in source data. */
    public String num;

    /** Friendly channel name. */
    public String name;

    /** Stream identifier. */
    public String streamId;

    /** Icon URL or filename for the channel. */
    public String icon;

    /** Category this channel belongs to. */
    public String categoryId;

    /** Archive availability flag (e.g., "1" or "0"). */
    public String archive;

    /** Archive duration string (if provided). */
    public String archiveDuration;

    /** Index assigned when parsing. */
    public int index;

    /** Static map for looking up channels by name. */
    public static HashMap<String, Channel> channelsByName = new HashMap<>();

    /** Default constructor. */
    public Channel() {
    }

    /**
     * Constructor that mirrors the API fields; the two trailing strings are
     * parsed as integers when non-empty.
     */
    public Channel(String num, String name, String streamId, String icon,
            String categoryId, String archive, String archiveDuration,
            String categoryStr, String indexStr) {
        // All strings are stored as given with no null checks.
        this.num = num;
        this.name = name;
        this.streamId = streamId;
        this.icon = icon;
        this.categoryId = categoryId;
        this.archive = archive;
        this.archiveDuration = archiveDuration;

        if (categoryStr != null && !categoryStr.isEmpty()) {
            // The category value is only validated; non-numeric text throws NumberFormatException
            // from the constructor.
            Integer.parseInt(categoryStr);
        }

        if (indexStr != null && !indexStr.isEmpty()) {
            // A null or empty index string gives 0; non-numeric text throws.
            this.index = Integer.parseInt(indexStr);
        } else {
            this.index = 0;
        }
    }

    /**
     * Parse a JSONObject for a live stream and create a Channel instance.
     * Only `stream_type` == "live" entries are registered in the indexes
     * and get the given index.
     *
     * @param js JSON object representing a stream entry.
     * @return Channel instance (best-effort on parse errors).
     */
    public static Channel get(JSONObject js, int index) {
        // All top-level fields are required; a missing one aborts parsing and nothing is
        // registered.
        Channel nm = new Channel();
        try {
            nm.num = js.getString("num");
            nm.name = js.getString("name");
            nm.streamId = js.getString("stream_id");
            nm.icon = js.getString("stream_icon");
            nm.categoryId = js.getString("category_id");
            nm.archive = js.getString("tv_archive");
            nm.archiveDuration = js.getString("tv_archive_duration");

            try {
                // Entries without stream_type, or with any type other than "live", are returned
                // unregistered with index 0.
                if (js.has("stream_type")) {
                    String streamType = js.getString("stream_type");
                    if (streamType.equals("live")) {
                        String categoryId = nm.categoryId;
                        // The live category must already be parsed, or the channel is only indexed
                        // by name.
                        LiveCategory cat = (LiveCategory) LiveCategory.categoriesById.get(categoryId);
                        if (cat != null) {
                            cat.channels.add(nm);
                            // channels and channelNames grow together, so equal positions refer to
                            // the same channel.
                            cat.channelNames.add(nm.name);
                        }
                        // Channels with the same name replace one another in this map.
                        channelsByName.put(nm.name, nm);
                        nm.archive.equals("0");
                        nm.index = index;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }
}
