/*
 * List adapter that shows each EPG program as a row with its title and a start-to-end time span.
 * Rows are recycled through a ViewHolder kept in the view's tag, so a row's two TextViews are
 * looked up only when it is first inflated.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.EpgProgram;

import app.common.StringUtils;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class EpgListAdapter extends ArrayAdapter<EpgProgram> {

    /**
     * Rebuilt on every getView call, so afterwards it holds only the span of the last row drawn.
     */
    public String dateText;

    public EpgListAdapter(Vector<EpgProgram> data, Context context) {
        super(context, R.layout.epg_listing_row_item, data);
    }

    public static final class ViewHolder {
        public TextView name, date;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        EpgProgram p = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.epg_listing_row_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.program_name);
            holder.date = (TextView) convertView.findViewById(R.id.program_date);
            convertView.setTag(holder);
        } else {
            // A recycled view must have been inflated by this adapter, or its tag is not a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        dateText = "";
        int index;

        // Keeps the text after the first space: a start of day 10:00 gives 10:00. With no space,
        // or one at index 0, that side stays empty; a null start or end throws.
        index = p.start.indexOf(" ");
        if (index > 0) {
            dateText = p.start.substring(index + 1);
        }

        // The separator goes in even when one or both sides are empty.
        dateText = StringUtils.concat(new StringBuilder(), dateText, " - ");

        index = p.end.indexOf(" ");
        if (index > 0) {
            dateText += p.end.substring(index + 1);
        }

        holder.name.setText(p.title);
        holder.date.setText(dateText);

        return convertView;
    }
}
