/*
 * Lists RadioStation names, one text_item_radio_box row each. Views are reused through a holder
 * saved in the row's tag. Items come from getItem, so the vector given to the constructor is the
 * data source.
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

public final class RadioBoxListAdapter extends ArrayAdapter<RadioStation> {
  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    RadioBoxHolder holder;
    // The item is fetched before any view work, and a null entry throws when its name is read;
    // that throw is not caught.
    RadioStation radio = getItem(i);
    if (view == null) {
      holder = new RadioBoxHolder();
      view = LayoutInflater.from(getContext()).inflate(R.layout.text_item_radio_box, viewGroup, false);
      holder.nameView = (TextView) view.findViewById(R.id.chan_name);
      view.setTag(holder);
    } else {
      holder = (RadioBoxHolder) view.getTag();
    }
    // StringBuilder.append turns a null name into the text "null" instead of throwing.
    holder.nameView.setText(new StringBuilder("").append(radio.name).toString());
    return view;
  }

  public RadioBoxListAdapter(Vector<RadioStation> vector, Context context) {
    super(context, R.layout.text_item_radio_box, vector);
  }


  public static final class RadioBoxHolder {
    public TextView nameView;
  }
}
