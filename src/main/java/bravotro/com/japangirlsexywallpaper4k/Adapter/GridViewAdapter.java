/*
 * Serves a list of JapanGirl entries to a grid, with each position doubling as the item id. Each
 * cell shows the entry's image URL, loaded by Glide.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;
import bravotro.com.japangirlsexywallpaper4k.R;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    private ArrayList<JapanGirl> mLists;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public GridViewAdapter(Context context,ArrayList<JapanGirl> mLists) {
        this.mContext = context;
        this.mLists = mLists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder = new ViewHolder();
        final JapanGirl mJapanGirl = mLists.get(i);
        // A new cell is inflated only when the grid passes no recycled view. A recycled view keeps
        // its layout and only has its image reloaded.
        if (view == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
            view = mLayoutInflater.inflate(R.layout.home_fragment_items,viewGroup,false);
            view.setTag(mHolder);
        }
        mHolder.mImageView = view.findViewById(R.id.mHomeImageViewItems);
        // Glide first shows a half-size copy, keeps both original and transformed images in its
        // disk cache, and shows the error icon if the load fails. Loading into the same ImageView
        // replaces the earlier request of a reused cell.
        Glide.with(view.getRootView().getContext()).load(mJapanGirl.getmUrlImage()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_action_error).into(mHolder.mImageView);
        return view;
    }

    public class ViewHolder {
        ImageView mImageView;

    }
}
