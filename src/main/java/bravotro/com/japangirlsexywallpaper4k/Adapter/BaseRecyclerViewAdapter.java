/*
 * Base for list adapters: items live in mDataList, which subclasses fill, rows are inflated
 * through an inflater made from the given context, and taps go to the ItemClickListener handed in.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> mDataList = new ArrayList<>();
    protected LayoutInflater mInflater;
    protected ItemClickListener mItemClickListener;

    public BaseRecyclerViewAdapter(Context context, ItemClickListener itemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // One row per item; subclasses that add rows, such as a footer, add to this count.
        return mDataList.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
