/*
 * Orders SeriesInfo items by rating, highest first, comparing the ratings as text ignoring case; a
 * null rating on either side makes the pair equal.
 */
package app.ui;

import app.model.SeriesInfo;

import java.util.Comparator;

public final class NameAscComparator implements Comparator {
    /**
     * @param lhs 엘리먼트 1
     * @param rhs 엘리먼트 2
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
        SeriesInfo first = (SeriesInfo) lhs;
        SeriesInfo second = (SeriesInfo) rhs;
        int i = 0;
        try {
            if (first.rating != null && second.rating != null) {
                // Text order goes character by character, so 9.5 comes before 10 here.
                i = second.rating.compareToIgnoreCase(first.rating);
            }

            return i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
