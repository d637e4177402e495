package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.model.PositionState;

/**
 * Phone list of the ExoPlayer resize modes; each item's index is the mode and the ticked row is
 * the one whose selectedIndex equals its position.
 */
public final class AspectRatioAdapter extends ArrayAdapter<PositionState> {

    /** Names of the ExoPlayer resize modes 0 to 4. */
    public static final String[] MODE_NAMES = {"Fit", "Fixed width", "Fixed height", "Fill", "Zoom"};

    /**
     * items must hold one PositionState per mode, with index from 0 to 4; a larger index runs past
     * MODE_NAMES and throws when the row is drawn.
     */
    public AspectRatioAdapter(Vector<PositionState> items, Context context) {
        super(context, R.layout.aspect_ratio_layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionState item = getItem(position);
        // Recycled rows are reused as they are, so the title and the tick are both set again below
        // for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.aspect_ratio_layout, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
        ImageView trackChecked = (ImageView) convertView.findViewById(R.id.sel_track_iv);
        title.setText(MODE_NAMES[item.index]);
        // INVISIBLE rather than GONE keeps the tick's space, so ticked and unticked rows line up
        // the same.
        trackChecked.setVisibility(item.selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
