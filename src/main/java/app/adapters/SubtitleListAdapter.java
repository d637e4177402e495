/*
 * Lists subtitle tracks as rows holding an id and a label, taken from IdLabel entries and laid out
 * with the subtitle layout. A row is inflated only when the list passes no recycled view. The id
 * and name TextViews live in a ViewHolder attached as the tag.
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

import app.model.IdLabel;
import app.common.StringUtils;

public final class SubtitleListAdapter extends ArrayAdapter<IdLabel> {

    public SubtitleListAdapter(Vector<IdLabel> users, Context context) {
        super(context, R.layout.vlc_subtitle_tv_layout, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        IdLabel item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.vlc_subtitle_tv_layout, parent, false);
            viewHolder.id = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sub_name);

            // The tag must hold the ViewHolder, because reused rows cast it back without a check.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The id is converted to a String through the builder before display, so an id of 2 shows
        // as "2".
        viewHolder.id.setText(StringUtils.newBuilder("").append(item.id).toString());
        // Both texts are rewritten on every bind, so a reused row shows only the current subtitle.
        viewHolder.name.setText(item.label);

        return convertView;

    }

    public static final class ViewHolder {
        public TextView id;
        public TextView name;

    }
}
