/*
 * Lists TrackItem entries as numbered rows in item_track_box. A selection icon is shown on a row
 * when that item's selectedPosition equals the row's position. Since the test is per item, the
 * item at the chosen position must carry that position for its icon to appear.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.TrackItem;

import com.media.alriyadtifi.R;

import java.util.ArrayList;

public final class TrackListAdapter extends ArrayAdapter<TrackItem>
{
    /**
     * This is the same list passed to ArrayAdapter. getView reads from this field, so it and the
     * base class must see one list.
     */
    public ArrayList<TrackItem> items;

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        TrackViewHolder holder;
        TrackItem item= items.get(position);
        if (view == null)
        {
            holder=new TrackViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_track_box, parent, false);
            holder.title = view.findViewById(R.id.txtTitle);
            holder.selectionIcon = view.findViewById(R.id.sel_track_iv);
            view.setTag(holder);
        }
        else
        {
            holder=(TrackViewHolder)view.getTag();
        }
        Log.d("AvAdapter", "getView: " + position);
        // Numbering starts at 1. For example, position 0 with name "English" shows "1- English".
        holder.title.setText((position + 1) + "- " + item.name);
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up across rows. The
        // else branch also clears the icon on a recycled row.
        if (item.selectedPosition == position)
        {
            holder.selectionIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public TrackListAdapter(Context context, ArrayList<TrackItem> items)
    {
        super(context, R.layout.item_track_box, items);
        this.items=items;
    }

    /**
     * Holds the title and selection-icon views of one track row.
     */
    public static final class TrackViewHolder
    {
        public TextView title;
        public ImageView selectionIcon;
    }
}
