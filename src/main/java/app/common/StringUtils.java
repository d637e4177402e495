package app.common;

import android.util.Log;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import java.util.Collection;

import app.util.ProgressCalculator;

/**
 * Small string helpers shared by the screens, listeners and adapters.
 */
public final class StringUtils {
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    // True when the field holds only blanks.
    public static boolean isBlank(TextView v) {
        // trim drops spaces and control characters, so a field of only spaces is blank here but
        // not empty for isEmpty.
        return v.getText().toString().trim().isEmpty();
    }

    // True when the field holds no text at all.
    public static boolean isEmpty(TextView v) {
        return v.getText().toString().isEmpty();
    }

    public static boolean textEquals(TextView v, String s) {
        return v.getText().toString().equals(s);
    }

    /**
     * The object is appended to sb in place, so a builder reused across calls keeps the earlier
     * text.
     */
    public static void logError(Object o, StringBuilder sb, String tag) {
        sb.append(o);
        Log.d(tag, sb.toString());
    }

    public static void logPair(String a, int b, String c, int d, String tag) {
        Log.d(tag, a + b + c + d);
    }

    public static void appendTime(ProgressCalculator pc, long ms, StringBuilder sb, String suffix) {
        sb.append(pc.formatTime(ms)).append(suffix);
    }

    public static void setTimeText(ProgressCalculator pc, long ms, StringBuilder sb, TextView tv) {
        sb.append(pc.formatTime(ms));
        tv.setText(sb.toString());
    }

    /**
     * The whole builder becomes the indicator's format text, with any prefix already in sb first.
     */
    public static void setIndicatorTime(ProgressCalculator pc, long ms, StringBuilder sb, IndicatorSeekBar bar) {
        sb.append(pc.formatTime(ms));
        bar.setIndicatorTextFormat(sb.toString());
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    // Favourite keys are the prefix in sb followed by the id.
    public static boolean containsAppended(StringBuilder sb, String id, Collection<String> c) {
        // The append changes sb itself, so each check needs a builder holding only the prefix;
        // reusing one stacks ids.
        return c.contains(sb.append(id).toString());
    }
}
