/*
 * Shows the stored favorite images in a grid and opens the Detail pager at the tapped item,
 * passing the whole favorites list. The list comes from DBManager and is rebuilt in onResume, so
 * favorites added or removed in Detail appear on return. The banner ad follows the fragment's
 * pause, resume and destroy callbacks.
 */
package bravotro.com.japangirlsexywallpaper4k;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import bravotro.com.japangirlsexywallpaper4k.Adapter.GridViewAdapter;
import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    private GridView mGridViewFavorite;
    private Context mContext;
    private ArrayList<JapanGirl> mLists;

    private DBManager mDbManager;
    private GridViewAdapter mGridViewAdapter;
    private AdView mAdView;

    public FavoriteFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);
        mContext = getActivity();
        mLists = new ArrayList<>();
        mDbManager = new DBManager(getActivity());

        mGridViewFavorite = view.findViewById(R.id.mGridViewFavorite);

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequests = new AdRequest.Builder().build();
        mAdView.loadAd(adRequests);

        // The connection check controls only the first fill and the click listener; reload in
        // onResume fills the grid regardless of connectivity.
        if(checkInternet()) {
            if (mDbManager.getAllFavorite().size() > 0) {
                mLists = mDbManager.getAllFavorite();
                mGridViewAdapter = new GridViewAdapter(getActivity(), mLists);
                mGridViewFavorite.setAdapter(mGridViewAdapter);
            }

            mGridViewFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the mLists field when the click happens, so it gets the list that the
                    // latest reload installed.
                    doOpenChildActivity(position, mLists);
                }
            });
        }
        return view;
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        reload();
    }

    /**
     * Builds the intent shape Detail expects: the position inside a "MyData" bundle and the list
     * as the serializable "LIST" extra.
     */
    public void doOpenChildActivity(int position, ArrayList<JapanGirl> arrayList) {
        Intent mIntent = new Intent(mContext , Detail.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("POSITION", position);
        mIntent.putExtra("LIST", arrayList);
        mIntent.putExtra("MyData", mBundle);
        startActivity(mIntent);
    }

    public Boolean checkInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // a network type the device lacks (e.g. mobile on a Wi-Fi-only tablet) comes back as null
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Counts as connected when either the mobile or the Wi-Fi network reports CONNECTED; other
        // network types are not checked.
        boolean connect = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

        return connect;
    }

    public void reload() {
        // Creates a fresh DBManager and adapter each time, so the grid always reflects the
        // favorites currently stored, including changes made in Detail.
        mDbManager = new DBManager(getActivity());
        mLists = mDbManager.getAllFavorite();
        mGridViewAdapter = new GridViewAdapter(getActivity() , mLists);
        mGridViewFavorite.setAdapter(mGridViewAdapter);

        if (mGridViewAdapter != null) {
            mGridViewAdapter.notifyDataSetChanged();
        }
    }
}
