/*
 * Shows a horizontally paged list of images, passed in through the launching intent, and acts on
 * whichever image is currently on screen. A scroll listener keeps mPositionDisplay pointing at
 * that image, and the share, download, favorite and wallpaper handlers all read mList at that
 * index. Downloading first checks storage permission: it either starts ImageDownload at once or
 * leaves it to onRequestPermissionsResult. Setting the wallpaper runs setWallpaper, which fetches
 * the bytes off the main thread and applies a bitmap the size of the screen. Favorites are kept in
 * DBManager keyed by image URL, and the favorite button's colour mirrors that state; back presses
 * sometimes open a rating dialog.
 */
package bravotro.com.japangirlsexywallpaper4k;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import bravotro.com.japangirlsexywallpaper4k.Adapter.RecyclerViewAdapter;
import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class Detail extends AppCompatActivity {

    private Context mContext = this;
    private RecyclerView mRecyclerViewDetail;
    private RecyclerViewAdapter mAdapter;
    private DBManager mDbManager;
    private LinearLayoutManager mLinearLayoutManager;
    private ArrayList<JapanGirl> mList;
    /**
     * Index into mList of the image being shown; it is written only by the scroll listener and
     * read by every action handler.
     */
    private int mPositionDisplay;

    private FloatingActionButton mDownload, mWallpaper, mShare;
    private FloatingActionMenu mFloatingActionMenu, mFloatingActionMenuFavorite;

    /**
     * Two interstitials share one ad unit: mInterstitialAd is shown after a download is queued,
     * and mInterstitialAdSetWallpaper after a wallpaper is set, so one being used does not consume
     * the other.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAdSetWallpaper;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        mRecyclerViewDetail = findViewById(R.id.mRecyclerViewDetail);
        mDbManager = new DBManager(this);
        mList = new ArrayList<>();

        mAdView = findViewById(R.id.adView);
        AdRequest adRequests = new AdRequest.Builder().build();
        mAdView.loadAd(adRequests);

        mInterstitialAd = new InterstitialAd(Detail.this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_full_screen));

        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);

        mInterstitialAdSetWallpaper = new InterstitialAd(Detail.this);
        mInterstitialAdSetWallpaper.setAdUnitId(getString(R.string.banner_full_screen));

        AdRequest adRequest3 = new AdRequest.Builder().build();
        mInterstitialAdSetWallpaper.loadAd(adRequest3);

        mFloatingActionMenu = findViewById(R.id.mFloatingActionMenu);
        mFloatingActionMenuFavorite = findViewById(R.id.mFloatingActionMenuFavorite);
        mDownload = findViewById(R.id.mDownload);
        mWallpaper = findViewById(R.id.mWallpaper);
        mShare = findViewById(R.id.mShare);
        // The launcher must supply a "MyData" bundle holding "POSITION" and a serializable "LIST";
        // without the bundle, getInt is called on null and onCreate fails.
        Bundle myBundle = getIntent().getBundleExtra("MyData");
        int position = myBundle.getInt("POSITION");
        mList = (ArrayList<JapanGirl>) getIntent().getSerializableExtra("LIST");

        mAdapter = new RecyclerViewAdapter(this, mList);
        mRecyclerViewDetail.setAdapter(mAdapter);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // The manager is not attached yet, so the scroll target is only stored and takes effect
        // when the first layout runs after setLayoutManager.
        mLinearLayoutManager.scrollToPosition(position);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The snap helper makes each fling settle on a single item, so the horizontal list behaves
        // like a pager with one image per page.
        snapHelper.attachToRecyclerView(mRecyclerViewDetail);

        mRecyclerViewDetail.setLayoutManager(mLinearLayoutManager);
        mRecyclerViewDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The visible index is recomputed on every scroll step, and the favorite button
                // turns red when the URL is already a favorite and green otherwise, the same
                // colours the toggle below uses.
                mPositionDisplay = getCurrentItem();
                if (mDbManager.searchFavorite(mList.get(mPositionDisplay).getmUrlImage())) {
                    mFloatingActionMenuFavorite.setMenuButtonColorNormal(Color.parseColor("#da3c2f"));
                } else {
                    mFloatingActionMenuFavorite.setMenuButtonColorNormal(Color.parseColor("#5BBD2B"));
                }
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the image URL, then the store listing of the app on its own
                // line.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mList.get(mPositionDisplay).getmUrlImage() + "\n" + "https://play.google.com/store/apps/details?id=bravotro.com.japangirlsexywallpaper4k");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
            }
        });

        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is ignored, because the method starts the download itself when
                // permission is already held.
                isStoragePermissionGranted();
            }
        });

        mFloatingActionMenuFavorite.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle keyed by the current image URL: it removes the favorite if
                // present and adds it otherwise, and updates the colour to match.
                if (mDbManager.searchFavorite(mList.get(mPositionDisplay).getmUrlImage())) {
                    mDbManager.deleteFavorite(mList.get(mPositionDisplay).getmUrlImage());
                    mFloatingActionMenuFavorite.setMenuButtonColorNormal(Color.parseColor("#5BBD2B"));
                    Toast.makeText(mContext, "Remove Favorite !", Toast.LENGTH_SHORT).show();
                } else {
                    mDbManager.addToFavorite(mList.get(mPositionDisplay).getmUrlImage());
                    mFloatingActionMenuFavorite.setMenuButtonColorNormal(Color.parseColor("#da3c2f"));
                    Toast.makeText(mContext, "Add Favorite Success !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallpaper is fetched asynchronously while the image is added to favorites
                // and the button is turned red straight away, before the fetch finishes.
                new setWallpaper().execute(mList.get(mPositionDisplay).getmUrlImage());
                mDbManager.addToFavorite(mList.get(mPositionDisplay).getmUrlImage());
                mFloatingActionMenuFavorite.setMenuButtonColorNormal(Color.parseColor("#da3c2f"));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, because the sole request this activity makes asks for
        // one permission (code 1); the request code itself is not inspected.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Data", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // Starts the download that isStoragePermissionGranted put off, using the image shown
            // when the result arrives.
            new ImageDownload().execute(mList.get(mPositionDisplay).getmUrlImage());
        }
    }

    /**
     * Returns true when the download was started now and false when a permission prompt was shown
     * instead; in that case onRequestPermissionsResult starts the download once permission is
     * granted.
     */
    public boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                new ImageDownload().execute(mList.get(mPositionDisplay).getmUrlImage());
                Log.v("Data", "Permission is granted");
                return true;
            } else {
                Log.v("Data", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            new ImageDownload().execute(mList.get(mPositionDisplay).getmUrlImage());
            Log.v("Data", "Permission is granted \npermission is automatically granted on sdk<23 upon installation");
            return true;
        }
    }

    private int getCurrentItem() {
        // With the pager snap, one item fills the view once settled, so the first visible position
        // is the image on screen; during a swipe it is the leftmost item that is partly visible.
        return ((LinearLayoutManager) mRecyclerViewDetail.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void showInterstitialSetWallpaper() {
        if (mInterstitialAdSetWallpaper.isLoaded()) {
            mInterstitialAdSetWallpaper.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Draws uniformly from 8..104 inclusive, 97 values; 13 of them (8, 16, ..., 104) are
        // multiples of 8, so mod is 0 about 13% of the time. A number is drawn for every key, not
        // only for back.
        int number = getRandomNumberInRange(8, 104);
        int mod = number % 8;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mod == 0) {
                // Reads the first rating row, and the dialog appears only while its status equals
                // "FALSE", ignoring case.
                String status = mDbManager.getAllRate().get(0).getmStatus();
                if (status.equalsIgnoreCase("FALSE")) {
                    showAlertDialog();
                }
            }
        }
        // The key event always goes on to the default handling, whether or not the dialog was
        // shown.
        return super.onKeyDown(keyCode, event);
    }

    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setInverseBackgroundForced(true);
        builder.setTitle("Rating Japan Girl Sexy Wallpaper 4K");
        builder.setMessage("We're so happy to hear that you love Japan Girl Sexy Wallpaper 4K ! It'd be really helpful if you rate us. Thanks so much for spending some time with us.");
        // Not cancelable, so the dialog closes only through one of its three buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only opens the store page; the rating status is left unchanged.
                launchMarket();
            }
        });

        builder.setNegativeButton("NO, THANKS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog and the activity without touching the stored rating status.
                dialog.cancel();
                finish();
            }
        });

        builder.setNeutralButton("REMIND ME LATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores "LATE" through updateRate before leaving the activity.
                mDbManager.updateRate("1", "LATE");
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private int getRandomNumberInRange(int min, int max) {
        // Rejects an empty or reversed range; Random.nextInt requires a positive bound.
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        // nextInt(n) yields 0..n-1, so adding min gives min..max inclusive; for (8, 104) this is
        // nextInt(97) + 8.
        return r.nextInt((max - min) + 1) + min;
    }

    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=bravotro.com.japangirlsexywallpaper4k");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Devices with no handler for the market scheme throw ActivityNotFoundException, which is
        // caught and reported with a toast.
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, " Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the image URL to the system DownloadManager, which keeps downloading after this task
     * ends; the task only enqueues the request, and its ArrayList result is null when that failed.
     */
    public class ImageDownload extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressBarDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarDialog = new ProgressDialog(Detail.this, R.style.MyDialogTheme);
            progressBarDialog.setIcon(R.mipmap.ic_japangirl_logo);
            progressBarDialog.setTitle("Download Image");
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setMax(100);
            progressBarDialog.setProgress(0);
            progressBarDialog.setCancelable(false);
            progressBarDialog.show();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            // The yyyyMMdd_HHmmss stamp is both the request title and the name of the saved .jpg.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
            progressBarDialog.setProgress(10);
            try {
                String destination = getExternalCacheDir() + File.separator + getResources().getString(R.string.app_name);
                File dest = new File(destination);
                if (!dest.exists()) {
                    dest.mkdirs();
                }
                File f0 = new File(dest, timeStamp + "jpg");
                if (!f0.exists()) {
                    f0.createNewFile();
                }
                progressBarDialog.setProgress(40);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(params[0]);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                progressBarDialog.setProgress(70);
                // The transfer may use Wi-Fi or mobile data but not roaming, and the file is
                // written to a JapanGirlSexy folder under DCIM in external storage.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(timeStamp)
                        .setDescription("Something useful. No, really.")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "JapanGirlSexy" + File.separator + timeStamp + ".jpg");
                // enqueue returns at once, so progress 100 and the success toast mean the request
                // was queued, not that the file exists yet.
                downloadManager.enqueue(request);
                progressBarDialog.setProgress(100);
                return new ArrayList();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList strings) {
            super.onPostExecute(strings);
            progressBarDialog.setCancelable(true);
            progressBarDialog.dismiss();
            // A null result means an IOException stopped the request before it was queued.
            if (strings == null) return;
            showInterstitial();
            Toast.makeText(mContext, "Download Image Successfully !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole image at a URL into memory and decodes it in the background; onPostExecute
     * then scales it to the display and sets it as the wallpaper.
     */
    public class setWallpaper extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog progressBarDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarDialog = new ProgressDialog(Detail.this, R.style.MyDialogTheme);
            progressBarDialog.setIcon(R.mipmap.ic_japangirl_logo);
            progressBarDialog.setTitle("Set Wallpaper");
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setMax(100);
            progressBarDialog.setProgress(0);
            progressBarDialog.setCancelable(false);
            progressBarDialog.show();
        }

        protected Bitmap doInBackground(String... args) {
            InputStream in = null;
            BufferedOutputStream out = null;
            Bitmap myBitmap = null;

            progressBarDialog.setProgress(10);
            try {
                URI uri = new URI(args[0]);
                // Going through URI and toASCIIString percent-encodes non-ASCII characters, so URL
                // receives a plain ASCII string.
                String s = uri.toASCIIString();
                in = new BufferedInputStream(new URL(s).openStream(), 4096);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, 4096);
                byte[] data = new byte[4096];
                progressBarDialog.setProgress(40);
                int count;
                // read returns -1 at end of stream and may fill less than the buffer, so only
                // count bytes are written each time.
                while ((count = in.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                // Flushing pushes the last buffered bytes into dataStream; without it, up to 4096
                // trailing bytes could be missing from toByteArray.
                out.flush();
                progressBarDialog.setProgress(70);
                byte[] bytes = dataStream.toByteArray();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeByteArray returns null when the bytes are not a decodable image.
                myBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                progressBarDialog.setProgress(100);
            } catch (IOException e) {
                // A network failure gives a null result; a malformed URI is logged and falls
                // through, returning the still-null bitmap.
                return null;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException errror) {
                    errror.printStackTrace();
                }
            }
            return myBitmap;
        }

        protected void onPostExecute(Bitmap bit) {
            if (bit == null) {
                progressBarDialog.dismiss();
                return;
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wind = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                wind.getDefaultDisplay().getMetrics(metrics);
                int heightDisplay = metrics.heightPixels;
                int widthDisplay = metrics.widthPixels;

                // Scales to exactly the screen width and height, ignoring aspect ratio: a
                // 2000×2000 image on a 1080×1920 display becomes 1080×1920.
                Bitmap myBitmap = Bitmap.createScaledBitmap(bit, widthDisplay, heightDisplay, true);
                WallpaperManager myWallpaper = WallpaperManager.getInstance(mContext);
                // A single offset step and desired dimensions equal to the screen together ask for
                // a wallpaper exactly one screen in size.
                myWallpaper.setWallpaperOffsetSteps(1, 1);
                myWallpaper.suggestDesiredDimensions(widthDisplay, heightDisplay);
                myWallpaper.setBitmap(myBitmap);

                progressBarDialog.setCancelable(true);
                progressBarDialog.dismiss();
                showInterstitialSetWallpaper();
                Toast.makeText(mContext, "Set Wallpaper Successfully !", Toast.LENGTH_SHORT).show();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                progressBarDialog.dismiss();
            }
        }
    }
}
