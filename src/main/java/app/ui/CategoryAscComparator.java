/*
 * Orders SeriesInfo items by name from A to Z, ignoring case.
 */
package app.ui;

import java.util.Comparator;

import app.model.SeriesInfo;

public final class CategoryAscComparator implements Comparator {
    @Override
    public int compare(Object el1, Object el2) {
        final SeriesInfo info1 = (SeriesInfo) el1;
        final SeriesInfo info2 = (SeriesInfo) el2;
        int retval = 0;
        try {
            final String r1 = info1.name;
            final String r2 = info2.name;
            // A null name on either side leaves the result at 0, so that pair counts as equal. For
            // example, "abc" against "ABD" gives a negative value, which puts "abc" first.
            if (r1 != null && r2 != null) {
                retval = r1.compareToIgnoreCase(r2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

}
