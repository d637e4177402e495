/*
 * Supplies setting names from a Vector<String> to a grid, one text cell per entry, using the
 * setting_list_grid layout. getCount follows the Vector size. getItem and getItemId both return
 * the position itself rather than the string. getView inflates a new cell on every call.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

import java.util.Vector;

public final class SettingGridAdapter extends BaseAdapter {
    /**
     * This field is static and shared by all instances. Each constructor call replaces it with the
     * inflater obtained from its activity.
     */
    public static LayoutInflater inflater = null;
    public SettingActivity activity;
    public Vector<String> items;

    public SettingGridAdapter(SettingActivity mainActivity,
                              Vector<String> settingsItems) {
        activity = mainActivity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = settingsItems;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        // Returns the position boxed as an Integer, so position 2 yields 2, not the setting's
        // name.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with a null parent and without using convertView, so each call builds a fresh
        // cell.
        View vi = inflater.inflate(R.layout.setting_list_grid, null);
        TextView text = (TextView) vi.findViewById(R.id.textViewsetting);
        // position must be below items.size(), which getCount reports to the grid.
        text.setText(items.get(position));
        return vi;
    }
}
