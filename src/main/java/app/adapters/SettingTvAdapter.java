/*
 * Presents setting names from a Vector<String> as cells of the TV setting layout, with one label
 * per entry. The item count comes from the Vector. getItem and getItemId echo the position instead
 * of returning the name. Every getView call inflates a new cell.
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

public final class SettingTvAdapter extends BaseAdapter {
    /**
     * This static field is shared across instances and overwritten by each constructor call with
     * its activity's inflater.
     */
    public static LayoutInflater inflater = null;
    public Vector<String> items;
    public SettingActivity activity;

    public SettingTvAdapter(SettingActivity mainActivity, Vector<String> itemsVector) {
        activity = mainActivity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = itemsVector;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Gives back the position as an Integer, so position 4 yields 4, not a setting string.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call with a null parent, and convertView is not reused.
        View vi = inflater.inflate(R.layout.setting_list_grid_tv, null);
        TextView text = (TextView) vi.findViewById(R.id.textViewsetting);
        // position must be below items.size(), the value getCount returns.
        text.setText(items.get(position));
        return vi;
    }
}
