/*
 * Binds SeriesInfo objects to series rows with a name, rating, cover image and favourite flag.
 * Rows also show the last watched season and episode with a progress bar, and a "new" label for
 * recently modified series. The constructor builds its own FavouritesStore, ProgressStore,
 * ProgressCalculator and SeriesDatabase from the context. It takes the DateUtils and
 * SimpleDateFormat from the caller, and getView queries these on every bind. Rows are reused
 * through a ViewHolder in the tag, and the episode and "new" parts are reset before they are
 * filled. Each optional part runs in its own try block, so a failure there prints a stack trace
 * and the row is still returned.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import app.livetv.db.FavouritesStore;
import app.livetv.db.ProgressStore;
import app.livetv.db.SeriesDatabase;
import app.model.SeriesInfo;
import app.ui.AppData;
import app.ui.DateUtils;
import com.bumptech.glide.Glide;
import app.util.ProgressCalculator;

public final class SeriesListAdapter extends ArrayAdapter<SeriesInfo> {

    public Context context;
    public int layoutResourceId;
    public Vector<SeriesInfo> items = new Vector<SeriesInfo>();

    /**
     * Looked up by series name to get the last season and episode numbers as strings.
     */
    public SeriesDatabase seasonEpisodeStore;
    public FavouritesStore favoriteStore;
    public ProgressStore watchProgressStore;
    public ProgressCalculator progressCalculator;
    public DateUtils dateUtil;
    /**
     * This one object formats the current time and is then handed to daysBetween. The lastModified
     * text passed alongside it is always in yyyy-MM-dd HH:mm:ss form, whatever pattern this format
     * uses.
     */
    public SimpleDateFormat dateFormat;

    public SeriesListAdapter(Context context, int layoutResourceId,
                             Vector<SeriesInfo> items, DateUtils dateUtil2, SimpleDateFormat dateFormat2) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;

        favoriteStore = new FavouritesStore(context);
        watchProgressStore = new ProgressStore(context);
        progressCalculator = new ProgressCalculator();
        seasonEpisodeStore = new SeriesDatabase(context);

        this.dateUtil = dateUtil2;
        this.dateFormat = dateFormat2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Throws ClassCastException unless the context passed to the constructor is an
            // Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.label = (TextView) row.findViewById(R.id.label);
            holder.movieLogo = (ImageView) row.findViewById(R.id.movie_logo);
            holder.ratingText = (TextView) row.findViewById(R.id.rating);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);
            holder.seriesProgressBar = (SeekBar) row.findViewById(R.id.series_progressBar);
            holder.seasonEpisodeText = (TextView) row.findViewById(R.id.season_episode_info_tv);
            holder.lastEpisodeLayout = (RelativeLayout) row.findViewById(R.id.last_ep_layout);
            holder.newIconText = (TextView) row.findViewById(R.id.new_icon_tv);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        SeriesInfo mv = items.get(position);
        holder.label.setText(mv.name);

        // A null rating is checked first; a null, empty or "null" rating shows "n/a".
        if (mv.rating == null || mv.rating.equals("null") || mv.rating.isEmpty())
            holder.ratingText.setText("n/a");
        else
            holder.ratingText.setText(mv.rating);

        try {
            // A null or empty cover loads the placeholder directly. Otherwise the cover URL loads,
            // with the same drawable shown while loading and on error.
            if (mv.cover == null || mv.cover.isEmpty())
                Glide.with(this.context).load(R.drawable.placeholderblue1).into(holder.movieLogo);
            else
                Glide.with(this.context).load(mv.cover).placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(holder.movieLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Favourites are matched by seriesId against AppData.favouriteIds. A null store or an
        // empty id collection hides the icon.
        if (favoriteStore != null && AppData.favouriteIds != null && !AppData.favouriteIds.isEmpty()) {
            if (AppData.favouriteIds.contains(mv.seriesId))
                holder.favIcon.setVisibility(View.VISIBLE);
            else
                holder.favIcon.setVisibility(View.GONE);
        } else {
            holder.favIcon.setVisibility(View.GONE);
        }


        try {
            // The episode layout is hidden and the bar reset before any lookup. A reused row then
            // shows no episode or progress unless this series has both a saved season and a saved
            // episode.
            holder.lastEpisodeLayout.setVisibility(View.GONE);
            holder.seriesProgressBar.setPadding(0, 0, 0, 0);
            holder.seriesProgressBar.setProgress(0);
            String seasonNum = seasonEpisodeStore.getSeasonName(mv.name);
            String episodeNum = seasonEpisodeStore.getEpisodeName(mv.name);
            if (seasonNum != null && !seasonNum.isEmpty() && episodeNum != null && !episodeNum.isEmpty()) {
                holder.lastEpisodeLayout.setVisibility(View.VISIBLE);


                String season;
                String episode;
                try {
                    // Single-digit numbers get a leading zero, so season "3" with episode "7"
                    // shows "S03E07", while "12" stays "12". A non-numeric value throws
                    // NumberFormatException, which is caught here. The text is then not updated,
                    // although the layout is already visible.
                    if ((Integer.parseInt(seasonNum)) < 10) {
                        season = "0" + seasonNum;
                    } else {
                        season = seasonNum;
                    }

                    if ((Integer.parseInt(episodeNum)) < 10) {
                        episode = "0" + episodeNum;
                    } else {
                        episode = episodeNum;
                    }

                    holder.seasonEpisodeText.setText("S" + season + "E" + episode);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The progress key is the name, season and episode joined with no separator. Name
                // "Show" with season "1" and episode "12" gives "Show112".
                String seriesTitleAndEpisode = mv.name + seasonNum + episodeNum;
                if (watchProgressStore != null) {
                    if (watchProgressStore.getNames().contains(seriesTitleAndEpisode)) {

                        // Position and duration are stored as strings. A value that does not parse
                        // as a long throws into the outer catch, leaving the bar at the 0 set
                        // above.
                        String startDuration = watchProgressStore.getTime(seriesTitleAndEpisode);
                        String endDuration = watchProgressStore.getDuration(seriesTitleAndEpisode);

                        long startDurationLong = Long.parseLong(startDuration);
                        long endDurationLong = Long.parseLong(endDuration);

                        // The calculator turns the watched time and the duration into the bar's
                        // progress value.
                        int progress = progressCalculator.getProgressPercentage(startDurationLong, endDurationLong);
                        holder.seriesProgressBar.setProgress(progress);
                    } else {
                        holder.seriesProgressBar.setProgress(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Hidden first, so a row only shows the label when the date check below succeeds.
            holder.newIconText.setVisibility(View.GONE);
            if (mv.lastModified != null) {
                // One Calendar serves both times. The current time must be formatted before
                // setTimeInMillis overwrites it.
                Calendar now = Calendar.getInstance(Locale.ENGLISH);
                String currentDateTimeString = dateFormat.format(now.getTime());
                // lastModified is in seconds and is scaled to milliseconds, so "86400" becomes
                // 86,400,000 ms. A non-numeric value throws and is caught below, with the label
                // left hidden.
                now.setTimeInMillis(Long.parseLong(mv.lastModified) * 1000);
                String movieLastModified = DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString();

                long daysDiff = dateUtil.daysBetween(movieLastModified,
                        currentDateTimeString, dateFormat);
                // A difference of 5 shows the label, and 6 or more hides it.
                if (daysDiff < 6)
                    holder.newIconText.setVisibility(View.VISIBLE);
                else
                    holder.newIconText.setVisibility(View.GONE);
            } else {
                holder.newIconText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;

    }

    public static final class ViewHolder {
        public TextView label;
        public TextView ratingText;
        public ImageView movieLogo;
        public ImageView favIcon;
        public TextView seasonEpisodeText;
        public TextView newIconText;
        public SeekBar seriesProgressBar;
        public RelativeLayout lastEpisodeLayout;
    }
}
