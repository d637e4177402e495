/*
 * Shows category names as checkboxes, where a ticked box means the name is not in the blocked list
 * stored for this adapter's category type. Each getView call reloads that list from CategoryStore,
 * choosing the table from the category string, then binds the row through a cached ViewHolder.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import app.livetv.db.CategoryStore;
import app.ui.AppConfig;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final  class CategoryAdapter2 extends ArrayAdapter<String> {

    public Context context;
    public Vector<String> names;
    /**
     * Replaced on every getView call by the store's blocked list; its entries are names with
     * AppConfig.baseUrl in front.
     */
    public Vector<String> checkedItems;
    public int layoutRes;
    public String category;
    public CategoryStore categoryStore;


    public  CategoryAdapter2(Context context, int layoutRes, Vector<String> names, String cat) {
        super(context, layoutRes, names);
        this.layoutRes = layoutRes;
        this.context = context;
        this.category = cat;
        categoryStore = new CategoryStore(context);
        this.checkedItems = new Vector<>();
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("CatCustomArrayAdapter", "getView: called in manage category...");
        checkedItems.clear();
        // Matching ignores case; if the category is none of live, vod or series, the list stays
        // empty and every row is shown ticked.
        if(category.equalsIgnoreCase("live")){
            checkedItems = categoryStore.getBlocked("catptable");
        }

        if(category.equalsIgnoreCase("vod")){
            checkedItems = categoryStore.getBlocked("movieptable");
        }
        if(category.equalsIgnoreCase("series")){
            checkedItems = categoryStore.getBlocked("seriesptable");
        }

        ViewHolder viewHolder;

        if (convertView == null) {
            // The context must be an Activity for this cast; a row is inflated only when no
            // recycled view is passed in.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutRes, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.cat_checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.checkBox.setText(names.get(position));

        // Blocked entries carry the base URL in front, so with baseUrl "B" the row "News" is
        // looked up as "BNews".
        String name = AppConfig.baseUrl+names.get(position);
        if(checkedItems.contains(name)){
            viewHolder.checkBox.setChecked(false);
        } else {
            viewHolder.checkBox.setChecked(true);
        }

        return convertView;
    }

    public static final class ViewHolder {


        public CheckBox checkBox;


    }

}
