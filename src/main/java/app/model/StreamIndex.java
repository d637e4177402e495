package app.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Index container holding three static lookup maps.
 */
public final class StreamIndex implements Serializable {

    /** Entry name, logo url and the stream url of its playlist line. */
    public String name;
    public String logo;
    public String url;

    /** Series stream id, series id and series name of a series entry. */
    public String series_stream_id;
    public String series_id;
    public String series_name;

    /** Index by id. */
    public static HashMap<String, StreamIndex> byId = new HashMap<>();

    /** Index by name. */
    public static HashMap<String, StreamIndex> byName = new HashMap<>();

    /** Index by category. */
    public static HashMap<String, StreamIndex> byCategory = new HashMap<>();
}
