package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

import app.ui.AppData;

/**
 * Serializable live stream (channel) model built from JSON.
 * The class keeps a static index of streams by name for quick lookup.
 */
public final class LiveStream implements Serializable {

    /** Channel number as provided by API. */
    public String num;

    /** Channel display name. */
    public String name;

    /** Unique stream id. */
    public String streamId;

    /** URL or filename pointing to channel icon. */
    public String icon;

    /** Category id this channel belongs to. */
    public String categoryId;

    /** Archive flag string (e.g., "1" or "0"). */
    public String archive;

    /** Archive duration string if available. */
    public String archiveDuration;

    /** Optional EPG channel id associated with this stream. */
    public String epgId;

    /**
     * Parse a JSON object representing a live stream and register it into
     * internal indexes. Defensive: missing or null fields are tolerated.
     *
     * @param js the JSON representation of the stream.
     * @return new LiveStream instance, best-effort populated.
     */
    public static LiveStream get(JSONObject js) {
        // Missing or null fields default to "", so every string field is non-null once parsing
        // reaches registration.
        LiveStream nm = new LiveStream();
        try {
            if (js.has("num") && !js.isNull("num")) {
                nm.num = js.getString("num");
            } else {
                nm.num = "";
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

            if (js.has("tv_archive") && !js.isNull("tv_archive")) {
                nm.archive = js.getString("tv_archive");
            } else {
                nm.archive = "";
            }

            if (js.has("tv_archive_duration") && !js.isNull("tv_archive_duration")) {
                nm.archiveDuration = js.getString("tv_archive_duration");
            } else {
                nm.archiveDuration = "";
            }

            // The EPG id is never read from JSON here and always starts empty.
            nm.epgId = "";

            // Categories must be parsed before their streams, or the stream is not attached to any
            // category list.
            StreamCategory category = StreamCategory.findById(nm.categoryId);
            if (category != null) {
                category.streams.add(nm);
            }

            try {
                // Appended unconditionally, so parsing the same payload twice duplicates entries
                // in the global list.
                AppData.liveStreams.add(nm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // build fast lookup
            streamsByName.put(nm.name, nm);

            // Any value other than "0", including "" for a missing flag, counts as archived.
            if (!nm.archive.equals("0")) {
                String cid = nm.categoryId;
                // Each archived category id is recorded once; the null check cannot fail after the
                // defaults above.
                if (cid != null && !AppData.archiveCategoryIds.contains(cid)) {
                    AppData.archiveCategoryIds.add(cid);
                }
                AppData.archivedStreams.add(nm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }

    /** Fast lookup map by stream name. */
    public static HashMap<String, LiveStream> streamsByName = new HashMap<>();
}
