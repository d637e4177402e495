package app.model;

/**
 * Tiny mutable wrapper around a single string value.
 */
public final class ValueWrapper {

    /** The wrapped string value (mutable). */
    public String value;
}
