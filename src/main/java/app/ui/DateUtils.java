/*
 * Two date-string helpers: a whole-day difference parsed with the caller's format, and a reorder
 * of a dash-separated date into slash form. Both catch every failure and return a neutral value, 0
 * or an empty string.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public final class DateUtils {
    public final long daysBetween(String startDate, String endDate, SimpleDateFormat sdf) {
        long diff = 0;
        try {
            if (startDate.isEmpty() == true)
                return 0;
            if (endDate.isEmpty() == true)
                return 0;
            Date start = sdf.parse(startDate);
            Date end = sdf.parse(endDate);

            // DAYS.convert drops partial days: 36 hours gives 1, and an end before the start gives
            // a negative count. Empty, null or unparsable input leaves 0.
            diff = TimeUnit.DAYS.convert((end.getTime() - start.getTime()), TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return diff;
    }

    public final String formatDate(String date) {
        try {
            if (date.isEmpty() == true)
                return ("");
            String modified = date;

            StringTokenizer st = new StringTokenizer(date, " ");
            // Only the text before the first space is kept, so YYYY-MM-DD hh:mm becomes YYYY-MM-DD
            // and then DD/MM/YYYY; fewer than three dash parts return an empty string.
            modified = st.nextToken();

            String tokens[] = modified.split("-");
            return (tokens[2] + "/" + tokens[1] + "/" + tokens[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            return ("");
        }
    }
}
