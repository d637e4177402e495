/*
 * Orders SeriesInfo items by name, Z to A, ignoring case, by comparing the second name against the
 * first; a null name on either side makes the pair equal.
 */
package app.ui;

import app.model.SeriesInfo;

import java.util.Comparator;

public final class CategoryNameDescComparator2 implements Comparator {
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
                i = second.name.compareToIgnoreCase(first.name);
            }

            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
