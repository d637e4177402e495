package app.model;

import java.util.Comparator;

/** Orders live categories by their stored list position. */
public final class CategoryPositionComparator implements Comparator<LiveCategory> {
    public static final CategoryPositionComparator INSTANCE = new CategoryPositionComparator();

    @Override
    public final int compare(LiveCategory left, LiveCategory right) {
        // A lower index sorts first; equal indexes keep their input order in a stable sort.
        return Integer.compare(left.index, right.index);
    }
}
