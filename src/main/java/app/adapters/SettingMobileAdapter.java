/*
 * Turns a Vector<String> of setting names into list cells built from the mobile setting layout,
 * one TextView per entry. getCount follows the Vector size. getItem and getItemId both hand back
 * the position rather than the name. getView builds a new cell on every call.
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

public final class SettingMobileAdapter extends BaseAdapter {
    /**
     * This field is static, so every instance uses the inflater set by the most recent constructor
     * call.
     */
    public static LayoutInflater inflater = null;
    public Vector<String> items;
    public SettingActivity activity;

    public SettingMobileAdapter(SettingActivity mainActivity, Vector<String> vector) {
        activity = mainActivity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = vector;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        // Returns the position as an Integer, so position 0 yields 0 rather than the first
        // setting's text.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the cell is inflated with no parent, so nothing is recycled
        // between calls.
        View vi = inflater.inflate(R.layout.setting_list_grid_mobile, null);
        TextView text = (TextView) vi.findViewById(R.id.textViewsetting);
        // Reads the name at this position from the same Vector that getCount sizes.
        text.setText(items.get(position));
        return vi;
    }
}
