package app.model;

/**
 * Tiny mutable holder for a string value.
 */
public final class ValueHolder {
    /** Underlying string value stored inside the holder. */
    public String value;

    /**
     * Create a new ValueHolder with the supplied initial value.
     *
     * @param initialValue initial string to store.
     */
    public ValueHolder(String initialValue) {
        this.value = initialValue;
    }
}
