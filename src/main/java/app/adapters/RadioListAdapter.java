/*
 * Shows RadioStation names in text_item_radio rows. The row's name view is cached in a holder tag
 * and reused when ListView recycles the row. The vector passed to the base class is what getItem
 * reads.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.RadioStation;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class RadioListAdapter extends ArrayAdapter<RadioStation> {
  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    RadioHolder radioHolder;
    // Entries must be non-null: a null item fails when its name is read below, outside any try.
    RadioStation item = getItem(i);
    if (view == null) {
      radioHolder = new RadioHolder();
      view = LayoutInflater.from(getContext()).inflate(R.layout.text_item_radio, viewGroup, false);
      radioHolder.nameView = (TextView) view.findViewById(R.id.chan_name);
      view.setTag(radioHolder);
    } else {
      radioHolder = (RadioHolder) view.getTag();
    }
    // Appending to a StringBuilder gives a String, so a null name is shown as "null".
    radioHolder.nameView.setText(new StringBuilder("").append(item.name).toString());
    return view;
  }

  public RadioListAdapter(Vector<RadioStation> vector, Context context) {
    super(context, R.layout.text_item_radio, vector);
  }


  public static final class RadioHolder {
    public TextView nameView;
  }
}
