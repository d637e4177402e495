/*
 * Displays season rows for the mobile layout season_mobile_info_layout, one per IntRange. The
 * range's start fills the season-number view and its end fills the episode-count text. A holder
 * kept in the view tag lets recycled rows skip findViewById.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IntRange;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class SeasonMobileInfoAdapter extends ArrayAdapter<IntRange> {

    public SeasonMobileInfoAdapter(Vector<IntRange> data, Context context) {
        super(context, R.layout.season_mobile_info_layout, data);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        IntRange range=getItem(position);
        SeasonMobileInfoViewHolder holder;
        if (view == null) {
            holder=new SeasonMobileInfoViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.season_mobile_info_layout, parent, false);
            holder.seasonNumber = view.findViewById(R.id.season_number);
            holder.episodeCount = view.findViewById(R.id.season_episode_count);
            view.setTag(holder);
        }else {
            holder=(SeasonMobileInfoViewHolder)view.getTag();
        }
        try {
            // For example, start 3 and end 12 produce "3" and "12 Episodes". An end of 0 reads "0
            // Episodes".
            holder.seasonNumber.setText(""+range.start);
            holder.episodeCount.setText(range.end+" Episodes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Keeps the two text views of a mobile season row for reuse.
     */
    public static final class SeasonMobileInfoViewHolder {
        public TextView seasonNumber;
        public TextView episodeCount;


    }
}
