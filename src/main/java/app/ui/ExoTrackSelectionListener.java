/*
 * Rebuilds the activity's audio, video and text track lists once the first video frame is
 * rendered. It walks the track selector's current mapping by renderer, track group and format.
 * Each format goes into a list chosen by the player's renderer type, as a TrackItem holding the
 * group index, the group array, the renderer index and a label. A text list that ends up non-empty
 * gets a leading entry.
 */
package app.ui;

import android.util.Log;

import com.media.alriyadtifi.ExoMobileChannelsActivity;

import java.util.ArrayList;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

public final class ExoTrackSelectionListener implements VideoListener {

    public final ExoMobileChannelsActivity activity;

    public ExoTrackSelectionListener(final ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
                        final float pixelWidthHeightRatio) {
    }

    @Override
    public final void onRenderedFirstFrame() {

        Log.e("ExoMobileChannelsAct", "play");

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.activity.trackSelector.getCurrentMappedTrackInfo();

        // The lists are replaced before the null check, so without mapping info all three end up
        // empty rather than keeping old tracks.
        this.activity.textTracks = new ArrayList<>();
        this.activity.audioTracks = new ArrayList<>();
        this.activity.videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int k = 0; k < mappedTrackInfo.getRendererCount(); k++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(k);
            for (int l = 0; l < trackGroups.length; l++) {
                TrackGroup trackGroup = trackGroups.get(l);
                // Each format gets its own item, but only the group index l is stored, not m: a
                // video group with three formats gives three items that share group 0 and differ
                // only in their bitrate labels.
                for (int m = 0; m < trackGroup.length; m++) {
                    Format format = trackGroup.getFormat(m);
                    // Renderer type: 1 audio, 2 video, 3 text
                    switch (this.activity.player.getRendererType(k)) {

                        case 1:
                            this.activity.audioTracks.add(new TrackItem(l, trackGroups, k, format.language));
                            break;
                        case 2:
                            // The video label is the bitrate as text; audio and text items use the
                            // format's language, which may be null.
                            this.activity.videoTracks.add(new TrackItem(l, trackGroups, k, String.valueOf(format.bitrate)));
                            break;
                        case 3:
                            // CEA-608 caption tracks are left out of the text list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                this.activity.textTracks.add(new TrackItem(l, trackGroups, k, format.language));
                            }
                            break;

                    }
                }
            }
        }

        if (this.activity.textTracks.size() > 0) {
            // Leading entry that refers to no track
            this.activity.textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }
}
