/*
 * Shows each NamedPair as one text row holding its key, reusing recycled row views through a
 * ViewHolder tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.NamedPair;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final  class LabelAdapter extends ArrayAdapter<NamedPair> {

    public Context context;
    /**
     * The empty initial vector is replaced by the constructor's list, which is also the list
     * handed to ArrayAdapter, so both read the same items.
     */
    public Vector<NamedPair> items = new Vector<>();
    public int layoutRes;

    public LabelAdapter(Context context, int layoutRes, Vector<NamedPair> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Requires an Activity context; inflation happens only when there is no recycled view,
            // whose tag then holds the label lookup.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.label = convertView.findViewById(R.id.label);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NamedPair item = items.get(position);
        // Only the pair's key is displayed.
        viewHolder.label.setText(item.key);

        return convertView;
    }

    public static final class ViewHolder {


        public TextView label;


    }

}
