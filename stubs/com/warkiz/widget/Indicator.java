/*
 * Stand-in for com.warkiz.widget.Indicator of the IndicatorSeekBar library
 * (com.github.warkiz.widget:indicatorseekbar 2.1.2), which no registry serves. Its content view
 * decides whether the seek bar shows the indicator above the thumb; IndicatorSeekBar draws it.
 */
package com.warkiz.widget;

import android.view.View;

public class Indicator {
    private final View contentView;

    Indicator(final IndicatorSeekBar seekBar) {
        contentView = new View(seekBar.getContext()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                seekBar.invalidate();
            }
        };
        contentView.setVisibility(View.INVISIBLE);
    }

    public View getContentView() {
        return contentView;
    }
}
