/*
 * Stand-in for tv.danmaku.ijk.media.player.misc.IjkTrackInfo of ijkplayer-java (Bilibili), which no
 * registry serves. It describes one track of android.media.MediaPlayer, whose track type numbers
 * are the same as ijkplayer's.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;
import android.media.MediaPlayer;

/**
 * Wraps an android.media.MediaPlayer.TrackInfo, whereas ijkplayer's IjkTrackInfo is built from
 * ijkplayer's own stream metadata.
 */
public class IjkTrackInfo implements ITrackInfo {
    private final MediaPlayer.TrackInfo trackInfo;

    public IjkTrackInfo(MediaPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    @Override
    public String getLanguage() {
        return trackInfo.getLanguage();
    }

    @Override
    public int getTrackType() {
        return trackInfo.getTrackType();
    }

    // Like ijkplayer: the track type, then what is known of the stream, e.g. "AUDIO, audio/mp4a-latm, 48000 Hz".
    @Override
    public String getInfoInline() {
        StringBuilder out = new StringBuilder();
        switch (getTrackType()) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                out.append("VIDEO");
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                out.append("AUDIO");
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                out.append("TIMEDTEXT, ").append(getLanguage());
                return out.toString();
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                out.append("SUBTITLE");
                return out.toString();
            default:
                out.append("UNKNOWN");
                return out.toString();
        }
        // Unlike ijkplayer, which lists codec name, bit rate and resolution or sample rate, this
        // stub appends only the MIME type, size and sample rate found in the MediaFormat; a null
        // format adds nothing.
        MediaFormat format = trackInfo.getFormat();
        if (format != null) {
            if (format.containsKey(MediaFormat.KEY_MIME)) {
                out.append(", ").append(format.getString(MediaFormat.KEY_MIME));
            }
            if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                out.append(", ").append(format.getInteger(MediaFormat.KEY_WIDTH)).append(" x ").append(format.getInteger(MediaFormat.KEY_HEIGHT));
            }
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                out.append(", ").append(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)).append(" Hz");
            }
        }
        return out.toString();
    }
}
