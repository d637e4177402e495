/*
 * Sorts every track the player's track selector has mapped into audio, video and subtitle lists.
 * It stores them on whichever M3U live activity owns the listener, the TV-box one when set. It
 * walks the renderers, then each renderer's track groups, then each format in a group, and files
 * each format by its renderer type. The lists are rebuilt from scratch on every first-frame
 * callback.
 */
package app.ui;

import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import com.media.alriyadtifi.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.media.alriyadtifi.M3uTv.M3uClassicExoMobileActivity;

import java.util.ArrayList;

/**
 * Rebuilds the audio, video and subtitle track lists of the M3U live screens once the first frame
 * is drawn.
 */
public final class PlayerVideoListener implements VideoListener {

    private static final String TAG = "PlayerVideoListener";

    public M3uTvBoxExoNormalTvPlayerActivity tvBoxActivity;
    public M3uClassicExoMobileActivity mobileActivity;

    public PlayerVideoListener(final M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.tvBoxActivity = activity;
    }

    public PlayerVideoListener(final M3uClassicExoMobileActivity activity) {
        this.mobileActivity = activity;
    }

    @Override
    public final void onRenderedFirstFrame() {

        Log.d(TAG, "play");

        DefaultTrackSelector trackSelector = tvBoxActivity != null ? tvBoxActivity.trackSelector : mobileActivity.trackSelector;
        SimpleExoPlayer player = tvBoxActivity != null ? tvBoxActivity.player : mobileActivity.player;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        ArrayList<TrackItem> tracks = new ArrayList<>();
        ArrayList<TrackItem> audioTracks = new ArrayList<>();
        ArrayList<TrackItem> videoTracks = new ArrayList<>();
        // The new, still empty lists go to the activity before the mapped-info check. So when no
        // track info is available the activity is left with empty lists, not those of the last
        // stream; the loop then fills these same objects.
        if (tvBoxActivity != null) {
            tvBoxActivity.tracks = tracks;
            tvBoxActivity.audioTracks = audioTracks;
            tvBoxActivity.videoTracks = videoTracks;
        } else {
            mobileActivity.tracks = tracks;
            mobileActivity.audioTracks = audioTracks;
            mobileActivity.videoTracks = videoTracks;
        }

        if (mappedTrackInfo == null) {
            return;
        }

        for (int k = 0; k < mappedTrackInfo.getRendererCount(); k++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(k);
            for (int l = 0; l < trackGroups.length; l++) {
                TrackGroup trackGroup = trackGroups.get(l);
                for (int m = 0; m < trackGroup.length; m++) {
                    Format format = trackGroup.getFormat(m);
                    // Renderer type: 1 audio, 2 video, 3 text
                    switch (player.getRendererType(k)) {
                        case 1:
                            // Each item records the group index, the renderer's group array, the
                            // renderer index and a label: the language for audio and text, and the
                            // bitrate as text for video.
                            audioTracks.add(new TrackItem(l, trackGroups, k, format.language));
                            break;
                        case 2:
                            videoTracks.add(new TrackItem(l, trackGroups, k, String.valueOf(format.bitrate)));
                            break;
                        case 3:
                            // Subtitle formats with the application/cea-608 MIME type are kept out
                            // of the subtitle list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                tracks.add(new TrackItem(l, trackGroups, k, format.language));
                            }
                            break;
                    }
                }
            }
        }

        // Leading entry that refers to no track
        if (tracks.size() > 0) {
            // The -1 indices mark the entry that turns subtitles off. It is added only when at
            // least one subtitle was found, so two subtitle tracks give a list of three with
            // disable first.
            tracks.add(0, new TrackItem(-1, null, -1, "disable"));
        }
    }
}
