/*
 * Renders category rows in one of three styles, chosen by the type passed at construction. Type 0
 * uses a plain text row with its logo hidden, type 1 uses the TV text row, and any other value
 * uses a row that adds a lock icon. Types 0 and 1 cast items to CharSequence, while the default
 * style casts them to Category. The caller must therefore fill the Vector with the class that
 * matches the type. Each getView call inflates a new row and ignores convertView.
 */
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

import app.ui.Category;

public final class CategoryListAdapter extends ArrayAdapter {

    /**
     * Final, so the row style is fixed for the adapter's lifetime.
     */
    public final int type;

    public Context context;
    /**
     * The same Vector is handed to the superclass, so getView indexes the data that the superclass
     * counts.
     */
    public Vector items;

    public CategoryListAdapter(Context context, Vector items, int type) {
        // The superclass layout follows the type: 1 gives category_text_item_tv, 2 gives
        // category_text_item21, and any other value, such as 0, gives text_item20.
        super(context, (type == 1) ? R.layout.category_text_item_tv
                : ((type == 2) ? R.layout.category_text_item21 : R.layout.text_item20), items);
        this.type = type;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Case 0 and case 1 match only those exact values, so types 2, 3 or -1 all reach the
        // default Category branch.
        switch (type) {
            case 0:
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.text_item20, parent, false);

                TextView catTitle = (TextView) rowView.findViewById(R.id.cat_name);
                ImageView catLogo = (ImageView) rowView.findViewById(R.id.cat_logo);

                // Throws ClassCastException if this entry is not a CharSequence.
                catTitle.setText((CharSequence) items.get(position));
                catLogo.setVisibility(View.GONE);

                return rowView;

            case 1:
                LayoutInflater inflaterTv = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowViewTv = inflaterTv.inflate(R.layout.category_text_item_tv, parent,
                        false);

                TextView tvLabel = (TextView) rowViewTv.findViewById(R.id.label);

                tvLabel.setText((CharSequence) items.get(position));
                return rowViewTv;

            default:
                LayoutInflater inflater21 = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView21 = inflater21.inflate(R.layout.category_text_item21, parent, false);

                TextView catLabel = (TextView) rowView21.findViewById(R.id.label);
                ImageView movieLock = (ImageView) rowView21.findViewById(R.id.movie_lock);

                // Here every entry must be a Category, and its title field supplies the label.
                catLabel.setText(((Category) items.get(position)).title);

                // A censored value of 0 hides the lock. Any other value, such as 1, shows it.
                if (((Category) items.get(position)).censored == 0)
                    movieLock.setVisibility(View.GONE);
                else
                    movieLock.setVisibility(View.VISIBLE);

                return rowView21;

        }

    }
}
