/*
 * Orders Movie objects by name, descending and ignoring case, by comparing the second name to the
 * first. A null name on either side makes the pair equal.
 */
package app.ui;

import app.model.Movie;

import java.util.Comparator;

public final class NameDescComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            Movie movieVar = (Movie) obj;
            Movie movieVar2 = (Movie) obj2;
            int i = 0;
            try {
                if (!(movieVar.name == null || movieVar2.name == null)) {
                    i = movieVar2.name.compareToIgnoreCase(movieVar.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        }
    }
