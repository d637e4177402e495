/*
 * Shows a short program guide in the TV layout, each row holding a start-to-end time range and a
 * title. Rows reuse their views through a holder kept in the tag.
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

public final class ShortEpgTvAdapter extends ArrayAdapter<LocalEpgProgram> {
  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    ShortEpgTvHolder shortEpgTvHolder;
    // A null entry throws once its fields are read below, and nothing here catches it.
    LocalEpgProgram item = getItem(i);
    if (view == null) {
      shortEpgTvHolder = new ShortEpgTvHolder();
      view = LayoutInflater.from(getContext()).inflate(R.layout.short_epg_layout_tv, viewGroup, false);
      shortEpgTvHolder.timeText = (TextView) view.findViewById(R.id.prog_time);
      shortEpgTvHolder.nameText = (TextView) view.findViewById(R.id.prog_name);
      view.setTag(shortEpgTvHolder);
    } else {
      shortEpgTvHolder = (ShortEpgTvHolder) view.getTag();
    }
    // Builds the range with string concatenation: start "20:00" and end "21:00" give "20:00 -
    // 21:00", and a null part shows as "null".
    shortEpgTvHolder.timeText.setText(item.start + " - " + item.end);
    shortEpgTvHolder.nameText.setText(item.title);
    return view;
  }

  public ShortEpgTvAdapter(Vector<LocalEpgProgram> vector, Context context) {
    // The vector passed in is the list the base adapter counts and getItem reads.
    super(context, R.layout.short_epg_layout_tv, vector);
  }


  public static final class ShortEpgTvHolder {
    public TextView nameText;
    public TextView timeText;
  }
}
