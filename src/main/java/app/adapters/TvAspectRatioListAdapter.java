/*
 * Binds ValueHolder entries to rows of the TV aspect-ratio layout and shows each entry's value as
 * the title. New rows are inflated only when convertView is null. Their title TextView is cached
 * in a ViewHolder stored in the tag, so recycled rows skip the view lookup.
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

public final class TvAspectRatioListAdapter extends ArrayAdapter<ValueHolder> {

    public TvAspectRatioListAdapter(Vector<ValueHolder> users, Context context) {
        super(context, R.layout.vlc_tv_aspect_ratio_layout, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;


        // getItem reads the constructor's Vector, so position must be below its current size.
        ValueHolder item = getItem(position);

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.vlc_tv_aspect_ratio_layout, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            ImageView trackChecked = (ImageView) convertView.findViewById(R.id.sel_track_iv);

            // Needed because the else branch casts the tag straight back to ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The title is set on every call, so a recycled row never keeps a previous entry's value.
        viewHolder.title.setText(item.value);


        return convertView;

    }

    public static final class ViewHolder {
        public TextView title;
    }
}
