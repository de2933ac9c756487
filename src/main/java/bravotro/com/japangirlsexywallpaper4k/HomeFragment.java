/*
 * Shows a three-column grid of images scraped from a list of page URLs that the host activity
 * passes in its intent, and opens Detail when an item is tapped. onCreateView fetches the first
 * page with the GetImageUrl task. Each time the endless scroll listener asks for a page, loadMore
 * waits 500 ms and fetches the matching page URL. Every result is appended to one growing list,
 * which then replaces the adapter's contents. A fetch that yields no images leads to the blocking
 * connection dialog on the first page, or later to the adapter's load-more failure, whose retry
 * comes back through onRetryLoadMore with the last requested page. A banner ad is loaded with the
 * view and is paused, resumed and destroyed along with the fragment.
 */
package bravotro.com.japangirlsexywallpaper4k;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import bravotro.com.japangirlsexywallpaper4k.Adapter.BaseRecyclerViewAdapter;
import bravotro.com.japangirlsexywallpaper4k.Adapter.EndlessRecyclerViewScrollListener;
import bravotro.com.japangirlsexywallpaper4k.Adapter.ItemClickSupport;
import bravotro.com.japangirlsexywallpaper4k.Adapter.LoadMoreRecyclerViewAdapter;
import bravotro.com.japangirlsexywallpaper4k.Adapter.MyRecyclerViewAdapter;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements BaseRecyclerViewAdapter.ItemClickListener, LoadMoreRecyclerViewAdapter.RetryLoadMoreListener {
    /**
     * The adapter is built with this fragment as both its item-click listener and its retry
     * listener, so footer retries call onRetryLoadMore.
     */
    private MyRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerViewHome;
    private ProgressBar mProgressHome;
    private Context mContext;
    /**
     * mListPage holds page URLs, where index i serves page i+1. After the first fetch completes,
     * mShownImages and mLoadedImages refer to the same list object, so both grow together as pages
     * arrive.
     */
    private ArrayList<JapanGirl> mListPage, mShownImages, mLoadedImages;
    private AdView mAdView;
    /**
     * The page number last passed to onLoadMore by the scroll listener. It stays 0 until the
     * listener first fires, and onPostExecute uses 0 to mean the failed fetch was the initial one.
     */
    private int mCurrentPage;
    /**
     * Starts true and is only ever assigned true, so in loadMore the page number alone decides
     * which branch runs.
     */
    private boolean emulatorLoadMoreFaild = true;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not keep calling into its former
        // activity.
        mListener = null;
    }

    @Override
    public void onPause() {
        // mAdView is null until onCreateView assigns it, so the ad lifecycle calls are guarded.
        // The ad is paused before super.onPause and resumed after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The ad is released before the fragment finishes its own teardown.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        mRecyclerViewHome = view.findViewById(R.id.mRecyclerViewHome);
        mProgressHome = view.findViewById(R.id.mProgressHome);
        // The activity is kept as the Context for building the Detail intent in
        // doOpenChildActivity.
        mContext = getActivity();
        mShownImages = new ArrayList<>();
        mLoadedImages = new ArrayList<>();
        mListPage = new ArrayList<>();

        // Replaces the empty list created above with the "LIST" extra from the host intent. The
        // code expects this extra to be present and non-empty, because get(0) is called on it
        // below, and loadMore reads indexes up to 19.
        mListPage = (ArrayList<JapanGirl>) getActivity().getIntent().getSerializableExtra("LIST");

        // Loaded Ads Banner
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request is built and sent once here, and again only when the offline dialog's
        // Retry succeeds.
        mAdView.loadAd(adRequest);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.generateDefaultLayoutParams();
        mRecyclerViewHome.setLayoutManager(gridLayoutManager);
        mAdapter = new MyRecyclerViewAdapter(getActivity(), this, this);
        mRecyclerViewHome.setAdapter(mAdapter);
        mRecyclerViewHome.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The scroll listener records the requested page before loading it, so onRetryLoadMore can
        // repeat exactly that page.
        mRecyclerViewHome.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                mCurrentPage = page;
                loadMore(page);
            }
        });

        // With a connection, the first page URL is fetched in the background and the progress bar
        // stays until onPostExecute hides it. Without one, the non-cancelable dialog blocks the
        // screen until Retry finds a network.
        if (checkInternet()) {
            new GetImageUrl().execute(mListPage.get(0).getmUrlImage());
        } else {
            showAlertDialog();
        }
        ItemClickSupport.addTo(mRecyclerViewHome).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                // Reads the field when the tap happens, so Detail receives the full accumulated
                // list and the tapped grid position indexes into it.
                doOpenChildActivity(position, mShownImages);
            }
        });
        return view;
    }

    /**
     * The Retry button is the only way out of this dialog. When there is still no connection, it
     * opens a fresh copy of the dialog, so one stays on screen. On success it reloads the banner,
     * fetches the first page again and installs a new three-column layout manager.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Japan Girl Sexy Wallpaper 4K");
        builder.setMessage("Please Check Internet Connection !");
        builder.setCancelable(false);
        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (checkInternet()) {
                    dialogInterface.dismiss();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    new GetImageUrl().execute(mListPage.get(0).getmUrlImage());
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                    gridLayoutManager.generateDefaultLayoutParams();
                    mRecyclerViewHome.setLayoutManager(gridLayoutManager);

                } else
                    showAlertDialog();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reports a connection only when the Wi-Fi or the mobile network info is present and in the
     * CONNECTED state, checking Wi-Fi first. A missing network type counts as not connected.
     */
    public Boolean checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Detail reads the list from the "LIST" extra and the tapped index from the "POSITION" int
     * inside the "MyData" bundle, so these keys must match on both sides.
     */
    public void doOpenChildActivity(int position, ArrayList<JapanGirl> arrayList) {
        Intent intent = new Intent(mContext, Detail.class);
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        intent.putExtra("LIST", arrayList);
        intent.putExtra("MyData", bundle);
        startActivity(intent);
    }

    /**
     * Forwards a Uri to the host listener only when one is set. After onDetach the listener is
     * null, and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Grid taps reach doOpenChildActivity through the ItemClickSupport listener set in
     * onCreateView instead of this callback.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onRetryLoadMore() {
        // Repeats the page the scroll listener last requested, for example page 5 after its fetch
        // came back empty.
        loadMore(mCurrentPage);
    }

    /**
     * Downloads one page URL off the main thread and turns its images into JapanGirl items.
     * onPostExecute then merges them into the shared list on the UI thread. Only strings[0] is
     * read.
     */
    private class GetImageUrl extends AsyncTask<String, Void, ArrayList<JapanGirl>> {
        @Override
        protected ArrayList<JapanGirl> doInBackground(String... strings) {
            ArrayList<JapanGirl> mListImage = new ArrayList<>();
            try {
                // Fetches with a desktop browser user agent and a 30,000 ms timeout. A connect or
                // read failure lands in the IOException handler.
                Document document = Jsoup.connect(strings[0])
                        .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) " +
                                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36")
                        .timeout(30000).get();
                document.select("#page_body > div.widget.Blog > div > article > div.post-outer > div > div.post-body-container > div:nth-child(1) > div:nth-child(1) > a > img");
                // Every img element with a src attribute anywhere in the document becomes one
                // JapanGirl holding the raw src value, in document order.
                for (Element ele : document.select("img[src]")) {
                    String link = ele.attr("src");
                    mListImage.add(new JapanGirl(link));
                }
            } catch (IOException e) {
                // A failure is only logged, and the list built so far is returned. A failed
                // connect therefore yields an empty list, which onPostExecute treats as a failed
                // fetch.
                e.printStackTrace();
            }
            return mListImage;
        }

        @Override
        protected void onPostExecute(ArrayList<JapanGirl> japanGirlsList) {
            super.onPostExecute(japanGirlsList);
            mProgressHome.setVisibility(View.GONE);
            // New items are appended to the accumulated list, never replacing it. For example, 12
            // images from page 1 and then 10 from page 2 leave 22 items, and after the clear below
            // the adapter holds all 22.
            for (int i = 0; i < japanGirlsList.size(); i++) {
                mLoadedImages.add(new JapanGirl(japanGirlsList.get(i).getmUrlImage()));
            }
            mShownImages = mLoadedImages;
            // The adapter is emptied before the whole accumulated list is added back, so earlier
            // pages are not shown twice.
            if (mAdapter.getItemCount() != 0) {
                mAdapter.clear();
            }
            mAdapter.add(mShownImages);
            // No images means the fetch failed: the first page offers the connection alert's
            // Retry, a later one the footer's.
            if (japanGirlsList.isEmpty()) {
                if (mCurrentPage == 0) showAlertDialog(); else mAdapter.onLoadMoreFailed();
            }
        }
    }

    /**
     * startLoadMore runs at once, and the fetch is posted 500 ms later on a Handler bound to the
     * calling thread. Pages 2 through 20 fetch mListPage index page-1, for example page 7 fetches
     * index 6. Page 21 tells the adapter the end is reached, and any other page number re-adds the
     * current list without fetching.
     */
    private void loadMore(final int page) {
        mAdapter.startLoadMore();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (page == 2 && emulatorLoadMoreFaild) {
                    new GetImageUrl().execute(mListPage.get(1).getmUrlImage());
                    emulatorLoadMoreFaild = true;
                } else {
                    if (page == 3 && emulatorLoadMoreFaild) {
                        new GetImageUrl().execute(mListPage.get(2).getmUrlImage());
                        emulatorLoadMoreFaild = true;
                    } else {
                        if (page == 4 && emulatorLoadMoreFaild) {
                            new GetImageUrl().execute(mListPage.get(3).getmUrlImage());
                            emulatorLoadMoreFaild = true;
                        } else {
                            if (page == 5 && emulatorLoadMoreFaild) {
                                new GetImageUrl().execute(mListPage.get(4).getmUrlImage());
                                emulatorLoadMoreFaild = true;
                            } else {
                                if (page == 6 && emulatorLoadMoreFaild) {
                                    new GetImageUrl().execute(mListPage.get(5).getmUrlImage());
                                    emulatorLoadMoreFaild = true;
                                } else {
                                    if (page == 7 && emulatorLoadMoreFaild) {
                                        new GetImageUrl().execute(mListPage.get(6).getmUrlImage());
                                        emulatorLoadMoreFaild = true;
                                    } else {
                                        if (page == 8 && emulatorLoadMoreFaild) {
                                            new GetImageUrl().execute(mListPage.get(7).getmUrlImage());
                                            emulatorLoadMoreFaild = true;
                                        } else {
                                            if (page == 9 && emulatorLoadMoreFaild) {
                                                new GetImageUrl().execute(mListPage.get(8).getmUrlImage());
                                                emulatorLoadMoreFaild = true;
                                            } else {
                                                if (page == 10 && emulatorLoadMoreFaild) {
                                                    new GetImageUrl().execute(mListPage.get(9).getmUrlImage());
                                                    emulatorLoadMoreFaild = true;
                                                } else {
                                                    if (page == 11 && emulatorLoadMoreFaild) {
                                                        new GetImageUrl().execute(mListPage.get(10).getmUrlImage());
                                                        emulatorLoadMoreFaild = true;
                                                    } else {
                                                        if (page == 12 && emulatorLoadMoreFaild) {
                                                            new GetImageUrl().execute(mListPage.get(11).getmUrlImage());
                                                            emulatorLoadMoreFaild = true;
                                                        } else {
                                                            if (page == 13 && emulatorLoadMoreFaild) {
                                                                new GetImageUrl().execute(mListPage.get(12).getmUrlImage());
                                                                emulatorLoadMoreFaild = true;
                                                            } else {
                                                                if (page == 14 && emulatorLoadMoreFaild) {
                                                                    new GetImageUrl().execute(mListPage.get(13).getmUrlImage());
                                                                    emulatorLoadMoreFaild = true;
                                                                } else {
                                                                    if (page == 15 && emulatorLoadMoreFaild) {
                                                                        new GetImageUrl().execute(mListPage.get(14).getmUrlImage());
                                                                        emulatorLoadMoreFaild = true;
                                                                    } else {
                                                                        if (page == 16 && emulatorLoadMoreFaild) {
                                                                            new GetImageUrl().execute(mListPage.get(15).getmUrlImage());
                                                                            emulatorLoadMoreFaild = true;
                                                                        } else {
                                                                            if (page == 17 && emulatorLoadMoreFaild) {
                                                                                new GetImageUrl().execute(mListPage.get(16).getmUrlImage());
                                                                                emulatorLoadMoreFaild = true;
                                                                            } else {
                                                                                if (page == 18 && emulatorLoadMoreFaild) {
                                                                                    new GetImageUrl().execute(mListPage.get(17).getmUrlImage());
                                                                                    emulatorLoadMoreFaild = true;
                                                                                } else {
                                                                                    if (page == 19 && emulatorLoadMoreFaild) {
                                                                                        new GetImageUrl().execute(mListPage.get(18).getmUrlImage());
                                                                                        emulatorLoadMoreFaild = true;
                                                                                    } else {
                                                                                        if (page == 20 && emulatorLoadMoreFaild) {
                                                                                            new GetImageUrl().execute(mListPage.get(19).getmUrlImage());
                                                                                            emulatorLoadMoreFaild = true;
                                                                                        } else {
                                                                                            if (page == 21) {
                                                                                                mAdapter.onReachEnd();
                                                                                            } else {
                                                                                                // Covers page numbers outside 2 to 21, such as 1 or
                                                                                                // anything above 21. The accumulated list is handed
                                                                                                // to the adapter again, and no network request is
                                                                                                // made.
                                                                                                mAdapter.add(mShownImages);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * The host activity implements this to receive the Uri sent by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
