/*
 * Orders SeriesInfo items by their rating string in descending text order, ignoring case.
 */
package app.ui;

import java.util.Comparator;

import app.model.SeriesInfo;

public final class NameDescComparator2 implements Comparator {
    @Override
    public int compare(Object e1, Object e2) {

        final SeriesInfo info1 = (SeriesInfo) e1;
        final SeriesInfo info2 = (SeriesInfo) e2;
        int retval = 0;
        try {
            final String r1 = info1.rating;
            final String r2 = info2.rating;
            if (r1 != null && r2 != null) {
                // A null rating on either side gives 0. The comparison is textual, so "9.0" sorts
                // ahead of "10.0" because '9' is greater than '1'.
                retval = r2.compareToIgnoreCase(r1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retval;
    }
}
