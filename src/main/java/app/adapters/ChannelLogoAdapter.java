/*
 * Binds StreamIndex entries to rows that show a name and a logo, reusing recycled rows through a
 * holder kept in each view's tag. One constructor uses text_item49 and the other takes a layout
 * from the caller. Any layout used must contain chan_logo and chan_name.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.StreamIndex;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.R;

import java.util.Objects;
import java.util.Vector;

/**
 * Logo grid of stream entries showing each entry's name and logo, with a placeholder when there is
 * no logo.
 */
public final class ChannelLogoAdapter extends ArrayAdapter<StreamIndex> {
  public Context context;
  public Vector<StreamIndex> channels = new Vector<>();
  public int layoutRes;

  /**
   * Raw Vector: the same list object backs the ArrayAdapter base and the channels field.
   */
  public ChannelLogoAdapter(Context context, Vector vector) {
    super(context, R.layout.text_item49, vector);
    this.layoutRes = R.layout.text_item49;
    this.context = context;
    this.channels = vector;
  }

  /**
   * Every row is inflated from layoutRes, so a custom layout missing chan_name or chan_logo leaves
   * the holder fields null.
   */
  public ChannelLogoAdapter(Context context, int layoutRes, Vector<StreamIndex> vector) {
    super(context, layoutRes, vector);
    this.layoutRes = layoutRes;
    this.context = context;
    this.channels = vector;
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    ChannelLogoHolder channelLogoHolder;
    if (view == null) {
      // Casting the context to Activity fails for any other Context type.
      view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutRes, viewGroup, false);
      channelLogoHolder = new ChannelLogoHolder();
      channelLogoHolder.logoView = (ImageView) view.findViewById(R.id.chan_logo);
      channelLogoHolder.nameView = (TextView) view.findViewById(R.id.chan_name);
      view.setTag(channelLogoHolder);
    } else {
      channelLogoHolder = (ChannelLogoHolder) view.getTag();
    }
    StreamIndex channelIndex = this.channels.get(i);
    try {
      // A null entry throws here and is caught, which leaves the name unset.
      Objects.requireNonNull(channelIndex);
      channelLogoHolder.nameView.setText(channelIndex.name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // The logo step repeats the null check in its own try, so a name failure does not stop it
      // and each step is caught on its own.
      Objects.requireNonNull(channelIndex);
      // The placeholder covers the loading time and the error drawable replaces a logo that fails
      // to load.
      Glide.with(this.context).load(channelIndex.logo).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogoHolder.logoView);
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    return view;
  }


  public static final class ChannelLogoHolder {
    public TextView nameView;
    public ImageView logoView;
  }
}
