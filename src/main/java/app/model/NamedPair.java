package app.model;

/**
 * Tiny value container mapping a string key to a value.
 */
public final class NamedPair {
    public String key;
    public String value;

    /**
     * Both strings are stored as given; null is accepted.
     */
    public NamedPair(String key, String val) {
        this.key = key;
        this.value = val;
    }
}
