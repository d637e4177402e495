/*
 * Binds LiveStream entries to rows that show the channel name and a logo loaded through Glide. The
 * caller chooses the row layout, and that layout must contain chan_logo and chan_name. A view
 * holder stored in each row's tag lets recycled rows skip the findViewById lookups.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.LiveStream;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class ChannelAdapter extends ArrayAdapter<LiveStream> {

    public Context context;
    /**
     * The empty Vector is replaced in the constructor by the caller's vector. That same vector
     * backs ArrayAdapter, so getView and the base class read one list.
     */
    public Vector<LiveStream> items = new Vector<LiveStream>();
    public int layoutRes;

    public ChannelAdapter(Context context, int layoutRes, Vector<LiveStream> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ChannelViewHolder holder;
        // A holder is created only when a row is first inflated. Recycled rows get it back from
        // their tag.
        if (view == null) {
            // The inflater comes from an Activity, so a non-Activity context throws
            // ClassCastException here.
            Activity act = (Activity) this.context;
            LayoutInflater lf = act.getLayoutInflater();
            view = lf.inflate(this.layoutRes, parent, false);
            holder = new ChannelViewHolder();
            holder.logo = view.findViewById(R.id.chan_logo);
            holder.name = view.findViewById(R.id.chan_name);
            view.setTag(holder);
        } else {
            holder = (ChannelViewHolder) view.getTag();
        }
        LiveStream stream = items.get(position);
        holder.name.setText(stream.name);
        // An empty icon loads only the placeholder drawable. A null icon makes isEmpty throw; the
        // catch logs it, and no image load is started for that row.
        try {
            if (stream.icon.isEmpty()) {
               Glide.with(context).load(R.drawable.placefinal2).into(holder.logo);
            } else {
                Glide.with(context).load(stream.icon).placeholder(R.drawable.placefinal2).into(holder.logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the two child views of one row so that rebinding skips the view lookups.
     */
    public static final class ChannelViewHolder {
        public ImageView logo;
        public TextView name;


    }
}
