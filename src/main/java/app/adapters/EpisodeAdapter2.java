/*
 * Binds each EpisodeDetail into a card with number, title, description, runtime, a progress bar
 * and a now-playing icon, choosing a TV or phone row layout from the UI mode. Row text is looked
 * up by episode number, falling back to a no-information record, and progress is read under a key
 * built from the prefix, the selected season and the episode number. A click passes the bound
 * position to the host activity to play. The now-playing icon compares ActivityState's selected
 * season and the row's episode with its playing season and episode.
 */
package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.livetv.db.ProgressStore;
import app.model.EpisodeDetail;
import app.model.TextRecord;
import app.seasondetail.ActivityState;
import app.ui.AppConfig;
import app.util.ProgressCalculator;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.Premium.PM3uSeriesSeasonDetailActivity;
import com.media.alriyadtifi.R;

import java.util.HashMap;
import java.util.Vector;

/**
 * RecyclerView adapter for a season's episode list; rows are bound from EpisodeDetail items, with
 * text looked up by episode number in episodeInfoMap and watch progress from the shared
 * ProgressStore.
 */
public final class EpisodeAdapter2 extends RecyclerView.Adapter<EpisodeAdapter2.EpisodeViewHolder> {

    public Context context;
    public final PlaybackHost host;
    public Vector<EpisodeDetail> items;
    public String fallbackPosterUrl;
    /**
     * Prefix that, with the selected season number and episode number appended, forms the
     * ProgressStore key for each row.
     */
    public String keyPrefix;
    public final UpKeyListener upListener;
    public LeftKeyListener leftListener;
    public RightKeyListener rightListener;
    public HashMap<String, TextRecord> episodeInfoMap;
    public static ProgressStore progressStore;
    public ProgressCalculator watchProgressCalc;
    public UiModeManager uiModeManager;
    /**
     * Passed with uiModeManager to HomeActivity.isTvDevice to choose between the TV and phone row
     * layouts.
     */
    public int uiModeFlag;

    public interface PlaybackHost {
    }

    public interface UpKeyListener {
    }

    public interface LeftKeyListener {
    }

    public interface RightKeyListener {
    }

    public EpisodeAdapter2(Context context, Vector<EpisodeDetail> items,
                           String posterUrl, String keyPrefix, UpKeyListener upListener,
                           LeftKeyListener leftListener,
                           RightKeyListener rightListener, PlaybackHost host,
                           HashMap<String, TextRecord> episodeInfoMap, boolean isTv, UiModeManager uiModeManager, int uiModeFlag) {
        super();
        this.context = context;
        this.items = items;
        this.fallbackPosterUrl = posterUrl;
        this.keyPrefix = keyPrefix;
        this.upListener = upListener;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.host = host;
        this.episodeInfoMap = episodeInfoMap;

        // Static and created only once, so every adapter shares the store built from the first
        // constructor's context.
        if (progressStore == null) {
            progressStore = new ProgressStore(context);
        }

        this.watchProgressCalc = new ProgressCalculator();
        this.uiModeManager = uiModeManager;
        this.uiModeFlag = uiModeFlag;
    }

    public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public android.widget.ImageView posterIv;
        public android.widget.TextView numberTv;
        public android.widget.TextView nameTv;
        public android.widget.TextView descTv;
        public androidx.cardview.widget.CardView card;
        public android.widget.TextView runtimeTv;
        public android.widget.SeekBar progressBar;
        public android.widget.ImageView playingIcon;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            posterIv = itemView.findViewById(R.id.ep_poster_iv);
            numberTv = itemView.findViewById(R.id.ep_number_tv);
            nameTv = itemView.findViewById(R.id.ep_name_tv);
            descTv = itemView.findViewById(R.id.ep_desc_tv);
            card = itemView.findViewById(R.id.card);
            runtimeTv = itemView.findViewById(R.id.ep_runtime_tv);
            progressBar = itemView.findViewById(R.id.ep_progress);

