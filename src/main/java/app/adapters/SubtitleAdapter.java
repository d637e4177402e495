/*
 * Lists IdLabel entries as subtitle rows, showing the id and the label side by side. Rows keep a
 * holder in their tag so recycled views are rebound without lookups.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IdLabel;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class SubtitleAdapter extends ArrayAdapter<IdLabel> {

    public SubtitleAdapter(Vector<IdLabel> data, Context context) {
        super(context, R.layout.subtitle_layout, data);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        IdLabel sub=getItem(position);
        SubtitleViewHolder holder;
        if (view == null) {
            holder=new SubtitleViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.subtitle_layout, parent, false);
            holder.id = view.findViewById(R.id.sub_id);
            holder.name = view.findViewById(R.id.sub_name);
            view.setTag(holder);
        }else {
            holder=(SubtitleViewHolder)view.getTag();
        }

        // Appending "" makes the id text. A numeric id is therefore displayed rather than passed
        // to setText(int), which would treat it as a resource id. There is no try block here, so a
        // null item throws out of getView.
        holder.id.setText(sub.id+"");
        holder.name.setText(sub.label);
        return view;
    }

    /**
     * Holds the id and name views of one subtitle row.
     */
    public static final class SubtitleViewHolder {
        public TextView id;
        public TextView name;
    }
}
