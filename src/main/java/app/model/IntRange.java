package app.model;

/**
 * Small mutable pair of integer bounds.
 */
public final class IntRange {

    /** Start value. */
    public int start;

    /** End value. */
    public int end;

    /**
     * Construct an IntRange with the given start and end values.
     *
     * @param start start of the range
     * @param end end of the range
     */
    public IntRange(int start, int end) {
        // Values are stored as given; start is not required to be at most end.
        this.start = start;
        this.end = end;
    }
}
