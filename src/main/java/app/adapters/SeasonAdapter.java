/*
 * Lists seasons, one row per IntRange, where start is shown as the season number and end as its
 * episode count, reusing recycled rows through a ViewHolder.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.IntRange;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final  class SeasonAdapter extends ArrayAdapter<IntRange> {

    public Context context;
    public Vector<IntRange> seasons;
    public int layoutRes;

    public SeasonAdapter(Context context, int layoutRes, Vector<IntRange>seasons) {
        super(context, layoutRes,seasons);
        this.layoutRes = layoutRes;
        this.context = context;
        this.seasons = seasons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure during inflation or binding is printed, and convertView is returned as it
        // stands at that point.
        try {

            ViewHolder viewHolder;

            if (convertView == null) {
                // Needs an Activity context; a fresh row caches both TextViews in its tag so
                // recycled rows skip findViewById.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutRes, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.seasonTv = convertView.findViewById(R.id.season_tv);
                viewHolder.episodeTv = convertView.findViewById(R.id.episode_tv);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // An IntRange with start 2 and end 10 reads "Season 2" and "10 Episode".
            viewHolder.seasonTv.setText("Season " + seasons.get(position).start);
            viewHolder.episodeTv.setText(seasons.get(position).end + " Episode");

        } catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    public static final class ViewHolder {


        public TextView seasonTv, episodeTv;


    }

}
