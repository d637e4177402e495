/*
 * Key handler that reads the episode and season lists of the outer handler's activity. On
 * key-down, up is consumed only when the episode list exists with its first item selected, right
 * is always consumed, and left moves focus to the season list yet returns false so default
 * handling still runs. Key-up events, other keys and caught exceptions all return false.
 */
package com.media.alriyadtifi;

import android.view.KeyEvent;
import android.view.View;

public final class DpadFocusListener implements View.OnKeyListener {
    public final TvSeriesM3uDetailHandler outer;

    public DpadFocusListener(TvSeriesM3uDetailHandler outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                return outer.activity.episodesList != null && outer.activity.episodesList.getSelectedItemPosition() == 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
        return true;
        }


        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
            try {
                outer.activity.seasonsList.requestFocus();
                return false;
            }catch (Exception e){
                e.printStackTrace();

            }
        }
        return false;
    }
}
