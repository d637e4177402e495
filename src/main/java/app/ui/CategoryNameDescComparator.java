/*
 * Orders SeriesInfo items by name, A to Z, ignoring case; when either name is null the pair counts
 * as equal.
 */
package app.ui;

import app.model.SeriesInfo;

import java.util.Comparator;

public final class CategoryNameDescComparator implements Comparator {
    /**
     * @param lhs 엘리먼트 1
     * @param rhs 엘리먼트 2
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
        // The casts run outside the try, so a non-SeriesInfo argument throws ClassCastException to
        // the caller.
        SeriesInfo first = (SeriesInfo) lhs;
        SeriesInfo second = (SeriesInfo) rhs;
        int i = 0;
        try {
            if (first.name != null && second.name != null) {
                i = first.name.compareToIgnoreCase(second.name);
            }

            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
