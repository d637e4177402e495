/*
 * Renders TrackItem entries as numbered rows with the item_track layout. A row's selection icon is
 * visible only when the item's selectedPosition equals that row's index. Rows are reused through a
 * holder kept in the view tag.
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

public final class TrackTvAdapter extends ArrayAdapter<TrackItem>
{
    /**
     * Shares the list given to ArrayAdapter. Rows are read from here by index, so positions must
     * stay in range of this list.
     */
    public ArrayList<TrackItem> items;

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        TrackTvViewHolder holder;
        TrackItem item= items.get(position);
        if (view == null)
        {
            holder=new TrackTvViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_track, parent, false);
            holder.title = view.findViewById(R.id.txtTitle);
            holder.selectionIcon = view.findViewById(R.id.sel_track_iv);
            view.setTag(holder);
        }
        else
        {
            holder=(TrackTvViewHolder)view.getTag();
        }
        Log.d("AvAdapterTv", "getView: " + position);
        // The display number is the index plus one. For example, position 2 with name "Stereo"
        // shows "3- Stereo".
        holder.title.setText((position + 1) + "- " + item.name);
        // For example, if the item at position 1 has selectedPosition 1, row 1 shows the icon.
        // Every other row hides it, keeping its space because INVISIBLE is used.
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

    public TrackTvAdapter(Context context, ArrayList<TrackItem> items)
    {
        super(context, R.layout.item_track, items);
        this.items=items;
    }

    /**
     * Caches the title and icon views for one TV track row.
     */
    public static final class TrackTvViewHolder
    {
        public TextView title;
        public ImageView selectionIcon;
    }
}
