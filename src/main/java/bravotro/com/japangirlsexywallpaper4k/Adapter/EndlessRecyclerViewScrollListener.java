package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls near the end of the items; page 1 is the one
 * shown first, so the first request is for page 2. A load is taken to be over once the item
 * count changes.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private int mVisibleThreshold;
    private int mCurrentPage = 1;
    private int mPreviousTotalItemCount;
    private boolean mLoading;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mVisibleThreshold = 2 * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The list's current manager: HomeFragment's Retry gives the list a new one.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        if (mLoading && totalItemCount != mPreviousTotalItemCount) {
            mLoading = false;
        }
        mPreviousTotalItemCount = totalItemCount;
        if (!mLoading && dy > 0 && layoutManager.findLastVisibleItemPosition() + mVisibleThreshold >= totalItemCount) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int page);
}
