/*
 * Orders SeriesInfo items by name from Z to A, ignoring case, by swapping the operands of the
 * ascending comparison.
 */
package app.ui;

import java.util.Comparator;

import app.model.SeriesInfo;

public final class CategoryDescComparator implements Comparator {
    @Override
    public int compare(Object el1, Object el2) {
        final SeriesInfo info1 = (SeriesInfo) el1;
        final SeriesInfo info2 = (SeriesInfo) el2;
        int retval = 0;
        try {
            final String r1 = info1.name;
            final String r2 = info2.name;
            // A null name on either side gives 0. For example, "abc" against "ABD" returns a
            // positive value here, which puts "ABD" first.
            if (r1 != null && r2 != null) {
                retval = r2.compareToIgnoreCase(r1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

}
