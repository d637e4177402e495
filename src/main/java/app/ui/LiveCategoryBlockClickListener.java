/*
 * Toggles blocking for a category when its list row is clicked. The row image's content
 * description holds the state: "allowit" means allowed, so the click blocks the category, and any
 * other value unblocks it. Each toggle shows a toast and updates CategoryStore in the catptable
 * table, keyed by AppConfig.baseUrl plus the displayed name. It then swaps the icon and
 * description so the next click reverses it.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.media.alriyadtifi.HideMobileCatActivity;
import com.media.alriyadtifi.R;

import app.livetv.db.CategoryStore;

public final class LiveCategoryBlockClickListener implements AdapterView.OnItemClickListener {
    public final CategoryStore categoryList;
    public final HideMobileCatActivity activity;

    public LiveCategoryBlockClickListener(HideMobileCatActivity activity, CategoryStore categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            ImageView imgv = (ImageView) view.findViewById(R.id.cat_img);
            final TextView t1 = (TextView) view.findViewById(R.id.cat_name);
            // A row whose image has no content description throws here. The catch only prints the
            // error, so nothing changes and no toast appears.
            if (imgv.getContentDescription().equals("allowit")) {
                Toast.makeText(this.activity, t1.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                this.categoryList.block(AppConfig.baseUrl + t1.getText().toString(), "catptable");
                imgv.setBackgroundResource(R.drawable.lock_pic);
                imgv.setContentDescription("lockit");
            } else {
                Toast.makeText(this.activity, t1.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                this.categoryList.unblock(AppConfig.baseUrl + t1.getText().toString(), "catptable");
                imgv.setBackgroundResource(R.drawable.allow_pic);
                imgv.setContentDescription("allowit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
