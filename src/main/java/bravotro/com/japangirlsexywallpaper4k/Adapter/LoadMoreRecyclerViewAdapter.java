/*
 * Footer state is kept in one field and read only when the footer row is bound, so every change to
 * it is followed by a notify call. The owner drives it with startLoadMore, onLoadMoreFailed and
 * onReachEnd, while add appends a page and puts the footer back to idle.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import bravotro.com.japangirlsexywallpaper4k.R;

import java.util.List;

/**
 * Adds a footer row after the items: a progress bar while more are loading, a retry control once
 * loading has failed, and an end message when the list is complete.
 */
public abstract class LoadMoreRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * View type of the footer row; for every other position, subclasses report their own types
     * through getCustomItemViewType.
     */
    private static final int TYPE_FOOTER = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_END = 3;

    private RetryLoadMoreListener mRetryLoadMoreListener;
    /**
     * STATE_IDLE hides all three footer views.
     */
    private int mFooterState = STATE_IDLE;

    public LoadMoreRecyclerViewAdapter(Context context, ItemClickListener itemClickListener, RetryLoadMoreListener retryLoadMoreListener) {
        super(context, itemClickListener);
        this.mRetryLoadMoreListener = retryLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds a footer holder whatever viewType is passed.
        return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // LOADING, FAILED and END each show exactly one of the three views; IDLE shows none.
            footerViewHolder.mProgressLoadMore.setVisibility(mFooterState == STATE_LOADING ? View.VISIBLE : View.GONE);
            footerViewHolder.mRetryLoadMore.setVisibility(mFooterState == STATE_FAILED ? View.VISIBLE : View.GONE);
            footerViewHolder.mEndLoadMore.setVisibility(mFooterState == STATE_END ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; with 12 items the count is 13 and the footer sits at
        // position 12.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is at position mDataList.size(), so the custom type is asked for only for
        // positions 0 to size - 1.
        return position == mDataList.size() ? TYPE_FOOTER : getCustomItemViewType(position);
    }

    protected abstract int getCustomItemViewType(int position);

    public void add(List<T> list) {
        mDataList.addAll(list);
        // Resetting to idle hides the progress footer once the new page is in.
        mFooterState = STATE_IDLE;
        notifyDataSetChanged();
    }

    public void clear() {
        // clear leaves the footer state as it was.
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void startLoadMore() {
        setFooterState(STATE_LOADING);
    }

    public void onLoadMoreFailed() {
        setFooterState(STATE_FAILED);
    }

    public void onReachEnd() {
        setFooterState(STATE_END);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        // mDataList.size() is the footer's position, so only the footer row is rebound.
        notifyItemChanged(mDataList.size());
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar mProgressLoadMore;
        private TextView mRetryLoadMore, mEndLoadMore;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mProgressLoadMore = itemView.findViewById(R.id.mProgressLoadMore);
            mRetryLoadMore = itemView.findViewById(R.id.mRetryLoadMore);
            mEndLoadMore = itemView.findViewById(R.id.mEndLoadMore);
            mRetryLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the retry text calls the listener given to the constructor.
                    mRetryLoadMoreListener.onRetryLoadMore();
                }
            });
        }
    }

    public interface RetryLoadMoreListener {
        void onRetryLoadMore();
    }
}
