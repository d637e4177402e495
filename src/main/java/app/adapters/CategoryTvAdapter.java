/*
 * Builds TV-screen rows from a Vector of category names. The constructor maps mode 1 to
 * text_item_tv, mode 2 to text_item33 and any other value to text_item_tv_33. Mode 1 rows show
 * only the name and hide the logo. All other modes also check AppCache.channelIndex for a non-zero
 * value and show a lock icon if one is found. Rows are inflated anew on each getView call and
 * never reused.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppCache;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class CategoryTvAdapter extends ArrayAdapter {

    public Vector items;
    public final int mode;
    public Context context;

    /**
     * mode is fixed at construction. It chooses the layout passed to ArrayAdapter and also the
     * branch getView takes.
     */
    public CategoryTvAdapter(Context context, Vector items, int mode) {
        super(
                context,
                mode == 1 ? R.layout.text_item_tv : (mode == 2 ?R.layout.text_item33 :R.layout.text_item_tv_33),
                items
        );
        this.mode = mode;
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        switch (mode) {
            case 1:
                 LayoutInflater li1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview11 = li1.inflate(R.layout.text_item_tv, parent, false);
                TextView CAT1 = returnview11.findViewById(R.id.cat_name);
                ImageView catLogo = returnview11.findViewById(R.id.cat_logo);
                CAT1.setText((CharSequence) items.get(position));
                // The logo view is hidden on every row because this adapter never loads an image
                // into it.
                catLogo.setVisibility(View.GONE);
                return returnview11;
            // Java matches case 0 below even though it is written after default. So this branch
            // serves mode 2 and any value other than 0 or 1. For a value such as 5, the
            // constructor passed text_item_tv_33, but this branch inflates text_item33.
            default:
                LayoutInflater li12 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview12 =li12.inflate(R.layout.text_item33, parent, false);
                TextView cat2 = returnview12.findViewById(R.id.cat_name);
                ImageView lock2 = returnview12.findViewById(R.id.movie_lock);
                cat2.setText((CharSequence) items.get(position));
                try {
                    // This is the same rule as case 0: a missing or zero entry hides the lock. An
                    // exception is logged and the row is still returned.
                    if (AppCache.channelIndex.get(items.get(position)) == null || AppCache.channelIndex.get(items.get(position)) == 0) {
                        lock2.setVisibility(View.GONE);
                    } else {
                        lock2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return returnview12;
            // Mode 0 uses the same lock rule as the default branch, but with the text_item_tv_33
            // layout.
            case 0:
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View returnview = li.inflate(R.layout.text_item_tv_33, parent, false);
                TextView CAT = returnview.findViewById(R.id.cat_name);
                ImageView lock = returnview.findViewById(R.id.movie_lock);

                CAT.setText((CharSequence) items.get(position));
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
        }
    }
}
