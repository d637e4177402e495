/*
 * Stand-in for com.warkiz.widget.SeekParams of the IndicatorSeekBar library
 * (com.github.warkiz.widget:indicatorseekbar 2.1.2), which no registry serves: what
 * IndicatorSeekBar tells its OnSeekChangeListener about a progress change.
 */
package com.warkiz.widget;

public class SeekParams {
    // Math.round of the seek bar's progress.
    public int progress;
    // True when the change came from a touch on the bar, false when it came from setProgress.
    public boolean fromUser;
}
