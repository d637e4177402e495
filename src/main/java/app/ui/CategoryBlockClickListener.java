/*
 * Toggles whether a live category is hidden when its row is tapped in the hide-categories screen.
 * A checked box means shown: tapping it unchecks the box and records a block in the catptable
 * store, while tapping an unchecked box reverses that. The stored key is AppConfig.baseUrl
 * followed by the label, so blocks are kept per server and match the key
 * LiveStreamsResponseListener checks.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import app.livetv.db.CategoryStore;

import com.media.alriyadtifi.HideCatActivity;
import com.media.alriyadtifi.R;

public final class CategoryBlockClickListener implements AdapterView.OnItemClickListener {
    public final HideCatActivity activity;
    public final CategoryStore store;

    public CategoryBlockClickListener(HideCatActivity activity, CategoryStore store) {
        this.activity = activity;
        this.store = store;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            CheckBox ctv = (CheckBox) view.findViewById(R.id.cat_checkbox);

            if (ctv.isChecked()) {
                Toast.makeText(activity, ctv.getText().toString() + " category is blocked.",
                        Toast.LENGTH_SHORT).show();
                ctv.setChecked(false);
                // Blocking one category also clears the activity's live checkbox; unblocking
                // leaves that checkbox as it is.
                activity.liveCheckBox.setChecked(false);
                store.block(AppConfig.baseUrl + ctv.getText().toString(), "catptable");
            } else {
                Toast.makeText(activity, ctv.getText().toString() + " category is unblocked.",
                        Toast.LENGTH_SHORT).show();
                ctv.setChecked(true);
                store.unblock(AppConfig.baseUrl + ctv.getText().toString(), "catptable");
            }
        } catch (Exception e) {
            // Any failure, such as a row without cat_checkbox, is only printed; a toast or
            // checkbox change already made stays.
            e.printStackTrace();
        }
    }
}
