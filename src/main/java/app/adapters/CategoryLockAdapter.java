/*
 * Draws each row of the hide-category list with a lock or allow icon taken from CategoryStore. The
 * constructor maps the type to one of the store's three tables. Every time getView binds a row, it
 * looks up the server-prefixed name in that table's blocked list, so blocks changed through the
 * store show the next time the row is drawn.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.livetv.db.CategoryStore;
import app.ui.AppConfig;

/**
 * Phone rows of the hide-category screen: the category name and a lock or allow icon, whose
 * content description ("lockit" / "allowit") the click listeners read.
 */
public final class CategoryLockAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> names;
    public String table;
    public CategoryStore categoryStore;

    /** type is "live", "vod" or "series". */
    public CategoryLockAdapter(Context context, Vector<String> names, String type) {
        super(context, R.layout.hide_category_lock_item, names);
        this.context = context;
        this.names = names;
        // Any type other than "live" or "vod", including a misspelt one, falls to seriesptable.
        this.table = type.equals("live") ? "catptable" : type.equals("vod") ? "movieptable" : "seriesptable";
        this.categoryStore = new CategoryStore(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.hide_category_lock_item, parent, false);
        }
        ImageView lockView = (ImageView) view.findViewById(R.id.cat_img);
        TextView nameView = (TextView) view.findViewById(R.id.cat_name);
        String name = names.get(position);
        nameView.setText(name);
        // The blocked key is AppConfig.baseUrl plus the name, so blocks made under one server do
        // not show under another.
        if (categoryStore.getBlocked(table).contains(AppConfig.baseUrl + name)) {
            lockView.setBackgroundResource(R.drawable.lock_pic);
            // Both branches set the icon and the description, so a recycled row never keeps the
            // previous row's state.
            lockView.setContentDescription("lockit");
        } else {
            lockView.setBackgroundResource(R.drawable.allow_pic);
            lockView.setContentDescription("allowit");
        }
        return view;
    }
}
