package app.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Container holding StreamIndex entries with a static lookup of groups.
 */
public final class MovieGroup implements Serializable {

    /** Static index of movie groups. */
    public static HashMap<String, MovieGroup> groupsById = new HashMap<>();

    /** Stream index entries for the movie group. */
    public Vector<StreamIndex> streams = new Vector<>();
}