            // Clearing the SeekBar's default padding lets its track span the full width of the
            // view.
            progressBar.setPadding(0, 0, 0, 0);
            playingIcon = itemView.findViewById(R.id.full_playing_ep_iv);

            // Handles D-pad up, left on the first row and right on the last row, but every branch
            // returns false, so the key event is never consumed and normal focus movement still
            // runs.
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            UpKeyListener listener = EpisodeAdapter2.this.upListener;
                            return false;
                        }
                    } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            // getBindingAdapterPosition gives -1 while the holder has no bound
                            // position; only position 0 counts as the left edge.
                            int r = EpisodeViewHolder.this.getBindingAdapterPosition();
                            if (r != -1 && r == 0) {
                                LeftKeyListener listener = EpisodeAdapter2.this.leftListener;
                                return false;
                            }
                        }
                    } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        int r = EpisodeViewHolder.this.getBindingAdapterPosition();
                        // The right edge is the last item, size minus one, e.g. index 9 in a
                        // ten-episode list.
                        if (r != -1 && r == EpisodeAdapter2.this.items.size() - 1) {
                            RightKeyListener listener = EpisodeAdapter2.this.rightListener;
                            return false;
                        }
                    }
                    return false;
                }
            });

            itemView.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(android.view.View v, boolean hasFocus) {
                    // Focus marks the title selected and draws the selector drawable over the
                    // card; losing focus clears both, and text colors are set to white either way.
                    if (hasFocus) {
                        nameTv.setSelected(true);
                        card.setForeground(context.getResources().getDrawable(R.drawable.buttonsselectorclassic));
                    } else {
                        nameTv.setSelected(false);
                        card.setForeground(null);
                    }

                    numberTv.setTextColor(context.getResources().getColor(R.color.white));
                    nameTv.setTextColor(context.getResources().getColor(R.color.white));
                    descTv.setTextColor(context.getResources().getColor(R.color.white));
                    runtimeTv.setTextColor(context.getResources().getColor(R.color.white));
                }
            });

            itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    try {
                        // A position of -1 means the row is not bound, so the click is ignored;
                        // the host must be a PM3uSeriesSeasonDetailActivity, and any failure in
                        // the cast or playback is caught and printed.
                        int pos = getBindingAdapterPosition();
                        if (pos == -1) return;
                        ((PM3uSeriesSeasonDetailActivity) host).playEpisode(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // TV devices get the f2_episodes_adapter_tv layout and others the phone layout; both must
        // hold every view ID the holder looks up.
        if (HomeActivity.isTvDevice(uiModeManager,uiModeFlag)) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.f2_episodes_adapter_tv, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.f2_episodes_adapter, parent, false);
        }

        return new EpisodeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(app.adapters.EpisodeAdapter2.EpisodeViewHolder holder, int position) {
        try {
            // The default record, episode number plus the no_information string, is built on every
            // call; the null check below covers a key present but mapped to null.
            TextRecord info = episodeInfoMap.getOrDefault(
                    items.get(position).episodeNum,
                    new TextRecord(items.get(position).episodeNum,
                            context.getResources().getString(R.string.no_information))
            );
            if (info == null) {
                info = new TextRecord(items.get(position).episodeNum,
                        context.getResources().getString(R.string.no_information));
            }

            // The record's title carries the episode number here, so title "3" reads "Episode 3".
            holder.numberTv.setText("Episode " + info.title);

            // A missing, empty or generic "episode" subtitle falls back to the numbered label; any
            // other subtitle is shown as the episode name.
            if (info.subtitle == null || info.subtitle.isEmpty() || info.subtitle.equalsIgnoreCase("episode")) {
                holder.nameTv.setText("Episode " + info.title);
            } else {
                holder.nameTv.setText(info.subtitle);
            }

            holder.descTv.setText(info.url);

            // runtime formatting
            try {
                // Cleared first so a runtime that fails to parse, throwing into the catch below,
                // leaves the recycled row blank rather than showing an older value.
                holder.runtimeTv.setText("");
                // imageUrl holds a runtime in minutes here; the literal text "null" means none.
                if (!info.imageUrl.equals("null")) {
                    if (info.imageUrl == null || info.imageUrl.isEmpty()) {
                        holder.runtimeTv.setText("");
                    } else {
                        // Under an hour shows minutes only, e.g. "45" gives "(45min)"; otherwise
                        // 95 splits into 95/60 = 1 hour and 95%60 = 35 minutes, giving "(1hr
                        // 35m)".
                        if (Integer.parseInt(info.imageUrl) < 60) {
                            holder.runtimeTv.setText("(" + info.imageUrl + "min)");
                        } else {
                            int min = Integer.parseInt(info.imageUrl) % 60;
                            int hrs = Integer.parseInt(info.imageUrl) / 60;
                            holder.runtimeTv.setText("(" + hrs + "hr " + min + "m)");
                        }
                    }
                } else {
                    holder.runtimeTv.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A non-empty description is an image path appended to AppConfig.imageBaseUrl and
                // resized to 342x192; without it the fallback poster is center-cropped, and with
                // neither the placeholder itself is loaded so a recycled poster does not linger.
                if (!info.description.isEmpty()) {
                    Glide.with(context)
                            .load(AppConfig.imageBaseUrl + info.description)
                            .override(342, 192)
                            .placeholder(R.drawable.media_placeholder)
                            .error(R.drawable.media_placeholder)
                            .into(holder.posterIv);
                } else {
                    if (fallbackPosterUrl != null && !fallbackPosterUrl.isEmpty()) {
                        Glide.with(context)
                                .load(fallbackPosterUrl)
                                .centerCrop()
                                .placeholder(R.drawable.media_placeholder)
                                .error(R.drawable.media_placeholder)
                                .into(holder.posterIv);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.media_placeholder)
                                .placeholder(R.drawable.media_placeholder)
                                .error(R.drawable.media_placeholder)
                                .into(holder.posterIv);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Progress is stored per show prefix, season number and episode number, as the
                // season screen saves it.
                String key = keyPrefix + ActivityState.selectedSeasonNumber + items.get(position).episodeNum;
                // Both stored strings must parse as longs; a failure skips the bar update through
                // the catch.
                long cur = Long.parseLong(progressStore.getTime(key));
                long total = Long.parseLong(progressStore.getDuration(key));
                // The percentage is clamped into the bar's 0..100 range, so 150 shows full and -5
                // shows empty.
                int progress = watchProgressCalc.getProgressPercentage(cur, total);

                holder.progressBar.setProgress(0);
                if (progress <= 0) {
                    holder.progressBar.setProgress(0);
                } else if (progress > 0 && progress < 100) {
                    holder.progressBar.setProgress(progress);
                } else if (progress >= 100) {
                    holder.progressBar.setProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reset icon visibility first
            holder.playingIcon.setVisibility(android.view.View.GONE);

            // The playing icon shows only when the shown season is the playing season and the
            // episode number is the playing episode; every other row is hidden again, since views are recycled.
            String playingState = String.valueOf(ActivityState.selectedSeasonNumber);

            // The selected season number is turned into text before comparing with playingSeason,
            // so 2 matches "2".
            if (playingState.equals(ActivityState.playingSeason) &&
                    items.get(position).episodeNum.equals(ActivityState.playingEpisode)) {
                holder.playingIcon.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.playingIcon.setVisibility(android.view.View.GONE);
            }

        } catch (Exception e) {
            // Any other failure, such as an index past the end of items, is printed and leaves the
            // row partly bound.
            e.printStackTrace();
        }
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder is reused only for the same
        // position and a new holder is created for each position not yet seen.
        return position;
    }
}
