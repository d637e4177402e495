/*
 * Shows a horizontal row of Movie items, each as a poster and a name, in a RecyclerView. Each new
 * holder gets one of three layouts: the TV check wins first, then useDefaultLayout picks between
 * the default and mobile layouts. Binding loads the poster with Glide and sets the name. Each
 * holder highlights its name when focused and sends clicks to the listener, which must be a
 * HomeActivity. On TV or tablet a click selects the movie; on a phone the first tap only focuses
 * it, and a second tap on the same item while the player is active selects it.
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

import app.model.Movie;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import java.util.Objects;
import java.util.Vector;

public final class BottomMoviesAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Cast to HomeActivity when a row is clicked. Any other implementation throws
     * ClassCastException there, and the click's outer catch swallows it.
     */
    public MovieSelectListener listener;
    /**
     * Held by reference, not copied, so getItemCount and binding always read the caller's current
     * vector.
     */
    public Vector<Movie> movies;
    /**
     * Passed as the second argument to HomeActivity.isTvDevice; the click handler passes the
     * activity's densityDpi in that same position.
     */
    public int screenFlag;
    public UiModeManager uiModeManager;
    public boolean useDefaultLayout;

    /**
     * Declares no methods; it only types the listener, and real calls go through the cast to
     * HomeActivity.
     */
    public interface MovieSelectListener {
    }

    @Override
    public final int getItemCount() {
        return this.movies.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses one holder type and only the device checks choose
        // the layout. A TV device gets the TV layout even when useDefaultLayout is true.
        if (HomeActivity.isTvDevice(this.uiModeManager, this.screenFlag)) {
            return new BottomMovieHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout_tv, viewGroup, false));
        }
        if (this.useDefaultLayout) {
            return new BottomMovieHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout, viewGroup, false));
        }
        return new BottomMovieHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_movies_layout_mobile, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BottomMovieHolder bottomMovieHolder = (BottomMovieHolder) viewHolder;
        try {
            // An empty icon string loads the placeholder. A null icon throws here and is caught,
            // so the image view keeps whatever it showed before.
            if (this.movies.get(i).icon.isEmpty()) {
                Glide.with(this.context).load(R.drawable.placeholderblue1).into(bottomMovieHolder.logoView);
            } else {
                // override(240, 320) makes Glide decode the poster at 240 by 320 pixels, whatever
                // the view's measured size.
                Glide.with(this.context).load(this.movies.get(i).icon).override(240, 320).into(bottomMovieHolder.logoView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so a failure while loading the image still lets the name be set.
        try {
            bottomMovieHolder.nameView.setText(this.movies.get(i).name);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public BottomMoviesAdapter(Context context, MovieSelectListener movieSelectListener, Vector<Movie> vector, UiModeManager uiModeManager, int i, boolean z) {
        this.context = context;
        this.listener = movieSelectListener;
        this.movies = vector;
        this.uiModeManager = uiModeManager;
        this.screenFlag = i;
        this.useDefaultLayout = z;
    }

    public final class BottomMovieHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;

        public BottomMovieHolder(View view) {
            super(view);
            this.logoView = (ImageView) view.findViewById(R.id.movie_logo);
            this.nameView = (TextView) view.findViewById(R.id.movie_name);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean z) {
                    // Gaining focus gives the name the selected background and losing it restores
                    // the unselected one; this matters for D-pad navigation.
                    BottomMovieHolder.this.nameView.setBackgroundResource(z ? R.drawable.main_screen_movie_sel_back : R.drawable.main_screen_movie_nonsel_back);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // getAdapterPosition returns -1 while the item is removed or a layout is
                        // pending, and such clicks are ignored.
                        int i = BottomMovieHolder.this.getAdapterPosition();
                        if (i != -1) {
                            HomeActivity homeActivity = (HomeActivity) BottomMoviesAdapter.this.listener;
                            // A null listener throws here and is caught by the outer handler, so
                            // the click does nothing.
                            Objects.requireNonNull(homeActivity);
                            try {
                                // On a phone, with the player active and selectedMovieIndex 3,
                                // tapping item 3 calls onMovieSelected and tapping item 5 calls
                                // onMovieFocused. With a null or inactive player, a phone tap only
                                // focuses.
                                if (HomeActivity.isTvDevice((UiModeManager) homeActivity.getSystemService("uimode"), homeActivity.displayMetrics.densityDpi) || homeActivity.isTablet) {
                                    homeActivity.onMovieSelected(i);
                                } else if (homeActivity.player == null || !homeActivity.player.isActive() || homeActivity.selectedMovieIndex != i) {
                                    homeActivity.onMovieFocused(i);
                                } else {
                                    homeActivity.onMovieSelected(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }
}
