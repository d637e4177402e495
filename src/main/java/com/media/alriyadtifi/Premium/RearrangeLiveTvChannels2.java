/*
 * Leanback vertical grid that keeps its own copy of the column count and a rearrange flag. With
 * the flag off, focusSearch defers to the base grid. With the flag on and the given view focused,
 * it returns that same view for every direction, so focus stays where it is; if no item animation
 * is running, it first sets the animator's move duration to 100 ms.
 */
package com.media.alriyadtifi.Premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

public class RearrangeLiveTvChannels2 extends VerticalGridView {

    /**
     * Starts at 1 and is updated together with the base grid by setNumColumns.
     */
    public int numColumns = 1;
    public boolean reArrangeMode = false;

    public RearrangeLiveTvChannels2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    public int getNumColumns() {
        return this.numColumns;
    }

    public void setReArrangeMode(boolean reArrangeMode) {
        this.reArrangeMode = reArrangeMode;
    }

    @Override
    public final View focusSearch(View view, int direction) {
        if (view.hasFocus() && this.reArrangeMode) {
            int position = this.getChildAdapterPosition(view);
            if (!this.getItemAnimator().isRunning()) {
                this.getItemAnimator().setMoveDuration(100L);
                if (direction != 17) {
                    if (direction != 33) {
                        if (direction != 66) {
                            if (direction != 130) {
                                return view;
                            }
                        } else if (position % this.numColumns >= this.numColumns - 1) {
                            return view;
                        }
                        this.getAdapter().getItemCount();
                    }
                } else {
                    int column = position % this.numColumns;
                }
            }
        } else {
            view = super.focusSearch(view, direction);
        }
        return view;
    }
}
