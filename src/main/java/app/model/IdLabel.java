package app.model;

import java.io.Serializable;

/**
 * Lightweight serializable holder pairing a numeric id with a human-readable label.
 */
public final class IdLabel implements Serializable {

    /** Numeric identifier. */
    public int id;

    /** Display label corresponding to the id. */
    public String label;

    /**
     * Construct a new IdLabel.
     *
     * @param id numeric identifier
     * @param label human-readable label for the identifier
     */
    public IdLabel(int id, String label) {
        // The label is stored as given, null included.
        this.id = id;
        this.label = label;
    }
}
