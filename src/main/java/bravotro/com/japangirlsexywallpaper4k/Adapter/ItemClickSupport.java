/*
 * The listener is looked up at click time, so it can be set or replaced after addTo, and
 * setOnItemClickListener returns the same instance so both calls can be chained.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports taps on the item views of one RecyclerView: addTo attaches a single instance to the list
 * and gives each item view a click listener as it is attached.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A recycled view is attached again and gets a fresh listener, which replaces the
                // one set on that view before.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, clicks are ignored.
                        if (mOnItemClickListener != null) {
                            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                            // getAdapterPosition gives the row's current place in the adapter,
                            // which can be NO_POSITION while an update is waiting for layout.
                            mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }
}
