/*
 * Binds a list of ValueHolder entries to rows of the aspect-ratio layout and shows each entry's
 * value as the row title. A row is inflated only when the list gives no recycled view. Its title
 * TextView is kept in a ViewHolder stored in the row's tag, so later binds skip the findViewById
 * lookups.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.model.ValueHolder;

public final class AspectRatioListAdapter extends ArrayAdapter<ValueHolder> {

    public AspectRatioListAdapter(Vector<ValueHolder> users, Context context) {
        super(context, R.layout.aspect_ratio_layout, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;


        // getItem reads from the Vector given to the constructor, so position must be below that
        // Vector's current size.
        ValueHolder item = getItem(position);

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aspect_ratio_layout, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            ImageView trackChecked = (ImageView) convertView.findViewById(R.id.sel_track_iv);

            // The else branch casts the tag back to ViewHolder without checking, so the tag has to
            // be set here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The title is set on every call, including recycled rows, so a reused row never keeps an
        // earlier entry's text.
        viewHolder.title.setText(item.value);
        return convertView;

    }

    public static final class ViewHolder {
        public TextView title;
    }
}
