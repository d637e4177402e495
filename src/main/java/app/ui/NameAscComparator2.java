/*
 * Orders Movie objects by name, ascending and ignoring case. If either name is null the pair
 * counts as equal, so such movies keep no defined place.
 */
package app.ui;

import app.model.Movie;

import java.util.Comparator;

public final class NameAscComparator2 implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            Movie movieVar = (Movie) obj;
            Movie movieVar2 = (Movie) obj2;
            int i = 0;
            try {
                if (!(movieVar.name == null || movieVar2.name == null)) {
                    i = movieVar.name.compareToIgnoreCase(movieVar2.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        }
    }
