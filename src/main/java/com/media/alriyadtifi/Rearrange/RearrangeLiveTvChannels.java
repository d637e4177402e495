/*
 * Leanback vertical grid of Channel items that lets the user reorder the list with the D-pad while
 * rearrange mode is on. Each press that has a neighbour in its direction swaps the focused channel
 * with that neighbour through swapItems and keeps focus on the current view. Presses made while an
 * item animation is running are dropped, so moves do not overlap. With the mode off, focus moves
 * as in the base grid.
 */
package com.media.alriyadtifi.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import app.adapters.ChannelListAdapter2;
import app.model.Channel;

public class RearrangeLiveTvChannels extends VerticalGridView {

    /**
     * Starts at 1 and is updated together with the base grid by setNumColumns; focusSearch uses it
     * for both row and column arithmetic.
     */
    public int numColumns = 1;
    public boolean reArrangeMode = false;

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs) {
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
                boolean canMove = false;
                // Left needs a column to the left and up needs a row above: with 4 columns,
                // position 5 can move left to 4 and up to 1, while position 4 cannot move left
                // because 4 % 4 is 0.
                switch(direction) {
                    case 17:
                        if (position % this.numColumns > 0) {
                            canMove = true;
                        }
                        break;
                    case 33:
                        if (position - this.numColumns >= 0) {
                            canMove = true;
                        }
                        break;
                    case 66:
                        if (position % this.numColumns < this.numColumns - 1 && position < this.getAdapter().getItemCount() - 1) {
                            canMove = true;
                        }
                        break;
                    case 130:
                        if (position + this.numColumns <= this.getAdapter().getItemCount() - 1) {
                            canMove = true;
                        }
                }

                if (canMove) {
                    int target;
                    switch (direction) {
                        case 17:
                            target = position - 1;
                            break;
                        case 33:
                            target = position - this.numColumns;
                            break;
                        case 66:
                            target = position + 1;
                            break;
                        case 130:
                            target = position + this.numColumns;
                            break;
                        default:
                            return view;
                    }

                    this.swapItems(position, target);
                }
            }
        } else {
            view = super.focusSearch(view, direction);
        }

        return view;
    }

    /**
     * Swaps the channels at from and to; an index outside the list makes it return without changes
     * or notifications.
     */
    public final void swapItems(int from, int to) {
        ChannelListAdapter2 adapter = (ChannelListAdapter2)this.getAdapter();
        if (adapter == null) {
            throw new NullPointerException();
        } else if (from < 0 || from > adapter.channels.size() - 1 || to < 0 || to > adapter.channels.size() - 1) {
            return;
        }

        if (from != to) {
            Channel fromChannel = adapter.channels.get(from);
            adapter.channels.set(from, adapter.channels.get(to));
            adapter.channels.set(to, fromChannel);
            // The objects then trade index values, so each position keeps its index: A at 1 with
            // index 1 and B at 5 with index 5 end as B at 1 with index 1 and A at 5 with index 5.
            int fromIndex = adapter.channels.get(from).index;
            Channel channel = adapter.channels.get(from);
            channel.index = adapter.channels.get(to).index;
            channel = adapter.channels.get(to);
            channel.index = fromIndex;
        }

        // notify the moves, then refresh both rows
        adapter.notifyItemMoved(from, to);
        // A non-adjacent swap needs a second move. For from 6 and to 2, the first move pushes the
        // old item 2 to 3, and moving 3 to 6 puts it where the other item was.
        if (to - from > 1) {
            adapter.notifyItemMoved(to - 1, from);
        } else if (from - to > 1) {
            adapter.notifyItemMoved(to + 1, from);
        }
        adapter.notifyItemChanged(from);
        adapter.notifyItemChanged(to);
    }
}
