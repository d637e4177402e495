package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Group of StreamIndex entries with a static lookup map of groups.
 */
public final class LiveGroup implements Serializable {

    /** Index of groups. */
    public static HashMap<String, LiveGroup> groupsById = new HashMap<>();

    /** Collection of stream index entries belonging to this group. */
    public Vector<StreamIndex> streams = new Vector<>();
}
