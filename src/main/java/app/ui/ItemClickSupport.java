/*
 * Sends clicks, long clicks and focus gains on any child of a RecyclerView to three optional
 * listeners, passing the child's adapter position. The constructor hooks each child as it
 * attaches. The listener fields are read when the event happens, so they can be set or replaced
 * after addTo. addTo keeps one instance per RecyclerView in a static map and drops it when the
 * view leaves the window.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * Click, long-click and focus callbacks by position for the rows of a RecyclerView. One instance
 * is kept per view.
 */
public final class ItemClickSupport {
    public static WeakHashMap<RecyclerView, ItemClickSupport> instances = new WeakHashMap<>();

    public final RecyclerView recyclerView;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public OnItemSelectedListener onItemSelectedListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, int position, View v);
    }

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        // The position is looked up when the click happens, not when the child is
                        // bound, so it follows later inserts and moves; a child no longer tied to
                        // the adapter gets RecyclerView.NO_POSITION.
                        onItemClickListener.onItemClicked(ItemClickSupport.this.recyclerView, ItemClickSupport.this.recyclerView.getChildAdapterPosition(v), v);
                    }
                });
                // With no long-click listener this returns false, so the long press is not
                // consumed.
                view.setOnLongClickListener(v -> onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClicked(ItemClickSupport.this.recyclerView, ItemClickSupport.this.recyclerView.getChildAdapterPosition(v), v));
                view.setOnFocusChangeListener((v, hasFocus) -> {
                    // Only focus gains are reported; losing focus calls nothing.
                    if (hasFocus && onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(ItemClickSupport.this.recyclerView, ItemClickSupport.this.recyclerView.getChildAdapterPosition(v), v);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = instances.get(view);
        // Only the first call for a view builds an instance and registers the attach listener;
        // later calls return the stored one, and a detach followed by a reattach puts that same
        // instance back.
        if (support == null) {
            support = new ItemClickSupport(view);
            instances.put(view, support);
            final ItemClickSupport added = support;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    instances.put(view, added);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    instances.remove(view);
                }
            });
        }
        return support;
    }
}
