package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

/** Logging helpers for the screen size lines the players and lists print in onCreate. */
public final class DisplayInfoFormatter {

    /** Fills m from the display and starts a log line with prefix. */
    public static StringBuilder metricsLine(Display d, DisplayMetrics m, String prefix) {
        // m is overwritten with the display's metrics; the caller reads it after this call.
        d.getMetrics(m);
        return new StringBuilder(prefix);
    }

    public static void logValue(StringBuilder sb, long value, String tag) {
        // The value is appended to sb itself, so repeated calls on one builder keep growing the
        // same line.
        Log.d(tag, sb.append(value).toString());
    }
}
