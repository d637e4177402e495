/*
 * Toggles blocking for a movie category when its row is clicked, using the row image's content
 * description as the current state. "allowit" is treated as allowed and becomes "lockit", and
 * anything else becomes "allowit". Each change is shown in a toast and written to CategoryStore's
 * movieptable table under AppConfig.baseUrl joined with the shown name, so the stored key depends
 * on that exact label text.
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

public final class MovieCategoryBlockClickListener implements AdapterView.OnItemClickListener {
    public final CategoryStore categoryList;
    public final HideMobileCatActivity activity;

    public MovieCategoryBlockClickListener(HideMobileCatActivity activity, CategoryStore categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            ImageView imgv = (ImageView) view.findViewById(R.id.cat_img);
            final TextView t1 = (TextView) view.findViewById(R.id.cat_name);
            // Any exception, such as a null content description or a missing view id, is printed
            // and leaves both the store and the icon unchanged.
            if (imgv.getContentDescription().equals("allowit")) {
                Toast.makeText(this.activity, t1.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                this.categoryList.block(AppConfig.baseUrl + t1.getText().toString(), "movieptable");
                imgv.setBackgroundResource(R.drawable.lock_pic);
                imgv.setContentDescription("lockit");
            } else {
                Toast.makeText(this.activity, t1.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                this.categoryList.unblock(AppConfig.baseUrl + t1.getText().toString(), "movieptable");
                imgv.setBackgroundResource(R.drawable.allow_pic);
                imgv.setContentDescription("allowit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
