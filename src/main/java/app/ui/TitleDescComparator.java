/*
 * Orders Movie items by their rating string in descending text order, ignoring case.
 */
package app.ui;

import java.util.Comparator;

import app.model.Movie;

public final class TitleDescComparator implements Comparator {
    @Override
    public int compare(Object m1, Object m2) {

        final Movie movie1 = (Movie) m1;
        final Movie movie2 = (Movie) m2;
        int retval = 0;
        try {
            final String r1 = movie1.rating;
            final String r2 = movie2.rating;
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
