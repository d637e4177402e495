/*
 * Binds Movie entries to recycled grid rows, with each row's views kept in a holder in the view's
 * tag. Each row gets the movie name and a poster. A favourite badge appears when
 * AppData.favouriteIds contains the streamId. A progress bar comes from ProgressStore and is
 * looked up by movie name. A "new" badge appears for movies added within the last days. The stores
 * are built in the constructor, while the date helper and format come from the caller. Every bind
 * resets the badges and the progress bar first, because recycled rows would otherwise keep the
 * previous movie's state.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.model.Movie;
import app.ui.AppData;
import app.ui.DateUtils;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import app.util.ProgressCalculator;

public final class ProgramListAdapter extends ArrayAdapter<Movie> {
  public DateUtils dateChecker;
  /**
   * Formats the current time and is passed to daysBetween along with a string built with the
   * pattern yyyy-MM-dd HH:mm:ss.
   */
  public SimpleDateFormat dateFormat;
  public FavouritesStore favStore;
  public Context context;
  public int layoutRes;
  public Vector<Movie> programs = new Vector<>();
  public ProgressCalculator progressCalc;
  public ProgressStore progressStore;

  public ProgramListAdapter(Context context, int i, Vector<Movie> vector, DateUtils dateUtils, SimpleDateFormat simpleDateFormat) {
    super(context, i, vector);
    this.layoutRes = i;
    this.context = context;
    this.programs = vector;
    this.favStore = new FavouritesStore(context);
    this.progressStore = new ProgressStore(context);
    this.progressCalc = new ProgressCalculator();
    this.dateChecker = dateUtils;
    this.dateFormat = simpleDateFormat;
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    ProgramHolder programHolder;
    if (view == null) {
      view = ((Activity) this.context).getLayoutInflater().inflate(this.layoutRes, viewGroup, false);
      programHolder = new ProgramHolder();
      // The label view gets the movie name.
      programHolder.timeText = (TextView) view.findViewById(R.id.label);
      programHolder.logoView = (ImageView) view.findViewById(R.id.movie_logo);
      programHolder.favIcon = (ImageView) view.findViewById(R.id.fav_icon);
      programHolder.progressBar = (SeekBar) view.findViewById(R.id.movie_progressBar);
      programHolder.progressLayout = (RelativeLayout) view.findViewById(R.id.movie_progress_layout);
      programHolder.newBadge = (TextView) view.findViewById(R.id.new_icon_tv);
      view.setTag(programHolder);
    } else {
      programHolder = (ProgramHolder) view.getTag();
    }
    Movie movie = this.programs.get(i);
    programHolder.timeText.setText(movie.name);
    if (!"null".equals(movie.rating)) {
      String str = movie.rating;
      if (str != null) {
        Objects.requireNonNull(str);
      }
    }
    try {
      // A null or empty icon skips the network load. Otherwise the placeholder shows while loading
      // and also replaces a failed load.
      if (movie.icon == null || movie.icon.isEmpty()) {
        Glide.with(this.context).load(R.drawable.placeholderblue1).into(programHolder.logoView);
      } else {
        Glide.with(this.context).load(movie.icon).placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(programHolder.logoView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Favourites are matched by streamId against the shared AppData.favouriteIds; favStore is only
    // tested for null.
    if (this.favStore != null && AppData.favouriteIds != null && !AppData.favouriteIds.isEmpty() && AppData.favouriteIds.contains(movie.streamId)) {
      programHolder.favIcon.setVisibility(View.VISIBLE);
    } else {
      programHolder.favIcon.setVisibility(View.GONE);
    }
    try {
      // The bar is hidden and zeroed before the lookup, so any failure below leaves it hidden
      // rather than showing a recycled row's progress.
      programHolder.progressLayout.setVisibility(View.GONE);
      programHolder.progressBar.setProgress(0);
      programHolder.progressBar.setPadding(0, 0, 0, 0);
      if (this.progressStore != null) {
        if (this.progressStore.getNames().contains(movie.name)) {
          // The stored time and duration are strings parsed as longs; a non-numeric value throws
          // NumberFormatException, which is caught with the bar still hidden.
          programHolder.progressBar.setProgress(this.progressCalc.getProgressPercentage(Long.parseLong(this.progressStore.getTime(movie.name)), Long.parseLong(this.progressStore.getDuration(movie.name))));
          programHolder.progressLayout.setVisibility(View.VISIBLE);
        } else {
          programHolder.progressBar.setProgress(0);
          programHolder.progressLayout.setVisibility(View.GONE);
        }
      }
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    try {
      programHolder.newBadge.setVisibility(View.GONE);
      if (movie.added != null) {
        Calendar instance = Calendar.getInstance(Locale.ENGLISH);
        String format = this.dateFormat.format(instance.getTime());
        // added holds seconds since the epoch, multiplied by 1000 for milliseconds: "1700000000"
        // becomes 1700000000000.
        instance.setTimeInMillis(Long.parseLong(movie.added) * 1000);
        // The badge shows for a day gap of 0 through 5 and hides at 6 or more; a negative gap also
        // shows it.
        if (this.dateChecker.daysBetween(DateFormat.format("yyyy-MM-dd HH:mm:ss", instance).toString(), format, this.dateFormat) < 6) {
          programHolder.newBadge.setVisibility(View.VISIBLE);
          return view;
        }
        programHolder.newBadge.setVisibility(View.GONE);
        return view;
      }
      // A movie with no added value never shows the badge. Each path, including the catch, returns
      // the row view.
      programHolder.newBadge.setVisibility(View.GONE);
      return view;
    } catch (Exception e3) {
      e3.printStackTrace();
      return view;
    }
  }

  public static final class ProgramHolder {
    public TextView timeText;
    public TextView newBadge;
    public RelativeLayout progressLayout;
    public ImageView logoView;
    public ImageView favIcon;
    public SeekBar progressBar;
  }
}
