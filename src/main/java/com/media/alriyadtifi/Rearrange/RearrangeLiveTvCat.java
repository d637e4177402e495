/*
 * Leanback vertical grid of LiveCategory items in which, while rearrange mode is on, D-pad presses
 * swap the focused item with its neighbour instead of moving focus. focusSearch checks that a
 * neighbour exists in the pressed direction and calls swapItems, which exchanges the two entries
 * and their index values in the adapter's list and notifies the adapter. The current view is
 * returned so focus stays on it. With the mode off, focus search is left to the base grid.
 */
package com.media.alriyadtifi.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import app.adapters.LiveTvCategoryAdapter;
import app.model.LiveCategory;

public class RearrangeLiveTvCat extends VerticalGridView {


    /**
     * Holds the count last passed to setNumColumns; focusSearch uses it as a divisor, so it must
     * be positive before rearrange mode is turned on.
     */
    public int numColumns;
    public boolean reArrangeMode = false;

    public RearrangeLiveTvCat(Context context, AttributeSet attrs) {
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
                // 17, 33, 66 and 130 are View.FOCUS_LEFT, UP, RIGHT and DOWN. Right also needs a
                // later item, and down needs an item directly below: with 3 columns and 8 items,
                // position 4 can move down to 7, but position 5 cannot, since 5 + 3 is past the
                // last index 7.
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
                    switch(direction) {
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

    public final void swapItems(int from, int to) {
        LiveTvCategoryAdapter adapter = (LiveTvCategoryAdapter) this.getAdapter();
        if (adapter == null) {
            throw new NullPointerException();
        } else if (from < 0 || from > adapter.categories.size() - 1 || to < 0 || to > adapter.categories.size() - 1) {
            return;
        }

        if (from != to) {
            LiveCategory fromCategory = adapter.categories.get(from);
            adapter.categories.set(from, adapter.categories.get(to));
            adapter.categories.set(to, fromCategory);
            int fromIndex = adapter.categories.get(from).index;
            LiveCategory category = adapter.categories.get(from);
            category.index = adapter.categories.get(to).index;
            category = adapter.categories.get(to);
            category.index = fromIndex;
        }

        // notify the move, then refresh both rows
        adapter.notifyItemMoved(from, to);
        // One move notification is enough only for neighbours. For a gap above one, the item
        // pushed next to the target is moved back to from: with from 2 and to 5, moving 2 to 5
        // shifts the old item 5 to 4, and moving 4 to 2 completes the swap.
        if (Math.abs(from - to) > 1) {
            adapter.notifyItemMoved(from < to ? to - 1 : to + 1, from);
        }
        adapter.notifyItemChanged(from);
        adapter.notifyItemChanged(to);
    }
}
