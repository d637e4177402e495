package app.model;

import java.util.Comparator;

/** Orders seasons by their first number, lowest first. */
public final class AscendingSeasonComparator implements Comparator<IntRange> {
    @Override
    public final int compare(IntRange left, IntRange right) {
        // Integer.compare cannot overflow the way subtracting two far-apart starts can.
        return Integer.compare(left.start, right.start);
    }
}
