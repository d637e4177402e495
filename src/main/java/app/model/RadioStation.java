package app.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Lightweight holder for radio station metadata. Only a small subset of
 * fields is kept.
 */
public final class RadioStation implements Serializable {
    /** Human-readable display name of the station. */
    public String name;

    /** Stream identifier. */
    public String streamId;

    /**
     * Parse a JSONObject representing a radio stream and return a RadioStation.
     * Returns null when `stream_type` is not "radio_streams".
     */
    public static RadioStation get(JSONObject js) {
        // Any missing field is logged and the object returned, so null comes back only for a
        // readable non-radio type.
        RadioStation nm = new RadioStation();
        try {
            // The number is read only as a check; if it is missing, the type test below is
            // skipped.
            js.getString("num");
            nm.name = js.getString("name");
            nm.streamId = js.getString("stream_id");
            String streamType = js.getString("stream_type");
            // Anything other than exactly "radio_streams" is rejected.
            if (!streamType.equals("radio_streams")) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }
}
