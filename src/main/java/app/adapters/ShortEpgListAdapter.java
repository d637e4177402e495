/*
 * Shows a compact EPG list in which each LocalEpgProgram row has a time line and a title, using
 * the short EPG layout. A row is inflated only when no recycled view is given. Its two TextViews
 * are kept in a ViewHolder on the tag. Each bind rewrites both texts.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.model.LocalEpgProgram;

public final class ShortEpgListAdapter extends ArrayAdapter<LocalEpgProgram> {

    public ShortEpgListAdapter(Vector<LocalEpgProgram> users, Context context) {
        super(context, R.layout.short_epg_layout, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LocalEpgProgram item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.short_epg_layout, parent, false);
            viewHolder.time = (TextView) convertView.findViewById(R.id.prog_time);
            viewHolder.name = (TextView) convertView.findViewById(R.id.prog_name);
            // The else branch casts this tag back to ViewHolder, so every inflated row must carry
            // one.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // start and end are joined as they are, so "20:00" and "21:00" give "20:00 - 21:00".
        // String concatenation shows a null field as "null".
        viewHolder.time.setText(item.start + " - " + item.end);

        // Set on each bind, so a recycled row drops the previous programme's title.
        viewHolder.name.setText(item.title);

        return convertView;

    }

    public static final class ViewHolder {
        public TextView time;
        public TextView name;
    }
}
