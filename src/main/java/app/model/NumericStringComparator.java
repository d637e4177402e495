/*
 * Orders numeric strings by their long value, largest first; for example, "10" sorts before "9".
 */
package app.model;

import java.util.Comparator;

public final class NumericStringComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        int i = 0;
        try {
            if (Long.parseLong(str) > Long.parseLong(str2)) {
                return -1;
            }
            return Long.parseLong(str) < Long.parseLong(str2) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Non-numeric or null input fails to parse and compares as equal (0).
            return i;
        }
    }
}
