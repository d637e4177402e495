/*
 * Binds IntRange entries to season rows using the TV layout season_info_layout_tv. Each row shows
 * start as the season number and end followed by " Episodes". Inflated rows keep a holder in their
 * tag so recycled rows are rebound without lookups.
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

public final class SeasonInfoTvAdapter extends ArrayAdapter<IntRange> {

    public SeasonInfoTvAdapter(Vector<IntRange> data, Context context) {
        super(context, R.layout.season_info_layout_tv, data);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        IntRange range=getItem(position);
        ViewHolder holder;
        if (view == null) {
            holder=new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.season_info_layout_tv, parent, false);
            holder.seasonNumber = view.findViewById(R.id.season_number);
            holder.episodeCount = view.findViewById(R.id.season_episode_count);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }
        try {
            // For example, a range with start 1 and end 8 shows "1" and "8 Episodes". No bounds
            // check is made on either number.
            holder.seasonNumber.setText(""+range.start);
            holder.episodeCount.setText(range.end+" Episodes");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the season-number and episode-count views for one TV row.
     */
    public static final class ViewHolder {
        public TextView seasonNumber;
        public TextView episodeCount;


    }
}
