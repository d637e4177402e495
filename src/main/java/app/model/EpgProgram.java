package app.model;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

import app.ui.AppConfig;

/**
 * Represents a single EPG (Electronic Program Guide) program entry.
 */
public final class EpgProgram implements Serializable {

    /** Program title (may be empty). */
    public String title;

    /** Program start time formatted according to displayFormat. */
    public String start;

    /** Program end time formatted according to displayFormat. */
    public String end;

    /** whether the program has archive/catchup available ("1" when available). */
    public String hasArchive;

    /** SimpleDateFormat used to render times in the local display timezone. */
    public static SimpleDateFormat displayFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** SimpleDateFormat used to parse source timestamps (assumed source TZ). */
    public static SimpleDateFormat sourceFormat  =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** List of unique dates encountered for archive availability. */
    public static Vector<String> arch = new Vector<>();

    /**
     * Parse an EPG program JSON object into an EpgProgram instance.
     *
     * The JSONObject is expected to contain base64-encoded title/description
     * fields and time strings in the source format. The method converts
     * times into the device's default timezone, reading them in AppConfig.timeZone.
     *
     * @param js JSONObject containing program data.
     * @return populated EpgProgram (fields may be empty on parse errors).
     */
    public static EpgProgram get(JSONObject js) {
        // Any failure below is logged and the partly filled object is still returned, so start,
        // end or hasArchive may be null.
        EpgProgram nm = new EpgProgram();
        try {
            js.getString("id");
            // decode base64 title/description coming from provider
            nm.title = new String(Base64.decode(js.getString("title"), Base64.DEFAULT), "UTF-8");
            byte[] data1 = Base64.decode(js.getString("description"), Base64.DEFAULT);
            new String(data1, "UTF-8");
            nm.hasArchive = js.getString("has_archive");

            // assume incoming times use AppConfig.timeZone and convert to device default
            sourceFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.timeZone));
            // Both formatters are shared static instances, so the zones are reset on every call
            // and concurrent calls would share the same parser state.
            displayFormat.setTimeZone(TimeZone.getDefault());

            // parse and reformat start time
            Date startDate = sourceFormat.parse(js.getString("start"));
            // Example: "2020-01-01 20:00:00" read in a UTC+2 source zone on a UTC device renders
            // as "2020-01-01 18:00:00".
            nm.start = displayFormat.format(startDate);

            // parse and reformat end time
            Date endDate = sourceFormat.parse(js.getString("end"));
            nm.end = displayFormat.format(endDate);

            // if archive available, collect the date portion for UI display
            if (nm.hasArchive.equals("1")) {
                // The date part comes from the converted start, so the archive day follows the
                // device zone, not the source zone.
                String[] parts = nm.start.split(" ");
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(parts[0]);
                // Reformatted with the default locale, e.g. "2020-01-01" becomes "01 January 2020"
                // in English.
                String eDate = new SimpleDateFormat("dd MMMM yyyy").format(d);
                parts[0] = eDate;
                // The static list keeps each day once, in first-seen order, and grows across all
                // calls.
                if (!arch.contains(parts[0])) {
                    arch.add(parts[0]);
                }
            }
        } catch (Exception e) {
            // log parse/format errors but don't throw - caller expects an object
            e.printStackTrace();
        }
        return nm;
    }
}
