/*
 * Fills channel rows from LiveStream objects with a name, a number, a logo loaded through Glide,
 * EPG text, a progress bar reset to zero and a favourite icon. The favourite icon is driven by the
 * shared AppData.favouriteNames collection. Rows are reused through a ViewHolder kept in the row
 * tag. getView hides the icon when the static store is null or the favourites collection is null
 * or empty. The context must be an Activity, because its layout inflater is used to build rows.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.livetv.db.FavouritesStore;
import app.model.LiveStream;
import app.ui.AppData;
import app.common.StringUtils;
import com.bumptech.glide.Glide;

public final class ChannelListAdapter extends ArrayAdapter<LiveStream> {
    /**
     * This field is static and shared by all instances. Each constructor call replaces it with a
     * store built from that adapter's context.
     */
    public static FavouritesStore favoriteStore;
    public Context context;
    public int layoutResourceId;
    /**
     * The empty Vector is replaced in the constructor, so getView reads the caller's Vector.
     */
    public Vector<LiveStream> channels = new Vector<LiveStream>();

    public ChannelListAdapter(Context context, int layoutResourceId,
                              Vector<LiveStream> channels) {
        super(context, layoutResourceId, channels);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.channels = channels;
        favoriteStore = new FavouritesStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Throws ClassCastException if the adapter was built with a non-Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();

            holder.logo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.name = (TextView) row.findViewById(R.id.chan_name);
            holder.number = (TextView) row.findViewById(R.id.chan_number);
            ImageView timeshiftClock = (ImageView) row.findViewById(R.id.timeshift_clock);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);
            holder.epgText = (TextView) row.findViewById(R.id.chan_epg);
            holder.progressBar = (SeekBar) row.findViewById(R.id.ch_progressBar);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();

        }

        LiveStream mv = channels.get(position);
        holder.name.setText(mv.name);
        // num is turned into text through the builder, so a channel number of 12 shows as "12".
        holder.number.setText(StringUtils.newBuilder("").append(mv.num).toString());

        // An empty icon loads the placeholder drawable directly. Otherwise the icon URL loads,
        // with the placeholder shown until it arrives. Any exception is printed and the row is
        // still returned.
        try {
            if (mv.icon.isEmpty())
                Glide.with(this.context).load(R.drawable.placefinal2).into(holder.logo);
            else
                Glide.with(this.context).load(mv.icon).placeholder(R.drawable.placefinal2).into(holder.logo);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The result of this check is not used.
        mv.archive.equals("0");
        // When epgId is null, the EPG text is left untouched. An empty id shows "  - No Epg", and
        // an id of "News" shows "  - News".
        if (mv.epgId != null) {
            if (!mv.epgId.isEmpty())
                holder.epgText.setText(StringUtils.newBuilder("  - ").append(mv.epgId).toString());
            else
                holder.epgText.setText("  - No Epg");
        }

        // The bar is set to 0 on every bind, including recycled rows.
        holder.progressBar.setProgress(0);

        // Matching is by channel name. Two channels with the same name therefore both show the
        // icon when that name is in favouriteNames.
        if (favoriteStore != null && AppData.favouriteNames != null && !AppData.favouriteNames.isEmpty()) {
            if (AppData.favouriteNames.contains(mv.name))
                holder.favIcon.setVisibility(View.VISIBLE);
            else
                holder.favIcon.setVisibility(View.GONE);
        } else {
            holder.favIcon.setVisibility(View.GONE);
        }

        return row;

    }

    public static final class ViewHolder {
        public SeekBar progressBar;
        public TextView number;
        public TextView name;
        public TextView epgText;
        public ImageView logo;
        public ImageView favIcon;
    }
}
