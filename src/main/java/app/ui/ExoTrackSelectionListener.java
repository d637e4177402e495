package app.ui;

import android.util.Log;

import com.media.alriyadtifi.ExoMobileChannelsActivity;

import java.util.ArrayList;

/**
 * Rebuilds the audio, video and subtitle track lists whenever tracks change.
 */
public final class ExoTrackSelectionListener implements x3.h_2 {

    public final ExoMobileChannelsActivity activity;

    public ExoTrackSelectionListener(final ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(final int width, final int height, final int unappliedRotationDegrees,
                        final float pixelWidthHeightRatio) {
    }

    @Override
    public final void c() {

        Log.e("ExoMobileChannelsAct", "play");

        s3.e_2.a_2 mappedTrackInfo = this.activity.trackSelector.c;

        // The lists are replaced before the null check, so with no mapped info all three end up
        // empty rather than stale.
        this.activity.subtitleTracks = new ArrayList<>();
        this.activity.audioTracks = new ArrayList<>();
        this.activity.videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int k = 0; k < mappedTrackInfo.a; k++) {
            c3.y_2 trackGroups = mappedTrackInfo.c[k];
            // Walks renderer, then track group, then format; each item records the group index,
            // the groups and the renderer index.
            for (int l = 0; l < trackGroups.c; l++) {
                c3.x_2 trackGroup = trackGroups.d[l];
                for (int m = 0; m < trackGroup.c; m++) {
                    e2.w_2 format = trackGroup.d_3[m];
                    // Renderer type: 1 audio, 2 video, 3 text
                    switch (this.activity.player.A(k)) {

                        case 1:
                            this.activity.audioTracks.add(new TrackItem(l, trackGroups, k, format.C));
                            break;
                        case 2:
                            // Video items are labelled with the format's numeric field as a
                            // string.
                            this.activity.videoTracks.add(new TrackItem(l, trackGroups, k, String.valueOf(format.g)));
                            break;
                        case 3:
                            // CEA-608 text tracks are left out of the subtitle list.
                            if (!format.k.equals("application/cea-608")) {
                                this.activity.subtitleTracks.add(new TrackItem(l, trackGroups, k, format.C));
                            }
                            break;

                    }
                }
            }
        }

        // The leading no-track entry is added only when real subtitles exist, so subtitle index 0
        // means none and real tracks start at 1.
        if (this.activity.subtitleTracks.size() > 0) {
            // Leading entry that refers to no track
            this.activity.subtitleTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }
}
