package app.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.livetv.db.FavouritesStore;
import app.model.Channel;
import app.ui.AppData;

import com.bumptech.glide.Glide;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import java.util.List;
import java.util.Vector;

    /**
     * Channel list that marks each row whose name is in the favourite list.
     */
    public final class ChannelListAdapter2 extends RecyclerView.Adapter {
        public List<Channel> channels;
        public Context context;
        /**
         * Static, so every new adapter replaces the store shared by all instances.
         */
        public static FavouritesStore favStore;
        public int screenFlag;
        public UiModeManager uiModeManager;

        @Override
        public final int getItemCount() {
            return this.channels.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (HomeActivity.isTvDevice(this.uiModeManager, this.screenFlag)) {
                return new ChannelHolder(LayoutInflater.from(this.context).inflate(R.layout.text_item_live_tv_channels_tv, viewGroup, false));
            }
            return new ChannelHolder(LayoutInflater.from(this.context).inflate(R.layout.text_item_live_tv_channels, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ChannelHolder channelHolder = (ChannelHolder) viewHolder;
            try {
                Channel channel = this.channels.get(i);
                channelHolder.nameView.setText(channel.name);
                // Appending an empty string turns the numeric channel number into text.
                channelHolder.numberView.setText(channel.num + "");
                try {
                    if (channel.icon.isEmpty()) {
                        Glide.with(this.context).load(R.drawable.placefinal2).into(channelHolder.logoView);
                    } else {
                        Glide.with(this.context).load(channel.icon).placeholder(R.drawable.placefinal2).into(channelHolder.logoView);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The badge is shown only when a store exists and the channel name is in
                // AppData.favouriteNames; a match is by name, not by id.
                if (favStore != null) {
                    Vector<String> vector = AppData.favouriteNames;
                    if (vector != null && !vector.isEmpty() && AppData.favouriteNames.contains(channel.name)) {
                        channelHolder.favIcon.setVisibility(View.VISIBLE);
                        // The early return skips the hide below; any other path hides the badge,
                        // so recycled rows don't keep a stale badge.
                        return;
                    }
                }
                channelHolder.favIcon.setVisibility(View.GONE);
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        }

        public ChannelListAdapter2(Context context, List<Channel> list, UiModeManager uiModeManager, int i) {
            this.channels = list;
            this.context = context;
            // Assigning the store here means the badge check passes once any adapter has been
            // built.
            favStore = new FavouritesStore(context);
            this.uiModeManager = uiModeManager;
            this.screenFlag = i;
        }

        public final class ChannelHolder extends RecyclerView.ViewHolder {
            public ImageView logoView;
            public TextView nameView;
            public TextView numberView;
            public ImageView favIcon;

            public ChannelHolder(View view) {
                super(view);
                this.logoView = (ImageView) view.findViewById(R.id.chan_logo);
                this.nameView = (TextView) view.findViewById(R.id.chan_name);
                this.numberView = (TextView) view.findViewById(R.id.chan_number);
                // These views are looked up but not kept, so they are never updated by this
                // adapter.
                ImageView imageView = (ImageView) view.findViewById(R.id.timeshift_clock);
                this.favIcon = (ImageView) view.findViewById(R.id.fav_icon);
                TextView textView = (TextView) view.findViewById(R.id.chan_epg);
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.ch_progressBar);
            }
        }
}
