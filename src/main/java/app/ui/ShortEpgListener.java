/*
 * Turns a get_short_epg reply into at most two LocalEpgProgram rows. The JSON text is parsed,
 * shortEpgItems is refilled in place, and the ListView's adapter is told to redraw. Any exception
 * is printed. If it happens in the middle of the loop, the list keeps the rows added so far and no
 * redraw is requested.
 */
package app.ui;

import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.model.LocalEpgProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Fills the short EPG list (now and next) of the TV live screens from a get_short_epg response.
 */
public final class ShortEpgListener implements Response.Listener {

    public final Vector<LocalEpgProgram> shortEpgItems;
    public final ListView shortEpgList;

    public ShortEpgListener(Vector<LocalEpgProgram> shortEpgItems, ListView shortEpgList) {
        this.shortEpgItems = shortEpgItems;
        this.shortEpgList = shortEpgList;
    }

    @Override
    public final void onResponse(final Object apiResponse) {
        try {
            // Below API 26 the response is ignored, as on the phone screen.
            if (Build.VERSION.SDK_INT >= 26) {
                // The response must be a String that holds an "epg_listings" array. getJSONArray
                // throws when the array is missing, and the catch then skips the clear and the
                // refresh.
                JSONArray epg_listings = new JSONObject((String) apiResponse).getJSONArray("epg_listings");
                shortEpgItems.clear();
                // Only listing positions 0 and 1 are used.
                for (int i = 0; i < epg_listings.length() && i < 2; i++) {
                    // Each entry is built from several inputs: the server zone taken from
                    // AppConfig.timeZone, the device's default zone, the current Calendar, an
                    // HH:mm formatter, and today's date as yyyy-MM-dd text. ZoneId.of throws on a
                    // zone name it does not know.
                    LocalEpgProgram program = LocalEpgProgram.get(epg_listings.getJSONObject(i), ZoneId.of(AppConfig.timeZone),
                            ZoneId.systemDefault(), Calendar.getInstance(), DateTimeFormatter.ofPattern("HH:mm"),
                            new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    // Entries for which LocalEpgProgram.get returns null are dropped, so the list
                    // can end with fewer than two rows.
                    if (program != null) {
                        shortEpgItems.add(program);
                    }
                }
                ((ArrayAdapter) shortEpgList.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
