package app.ui;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 준비 완료 시 모든 정보 이벤트를 소비하는 정보 리스너 등록 수행.
 */
public final class PreparedListener implements IMediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(IMediaPlayer mp) {
        // Every info event is reported as handled, so no other info handling runs.
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(IMediaPlayer mediaPlayer, int i, int i1) {
                return true;
            }
        });
    }
}
