/*
 * Fills the phone audio track rows from id and title pairs. Each row is inflated once, and its two
 * text views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the view
 * lookups.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.model.IdTitle;
import app.common.StringUtils;

/**
 * Phone rows of the audio tracks as id and title pairs; AudioTrackListAdapter is the TV one.
 */
public final class AudioTrackAdapter extends ArrayAdapter<IdTitle> {

    public AudioTrackAdapter(Vector<IdTitle> users, Context context) {
        super(context, R.layout.audio_track_layout, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        IdTitle item = getItem(position);
        ViewHolder viewHolder;

        // A recycled view already carries the holder set on its first inflation, so only new views
        // need findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.audio_track_layout, parent, false);
            viewHolder.id = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.name = (TextView) convertView.findViewById(R.id.audio_name);
            // The else branch reads this tag back; without it, a recycled row would get a null
            // holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The id is appended to an empty builder so the view receives it as text.
        viewHolder.id.setText(StringUtils.newBuilder("").append(item.id).toString());
        viewHolder.name.setText(item.title);

        return convertView;

    }

    /**
     * Holds the two views of one row; one instance lives in the tag of each inflated row.
     */
    public static final class ViewHolder {
        public TextView id;
        public TextView name;
    }
}
