/*
 * Shows a short program guide on mobile, each text_item row holding a program's start time and its
 * title. Rows are recycled through a holder stored as the view's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.LocalEpgProgram;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class ShortEpgMobileAdapter extends ArrayAdapter<LocalEpgProgram> {
  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    ShortEpgMobileHolder shortEpgMobileHolder;
    LocalEpgProgram item = getItem(i);
    if (view == null) {
      shortEpgMobileHolder = new ShortEpgMobileHolder();
      view = LayoutInflater.from(getContext()).inflate(R.layout.short_epg_mobile_layout, viewGroup, false);
      shortEpgMobileHolder.timeText = (TextView) view.findViewById(R.id.prog_time);
      shortEpgMobileHolder.nameText = (TextView) view.findViewById(R.id.prog_name);
      view.setTag(shortEpgMobileHolder);
    } else {
      shortEpgMobileHolder = (ShortEpgMobileHolder) view.getTag();
    }
    // Only the start is shown, with no end time. The StringBuilder turns a null start into "null"
    // instead of throwing.
    shortEpgMobileHolder.timeText.setText(new StringBuilder("").append(item.start).toString());
    // The title is passed as is; the item itself must be non-null or its fields throw.
    shortEpgMobileHolder.nameText.setText(item.title);
    return view;
  }

  public ShortEpgMobileAdapter(Vector<LocalEpgProgram> vector, Context context) {
    // The vector handed to the base class is what getItem reads for each position.
    super(context, R.layout.short_epg_mobile_layout, vector);
  }


  public static final class ShortEpgMobileHolder {
    public TextView nameText;
    public TextView timeText;
  }
}
