/*
 * Lists EPG programmes in the mobile row layout. Each row shows the programme title and a time
 * range built from the start and end strings. Rows are reused through a ViewHolder in the tag. The
 * range text is rebuilt on each getView call in the dateString field.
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

public final class EpgListingMobileAdapter extends ArrayAdapter<EpgProgram> {

    /**
     * This field holds scratch text for one call. It is cleared at the start of each getView, so
     * afterwards it reflects only the last row bound.
     */
    public String dateString;

    public EpgListingMobileAdapter(Vector<EpgProgram> users, Context context) {
        super(context, R.layout.epg_listing_row_item_mobile, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EpgProgram item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.epg_listing_row_item_mobile, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.program_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        dateString = "";

        // Only the text after the first space is kept, so a start of "day 20:00" contributes
        // "20:00". A start with no space (index -1) or a leading space (index 0) contributes
        // nothing.
        int startIndex = item.start.indexOf(" ");
        if (startIndex > 0) {
            dateString = item.start.substring(startIndex + 1);
        }
        dateString = StringUtils.concat(new StringBuilder(), dateString, " - ");

        // The end part is added the same way, so an end of "day 21:00" appends "21:00". An end
        // with no space past index 0 appends nothing.
        int endIndex = item.end.indexOf(" ");
        if (endIndex > 0) {
            dateString = dateString + item.end.substring(endIndex + 1);
        }

        viewHolder.name.setText(item.title);
        // Title and range are set on every bind, so recycled rows show only the current programme.
        viewHolder.date.setText(dateString);

        return convertView;

    }

    public static final class ViewHolder {

        public TextView name;
        public TextView date;
    }
}
