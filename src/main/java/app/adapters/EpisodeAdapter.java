/*
 * Renders EpisodeDetail rows with title, air date, length, plot, a Picasso-loaded poster and a
 * rating bar. Rows are reused through a view holder kept in the view tag. The poster and rating
 * each have their own try block, so a failure in one still leaves the other fields set. When the
 * episode image is missing or fails to load, the poster falls back to fallbackUrl and then to a
 * placeholder drawable.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.model.EpisodeDetail;

import com.media.alriyadtifi.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Vector;

public final class EpisodeAdapter extends ArrayAdapter<EpisodeDetail> {

    public Context context;
    /**
     * This is the poster used when an episode has no image or its image fails to load. A null or
     * empty value means the placeholder drawable is used instead.
     */
    public String fallbackUrl;

    public EpisodeAdapter(String fallbackUrl,Vector<EpisodeDetail>data, Context context) {
        super(context, R.layout.season_mobile_episode_info_layout, data);
        this.context=context;
        this.fallbackUrl=fallbackUrl;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        EpisodeDetail episode=getItem(position);
        EpisodeViewHolder holder;
        // The holder is filled once per inflated row and read back from the tag when a row is
        // recycled.
        if (view == null) {
            holder=new EpisodeViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.season_mobile_episode_info_layout, parent, false);
            holder.poster = view.findViewById(R.id.episode_poster);
            holder.title = view.findViewById(R.id.episode_title);
            holder.airDate = view.findViewById(R.id.episode_airdate);
            holder.rating = view.findViewById(R.id.rating_bar);
            holder.length = view.findViewById(R.id.length);
            holder.plot = view.findViewById(R.id.episode_plot);
            view.setTag(holder);
        }else {
            holder=(EpisodeViewHolder)view.getTag();
        }
        try {
            holder.title.setText(episode.title);
            // Null fields are shown blank, so a recycled row does not keep the previous episode's
            // text for them.
            if (episode.releaseDate!=null){
                // Concatenating with "" turns the field into text whatever its type.
                holder.airDate.setText(""+episode.releaseDate);
            }else {
                holder.airDate.setText("");
            }
            if (episode.duration!=null){
                holder.length.setText(""+episode.duration);
            }else {
                holder.length.setText("");
            }
            if (episode.plot !=null){
                holder.plot.setText(""+episode.plot);
            }else {
                holder.plot.setText("");
            }
            try {
                // A null or empty image skips the network load and goes straight to the
                // fallbackUrl-or-placeholder choice in the else branch.
                if (episode.image !=null && !episode.image.isEmpty()) {
                    RequestCreator request=
                            Picasso.with(context)
                            .load(episode.image);

                    // fit() waits until the poster view is measured and scales the image to its
                    // bounds.
                    request.fit();

                    // The second callback loads fallbackUrl when set and non-empty, otherwise the
                    // placeholder image, into the same poster view.
                    request.into(holder.poster, new Callback() {
                        // A successful load needs no further action.
                        @Override
                        public void onSuccess() {

                        }

                        // Load the fallback poster instead of the episode image
                        @Override
                        public void onError() {
                            (fallbackUrl!=null && !fallbackUrl.isEmpty() ?Picasso.with(context)
                                    .load(fallbackUrl)
                                    :Picasso.with(context).load(R.drawable.placeholderblue1)
                                    )

                                    .into(holder.poster, null );

                        }


                    });
                }else {
                    (fallbackUrl!=null && !fallbackUrl.isEmpty() ?Picasso.with(context)
                            .load(fallbackUrl)
                            :Picasso.with(context).load(R.drawable.placeholderblue1)
                            )

                            .into(holder.poster , null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The null check comes first, so isEmpty and equalsIgnoreCase never run on null.
                // Null, "null", empty and "N/A" all clear the bar to 0.
                if (episode.rating ==null || "null".equals(episode.rating) || episode.rating.isEmpty() || episode.rating.equalsIgnoreCase("N/A")){
                    holder.rating.setRating(0F);
                }else {
                    // The value is halved to fit the bar. For example, "7.4" becomes 3.7. Text
                    // that does not parse throws NumberFormatException, and the catch leaves the
                    // bar unchanged.
                    float c=Float.parseFloat(episode.rating);
                    c=c/2F;
                    holder.rating.setRating(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Holds the six child views of one episode row so rebinding skips the lookups.
     */
    public static final class EpisodeViewHolder {
        public RatingBar rating;
        public TextView title;
        public TextView airDate;
        public TextView plot;
        public TextView length;
        public ImageView poster;

    }
}
