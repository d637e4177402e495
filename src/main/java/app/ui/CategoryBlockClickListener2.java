/*
 * Toggles a series category between blocked and allowed when its list row is tapped, using the row
 * icon's content description as the only record of its state. A description of "allowit" means
 * allowed: the tap blocks the category in the store under "seriesptable", shows the lock image and
 * sets the description to "lockit". Any other description unblocks the category, shows the allow
 * image and sets it back to "allowit".
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.livetv.db.CategoryStore;

import com.media.alriyadtifi.HideMobileCatActivity;
import com.media.alriyadtifi.R;

public final class CategoryBlockClickListener2 implements AdapterView.OnItemClickListener {
    public final HideMobileCatActivity activity;
    public final CategoryStore store;

    public CategoryBlockClickListener2(HideMobileCatActivity settingActivity, CategoryStore categoryStore) {
        this.activity = settingActivity;
        this.store = categoryStore;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            ImageView imageView = view.findViewById(R.id.cat_img);
            TextView textView = view.findViewById(R.id.cat_name);
            String str = "allowit";
            // If the icon has no content description, getContentDescription returns null, the
            // equals call throws, and the catch below logs it with nothing changed.
            if (imageView.getContentDescription().equals(str)) {
                StringBuilder sb = new StringBuilder();
                sb.append(textView.getText().toString());
                sb.append(" category is blocked.");
                Toast.makeText(activity, sb.toString(), Toast.LENGTH_SHORT).show();
                CategoryStore categoryStore = store;
                StringBuilder sb2 = new StringBuilder();
                // The store key is AppConfig.baseUrl followed by the row's category name, so a row
                // reading Sports is keyed as baseUrl plus "Sports"; block and unblock build it the
                // same way so they reach the same entry.
                sb2.append(AppConfig.baseUrl);
                sb2.append(textView.getText().toString());
                categoryStore.block(sb2.toString(), "seriesptable");
                imageView.setBackgroundResource(R.drawable.lock_pic);
                str = "lockit";
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(textView.getText().toString());
                sb3.append(" category is unblocked.");
                Toast.makeText(activity, sb3.toString(), Toast.LENGTH_SHORT).show();
                CategoryStore categoryStore2 = store;
                StringBuilder sb4 = new StringBuilder();
                sb4.append(AppConfig.baseUrl);
                sb4.append(textView.getText().toString());
                categoryStore2.unblock(sb4.toString(), "seriesptable");
                imageView.setBackgroundResource(R.drawable.allow_pic);
            }
            // Written after the store call, so the next tap on this row reads the new state and
            // takes the other branch.
            imageView.setContentDescription(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
