/*
 * Shows a row of SeriesInfo entries, each as a cover image and a name, in a RecyclerView. It uses
 * the same three layouts and the same layout order as the movie row. Each holder highlights its
 * name on focus. A click passes the adapter position to HomeActivity.onSeriesItemClicked, with no
 * device or player checks.
 */
package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SeriesInfo;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import java.util.Vector;

public final class BottomMoviesTvAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Cast to HomeActivity on every click; a listener of another type throws, and the click's
     * catch block swallows it.
     */
    public MovieClickHandler listener;
    /**
     * Holds SeriesInfo entries despite the field name, and it is the caller's own vector, not a
     * copy.
     */
    public Vector<SeriesInfo> movies;
    public int screenFlag;
    public UiModeManager uiModeManager;
    public boolean useDefaultLayout;

    /**
     * Has no methods; the click handler reaches HomeActivity through a cast.
     */
    public interface MovieClickHandler {
    }

    @Override
    public final int getItemCount() {
        return this.movies.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The TV check comes first, then useDefaultLayout picks between the default and mobile
        // layouts; viewType plays no part.
        if (HomeActivity.isTvDevice(this.uiModeManager, this.screenFlag)) {
            return new BottomMovieTvHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout_tv, viewGroup, false));
        }
        if (this.useDefaultLayout) {
            return new BottomMovieTvHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout, viewGroup, false));
        }
        return new BottomMovieTvHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout_mobile, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BottomMovieTvHolder bottomMovieTvHolder = (BottomMovieTvHolder) viewHolder;
        try {
            // Reads the cover field. An empty string shows the placeholder, and a null cover
            // throws and is caught, which leaves the image view unchanged.
            if (this.movies.get(i).cover.isEmpty()) {
                Glide.with(this.context).load(R.drawable.placeholderblue1).into(bottomMovieTvHolder.logoView);
            } else {
                // Glide decodes the cover at a fixed 240 by 320 pixels.
                Glide.with(this.context).load(this.movies.get(i).cover).override(240, 320).into(bottomMovieTvHolder.logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept separate from the image try so the name is still bound if the image step fails.
        try {
            bottomMovieTvHolder.nameView.setText(this.movies.get(i).name);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public BottomMoviesTvAdapter(Context context, MovieClickHandler movieClickHandler, Vector<SeriesInfo> vector, UiModeManager uiModeManager, int i, boolean z) {
        this.context = context;
        this.listener = movieClickHandler;
        this.movies = vector;
        this.uiModeManager = uiModeManager;
        this.screenFlag = i;
        this.useDefaultLayout = z;
    }

    public final class BottomMovieTvHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public BottomMovieTvHolder(View view) {
            super(view);
            this.logoView = (ImageView) view.findViewById(R.id.movie_logo);
            this.nameView = (TextView) view.findViewById(R.id.movie_name);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean z) {
                    // The selected or unselected background follows focus, so D-pad movement shows
                    // which series is current.
                    BottomMovieTvHolder.this.nameView.setBackgroundResource(z ? R.drawable.main_screen_movie_sel_back : R.drawable.main_screen_movie_nonsel_back);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // A position of -1 means the holder is detached or pending layout, and the
                        // click is dropped.
                        int i = BottomMovieTvHolder.this.getAdapterPosition();
                        if (i != -1) {
                            ((HomeActivity) BottomMoviesTvAdapter.this.listener).onSeriesItemClicked(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
