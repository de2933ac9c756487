/*
 * Shows JapanGirl images in a RecyclerView, building on LoadMoreRecyclerViewAdapter, which
 * supplies the inflater, the data list, the click listener and its own view types. This class
 * creates and binds only TYPE_ITEM rows. Any other view type is handed to the superclass, both
 * when holders are created and when they are bound.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;
import bravotro.com.japangirlsexywallpaper4k.R;

public class MyRecyclerViewAdapter extends LoadMoreRecyclerViewAdapter<JapanGirl> {
    /**
     * Only this view type is inflated here and all others go to the superclass, so the
     * superclass's own view types need numbers other than 1.
     */
    private static final int TYPE_ITEM = 1;

    public MyRecyclerViewAdapter(Context context, ItemClickListener itemClickListener, RetryLoadMoreListener retryLoadMoreListener) {
        super(context, itemClickListener, retryLoadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.home_fragment_items,parent,false);
            vh = new ItemViewHolder(view);
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }
        return vh;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener itemClickListener;
        private ImageView mHomeImageViewItems;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mHomeImageViewItems = itemView.findViewById(R.id.mHomeImageViewItems);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position rather than the position it was bound
            // at, so the index stays correct after items above it are inserted or removed.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view,getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            JapanGirl mJapanGirl = mDataList.get(position);
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            Glide.with(itemViewHolder.itemView.getRootView().getContext()).load(mJapanGirl.getmUrlImage()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_action_error).into(itemViewHolder.mHomeImageViewItems);
        }
        // Runs for every holder, after the image load for item rows, so rows of the superclass's
        // own types are still bound by it.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getCustomItemViewType(int position) {
        // Every position this method is asked about is treated as an image row.
        return TYPE_ITEM;
    }
}
