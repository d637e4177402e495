/*
 * Completion listener that does nothing when playback ends.
 */
package app.ui;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class EmptyCompletionListener implements IMediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(IMediaPlayer mediaPlayer) {

    }
}
