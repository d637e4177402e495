/*
 * On any playback error in the radio player, shows a short toast and returns false, reporting the
 * error as not handled by this listener.
 */
package app.ui;

import android.widget.Toast;

import com.media.alriyadtifi.RadioPlayerActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    public final RadioPlayerActivity activity;

    public PlayerErrorListener(RadioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(IMediaPlayer player, int what, int extra) {
        Toast.makeText(activity, "Error while playing....", Toast.LENGTH_SHORT).show();
        return false;
    }
}
