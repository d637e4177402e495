package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Grouping container for StreamIndex entries, mirroring LiveGroup.
 */
public final class ChannelGroup implements Serializable {

    /** Static lookup of channel groups. */
    public static HashMap<String, ChannelGroup> groupsById = new HashMap<>();

    /** Streams included in this channel group. */
    public Vector<StreamIndex> streams = new Vector<>();
}
