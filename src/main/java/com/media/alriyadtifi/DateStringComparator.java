/*
 * Orders date strings written as day, full month name and year, such as "05 March 2021", by
 * parsing both and comparing the resulting dates.
 */
package com.media.alriyadtifi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class DateStringComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        String date1 = (String) a;
        String date2 = (String) b;
        // Stays 0 when either string is null or fails to parse, so such pairs count as equal.
        int c = 0;
        if (date2 != null && date1 != null) {
            try {
                DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                c = formatter.parse(date1).compareTo(formatter.parse(date2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return c;
    }
}
