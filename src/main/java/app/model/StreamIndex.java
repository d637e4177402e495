package app.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Index container holding three static lookup maps.
 */
public final class StreamIndex implements Serializable {

    /** Index by id. */
    public static HashMap byId = new HashMap();

    /** Index by name. */
    public static HashMap byName = new HashMap();

    /** Index by category. */
    public static HashMap byCategory = new HashMap();
}
