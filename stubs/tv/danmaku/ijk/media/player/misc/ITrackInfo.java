/*
 * Stand-in for tv.danmaku.ijk.media.player.misc.ITrackInfo of ijkplayer-java (Bilibili), which no
 * registry serves: the track description the app reads, implemented by IjkTrackInfo.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    String getLanguage();

    int getTrackType();

    String getInfoInline();
}
