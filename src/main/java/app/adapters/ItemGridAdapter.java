/*
 * Binds grid rows of M3U movies and series: the name, a Glide-loaded logo or placeholder, a
 * favourite mark when the item's key is in AppData.favouriteIds, and a watch progress bar. The
 * progress comes from ProgressStore by item name and is recomputed from the stored time and
 * duration every time a row is drawn.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.livetv.db.ProgressStore;
import app.model.StreamIndex;
import app.ui.AppData;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.R;

import java.util.Vector;

import app.util.ProgressCalculator;

/**
 * M3U movie and series grid row with logo, favourite mark and watch progress.
 */
public final class ItemGridAdapter extends ArrayAdapter<StreamIndex> {
  public Context context;
  public int layoutRes;
  public Vector<StreamIndex> items;
  public ProgressCalculator progressCalc;
  public ProgressStore progressStore;

  public ItemGridAdapter(Context context, int layoutRes, Vector<StreamIndex> items) {
    super(context, layoutRes, items);
    this.context = context;
    this.layoutRes = layoutRes;
    this.items = items;
    this.progressStore = new ProgressStore(context);
    this.progressCalc = new ProgressCalculator();
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      // Casting to Activity means the context must be an Activity, or this line throws
      // ClassCastException.
      view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutRes, viewGroup, false);
    }
    TextView label = (TextView) view.findViewById(R.id.label);
    ImageView logoView = (ImageView) view.findViewById(R.id.movie_logo);
    ImageView favIcon = (ImageView) view.findViewById(R.id.fav_icon);
    SeekBar progressBar = (SeekBar) view.findViewById(R.id.movie_progressBar);
    RelativeLayout progressLayout = (RelativeLayout) view.findViewById(R.id.movie_progress_layout);
    StreamIndex item = this.items.get(i);
    label.setText(item.name);
    try {
      // A null or empty logo loads the placeholder directly, since there is no address for Glide
      // to fetch.
      if (item.logo == null || item.logo.isEmpty()) {
        Glide.with(this.context).load(R.drawable.placefinal2).into(logoView);
      } else {
        Glide.with(this.context).load(item.logo).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(logoView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The favourite key is series_stream_id when it is set and the name otherwise, so series and
    // plain movies are looked up by different keys.
    favIcon.setVisibility(AppData.favouriteIds.contains(item.series_stream_id != null ? item.series_stream_id : item.name) ? View.VISIBLE : View.GONE);
    try {
      // The bar is hidden and reset first because a recycled view may still show the previous
      // item's progress.
      progressLayout.setVisibility(View.GONE);
      progressBar.setProgress(0);
      if (this.progressStore.getNames().contains(item.name)) {
        // Both values are stored as text and parsed here; a missing or null value comes back as
        // "0". An unparseable value throws into the catch below before the layout is shown, so the
        // bar stays hidden.
        progressBar.setProgress(this.progressCalc.getProgressPercentage(Long.parseLong(this.progressStore.getTime(item.name)), Long.parseLong(this.progressStore.getDuration(item.name))));
        progressLayout.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }
}
