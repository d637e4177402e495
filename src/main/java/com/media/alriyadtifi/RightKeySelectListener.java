/*
 * On a right-key press, selects the first episode and moves focus to the episode list. The event
 * is never consumed, so default key handling still runs, and any exception is only logged.
 */
package com.media.alriyadtifi;

import android.view.KeyEvent;
import android.view.View;

public final class RightKeySelectListener implements View.OnKeyListener {
    public final TvSeriesM3uDetailHandler outer;

    public RightKeySelectListener(TvSeriesM3uDetailHandler outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {

            try {
                outer.activity.episodesList.setSelection(0);
                outer.activity.episodesList.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
