/*
 * Lists EPG programmes in the TV row layout. Each row shows the programme title and a time range
 * cut from the start and end strings. A ViewHolder kept in the row tag spares the view lookups on
 * reused rows. The range is recomputed on each getView call into the dateString field.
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

import app.model.EpgProgram;
import app.common.StringUtils;

public final class EpgListingTvAdapter extends ArrayAdapter<EpgProgram> {

    /**
     * This field is reset to "" at the top of each getView, so it never carries text from one row
     * into another.
     */
    public String dateString;

    public EpgListingTvAdapter(Vector<EpgProgram> users, Context context) {
        super(context, R.layout.epg_listing_row_item_tv, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EpgProgram item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater2 = LayoutInflater.from(getContext());
            convertView = inflater2.inflate(R.layout.epg_listing_row_item_tv, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.program_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        dateString = "";

        // Keeps whatever follows the first space, so a start of "day 08:30" yields "08:30".
        // Without a space past index 0, the start part stays empty.
        int startIndex = item.start.indexOf(" ");
        if (startIndex > 0) {
            dateString = item.start.substring(startIndex + 1);
        }
        dateString = StringUtils.concat(new StringBuilder(), dateString, " - ");

        // The end is cut the same way, so an end of "day 09:00" adds "09:00". An end with no
        // space, or only a leading space, adds nothing.
        int endIndex = item.end.indexOf(" ");
        if (endIndex > 0) {
            dateString = dateString + item.end.substring(endIndex + 1);
        }

        viewHolder.name.setText(item.title);
        // Set on every call, so a recycled row loses its previous range.
        viewHolder.date.setText(dateString);

        return convertView;

    }

    public static final class ViewHolder {
        public TextView name;
        public TextView date;
    }
}
