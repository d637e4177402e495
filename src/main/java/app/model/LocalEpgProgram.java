package app.model;

import android.os.Build;
import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Lightweight EPG/program holder used for local EPG generation and display.
 * Contains a small set of static utilities to convert provider timestamps
 * into the requested target timezone and formats.
 */
public final class LocalEpgProgram implements Serializable {

    /** SimpleDateFormat used for parsing provider timestamps. */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // This formatter is created and discarded; the shared parser is the field above.
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** Program title (after base64 decoding). */
    public String title;

    /** Program start time rendered in target timezone. */
    public String start;

    /** Program end time rendered in target timezone. */
    public String end;

    /**
     * Parse a provider JSON object into a LocalEpgProgram instance, converting
     * timestamps from the source timezone to the provided target timezone.
     *
     * @param js JSON object describing a program.
     * @param sourceTimeZone timezone the source times are in.
     * @param targetTimeZone timezone to convert times to for display.
     * @param cal Calendar used for parsing/normalizing epoch-millis.
     * @param targetFormatter DateTimeFormatter to render target times (Android >= O).
     * @param requiredDate date string required by caller; used to
     *  avoid including programs from other days.
     * @param sourceFormatter DateTimeFormatter producing the string compared with requiredDate.
     * @return LocalEpgProgram or null if the program should be skipped.
     */
    public static LocalEpgProgram get(JSONObject js, ZoneId sourceTimeZone, ZoneId targetTimeZone,
                                      Calendar cal, DateTimeFormatter targetFormatter,
                                      String requiredDate, DateTimeFormatter sourceFormatter) {
        // Returns null only when the start falls outside requiredDate; other failures return a
        // partly filled object.
        LocalEpgProgram nm = new LocalEpgProgram();
        try {
            // title/description are base64 in the provider payload; decode into UTF-8 strings
            nm.title = new String(Base64.decode(js.getString("title"), Base64.DEFAULT), "UTF-8");
            // Double quotes are replaced by spaces after decoding, so titles can be embedded in
            // quoted text.
            nm.title = nm.title.replace("\"", " ");
            byte[] bytes = Base64.decode(js.getString("description"), Base64.DEFAULT);
            // The description is decoded only as a check; invalid base64 there aborts the rest of
            // parsing.
            new String(bytes, "UTF-8");

            // convert start time; helper returns empty string when date mismatch
            nm.start = convertTime(js.getString("start"), sourceTimeZone, targetTimeZone, cal,
                    targetFormatter, requiredDate, sourceFormatter);
            // An empty start also results from parse errors or platforms below API 26, so such
            // programs are skipped too.
            if (nm.start.isEmpty()) {
                // program doesn't match the requested date; skip it
                return null;
            }

            // convert end time (if supported by platform version)
            String end = js.getString("end");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The wall-clock value is parsed in the device zone and then reinterpreted as
                    // source-zone time, so the device offset cancels out.
                    Date m2 = dateFormat.parse(end);
                    cal.setTime(m2);
                    cal.get(Calendar.MONTH);
                    Instant instant = cal.toInstant();
                    LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
                    // Example: 20:00 in a UTC+2 source becomes 19:00 in a UTC+1 target.
                    ZonedDateTime zdt = ldt.atZone(sourceTimeZone);
                    ZonedDateTime zdt1 = zdt.withZoneSameInstant(targetTimeZone);
                    String dateStr1 = targetFormatter.format(zdt1);
                    nm.end = dateStr1;
                } else {
                    nm.end = "";
                }
            } catch (Exception ee) {
                // The end stays "" on older platforms or bad input, while the program itself is
                // still returned.
                nm.end = "";
                ee.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nm;
    }

    /**
     * Convert a raw timestamp string from source timezone to target timezone
     * and verify that the converted date matches `requiredDate`.
     *
     * @param input timestamp string in provider format.
     * @param sourceTimeZone timezone of `input`.
     * @param targetTimeZone timezone to render into.
     * @param cal Calendar used for parsing.
     * @param targetFormatter formatter for final output.
     * @param requiredDate expected string after conversion with sourceFormatter.
     * @param sourceFormatter formatter used to produce the comparison string.
     * @return formatted time string or empty string when requiredDate mismatch.
     */
    public static String convertTime(String input, ZoneId sourceTimeZone, ZoneId targetTimeZone,
                                      Calendar cal, DateTimeFormatter targetFormatter,
                                      String requiredDate, DateTimeFormatter sourceFormatter) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The shared static dateFormat is used without locking, so calls must not overlap
                // across threads.
                Date m2 = dateFormat.parse(input);
                cal.setTime(m2);
                cal.get(Calendar.MONTH);
                Instant instant = cal.toInstant();
                LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
                ZonedDateTime zdt = ldt.atZone(sourceTimeZone);
                ZonedDateTime zdt1 = zdt.withZoneSameInstant(targetTimeZone);
                // The date test is made on the target-zone time, so a program can move to a
                // neighbouring day after conversion.
                String dateStr = sourceFormatter.format(zdt1);
                // Example: with requiredDate "2020-01-02" and a yyyy-MM-dd sourceFormatter, 23:30
                // UTC converted to UTC+1 is 00:30 on the 2nd and matches.
                if (dateStr.equals(requiredDate)) {
                    String dateStr1 = targetFormatter.format(zdt1);
                    return dateStr1;
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Reached only below API 26, where no conversion is done.
        return "";
    }
}
