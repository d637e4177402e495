/*
 * Turns a Vector of category names into list rows, with a layout picked by mode: the constructor
 * maps mode 1, 2 and 3 to three layouts and any other value to a fourth. getView builds a new row
 * on every call and casts each item to CharSequence, so the items must be strings. Only mode 0
 * also looks the name up in AppCache.channelIndex to show or hide a lock icon.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppCache;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class CategoryAdapter extends ArrayAdapter {

    public Vector items;
    public final int mode;
    public Context context;

    /**
     * The layout given to ArrayAdapter only serves the base class, since getView below picks its
     * own layout; for example, mode 2 passes category_mobile_item_list here and inflates the same
     * layout in case 2.
     */
    public CategoryAdapter(Context context, Vector items, int mode) {
        super(
                context,
                mode == 1 ? R.layout.text_item221 : (mode == 2 ? R.layout.category_mobile_item_list : (mode == 3 ? R.layout.category_text_item24 : R.layout.text_item_mobile)),
                items
        );
        this.mode = mode;
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Every branch inflates a fresh row and ignores the recycled view, so each scroll step
        // creates a new view.
        switch (mode) {
            case 0:
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview = li.inflate(R.layout.text_item_mobile, parent, false);
                TextView cat = returnview.findViewById(R.id.cat_name);
                ImageView lock = returnview.findViewById(R.id.movie_lock);

                cat.setText((CharSequence) items.get(position));
                // A name with no entry in channelIndex counts as unlocked. Example: a stored 0
                // hides the icon and a stored 3 shows it. Any exception from the lookup is logged
                // and the row is still returned.
                try {
                    // Show the lock icon only for categories with a non-zero flag
                    if (AppCache.channelIndex.get(items.get(position)) == null || AppCache.channelIndex.get(items.get(position)) == 0) {
                        lock.setVisibility(View.GONE);
                    } else {
                        lock.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return returnview;
            case 1:
                LayoutInflater li1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The cast to String throws ClassCastException for a non-string item, before the
                // row is built.
                Log.d("ChannelCustomArrayAdapt", "getView: " + ((String) items.get(position)));
                View returnview1 = li1.inflate(R.layout.text_item221, parent, false);
                TextView CAT = returnview1.findViewById(R.id.cat_name);
                CAT.setText((CharSequence) items.get(position));
                return returnview1;
            case 2:
                LayoutInflater li12 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview12 = li12.inflate(R.layout.category_mobile_item_list, parent, false);
                TextView CAT2 = returnview12.findViewById(R.id.label);
                CAT2.setText((CharSequence) items.get(position));
                return returnview12;
            // Mode 3 lands here, and so does any value other than 0, 1 or 2. For such a value the
            // constructor passed text_item_mobile, but this branch still inflates
            // category_text_item24.
            default:
                LayoutInflater li2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview2 = li2.inflate(R.layout.category_text_item24, parent, false);
                TextView CAT3 = returnview2.findViewById(R.id.label);
                CAT3.setText((CharSequence) items.get(position));
                return returnview2;
        }
    }

}
