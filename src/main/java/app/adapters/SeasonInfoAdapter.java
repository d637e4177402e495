/*
 * Shows each IntRange as a season row in season_info_layout. The range's start is displayed as the
 * season number and its end as the episode count. Rows are reused through a holder stored in the
 * view tag.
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

public final class SeasonInfoAdapter extends ArrayAdapter<IntRange> {

    public SeasonInfoAdapter(Vector<IntRange> data, Context context) {
        super(context, R.layout.season_info_layout, data);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        IntRange range=getItem(position);
        ViewHolder holder;
        if (view == null) {
            holder=new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.season_info_layout, parent, false);
            holder.seasonNumber = view.findViewById(R.id.season_number);
            holder.episodeCount = view.findViewById(R.id.season_episode_count);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }
        try {
            // For example, start 2 and end 10 display "2" and "10 Episodes". The label has no
            // singular form, so an end of 1 shows "1 Episodes".
            holder.seasonNumber.setText(""+range.start);
            holder.episodeCount.setText(range.end+" Episodes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the two text views of a season row.
     */
    public static final class ViewHolder {
        public TextView seasonNumber;
        public TextView episodeCount;


    }
}
