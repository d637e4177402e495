package app.model;

import java.util.Comparator;

/** Orders seasons by their first number, highest first. */
public final class DescendingSeasonComparator implements Comparator<IntRange> {
    @Override
    public final int compare(IntRange left, IntRange right) {
        // Arguments are swapped against the ascending order, so the highest start comes first.
        return Integer.compare(right.start, left.start);
    }
}
