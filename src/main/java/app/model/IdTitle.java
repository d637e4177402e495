package app.model;

import java.io.Serializable;

/**
 * Simple serializable pair of an integer id and a title.
 */
public final class IdTitle implements Serializable {

    /** Numeric identifier. */
    public int id;

    /** Display title for the id. */
    public String title;

    /**
     * Construct a new IdTitle.
     *
     * @param id numeric identifier for this entry.
     * @param title human-readable title for the identifier.
     */
    public IdTitle(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
