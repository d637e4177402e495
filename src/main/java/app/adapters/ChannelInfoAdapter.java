/*
 * Fills a ListView-style list with LiveStream channels, one text_item49 row each, showing the
 * channel number, its name and its logo. Rows are recycled: the first inflation caches its child
 * views in a holder stored as the view's tag, and later calls read the holder back from the tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.LiveStream;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.R;

import java.util.Vector;

public final class ChannelInfoAdapter extends ArrayAdapter<LiveStream> {
  public Context context;
  public Vector<LiveStream> channels = new Vector<>();
  public int layoutRes;

  /**
   * Takes a raw Vector. The same object goes to the ArrayAdapter base and into channels, so count
   * and binding read one list.
   */
  public ChannelInfoAdapter(Context context, Vector vector) {
    super(context, R.layout.text_item49, vector);
    this.layoutRes = R.layout.text_item49;
    this.context = context;
    this.channels = vector;
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    ChannelInfoHolder channelInfoHolder;
    if (view == null) {
      // The context must be an Activity, because its inflater is taken through a cast. Inflating
      // with the parent but without attaching it keeps the parent's layout params.
      view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutRes, viewGroup, false);
      channelInfoHolder = new ChannelInfoHolder();
      channelInfoHolder.logoView = (ImageView) view.findViewById(R.id.chan_logo);
      channelInfoHolder.nameView = (TextView) view.findViewById(R.id.chan_name);
      view.setTag(channelInfoHolder);
    } else {
      channelInfoHolder = (ChannelInfoHolder) view.getTag();
    }
    LiveStream channelInfo = this.channels.get(i);
    try {
      // Joins number and name with two spaces: num 5 and name "News" give "5  News".
      channelInfoHolder.nameView.setText(channelInfo.num + "  " + channelInfo.name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (channelInfo.icon.isEmpty()) {
        Glide.with(this.context).load(R.drawable.placefinal2).into(channelInfoHolder.logoView);
      } else {
        // The placeholder shows while the logo loads; an empty icon string skips the network load
        // and shows the placeholder directly.
        Glide.with(this.context).load(channelInfo.icon).placeholder(R.drawable.placefinal2).into(channelInfoHolder.logoView);
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    channelInfo.archive.equals("0");
    return view;
  }


  public static final class ChannelInfoHolder {
    public ImageView logoView;
    public TextView nameView;
  }
}
