package app.model;

/**
 * Small mutable holder for an index together with a selected index.
 */
public final class PositionState {
    /** Current index. */
    public int index;

    /** Selected index used for list navigation. */
    public int selectedIndex;

    /**
     * Create a new PositionState with an initial index.
     *
     * @param initialIndex starting index.
     */
    public PositionState(int initialIndex) {
        this.index = initialIndex;
        // no item selected by default
        this.selectedIndex = -1;
    }
}
