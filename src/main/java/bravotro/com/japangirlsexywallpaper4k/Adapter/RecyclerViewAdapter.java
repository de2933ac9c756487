/*
 * Shows a list of image records in a RecyclerView, loading each record's image URL into a detail
 * row with Glide, and can queue an image download through the system DownloadManager. The adapter
 * keeps the context and list it is given, inflates one holder per row and binds by position. When
 * the permission callback arrives with request code 1 and a grant, it starts an ImageDownload task
 * with the URL in mUrl. That task enqueues the download on a background thread and returns
 * nothing.
 */
package bravotro.com.japangirlsexywallpaper4k.Adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;
import bravotro.com.japangirlsexywallpaper4k.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder>implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The adapter keeps the caller's list reference, so changes the caller makes to it appear only
     * after the caller notifies the adapter.
     */
    private List<JapanGirl> mList;
    private static final String TAG = "RecyclerViewAdapter";
    /**
     * Read only by onRequestPermissionsResult, as the URL handed to the download task.
     */
    private String mUrl;

    public RecyclerViewAdapter(Context mContext, List<JapanGirl> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself; attaching it here
        // too would give the view a second parent.
        View view = mLayoutInflater.inflate(R.layout.detail_items, parent,false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        JapanGirl japanGirl = mList.get(position);

        // thumbnail(0.5f) shows a half-size copy while the full image loads, and
        // DiskCacheStrategy.ALL keeps both the source and the resized result on disk, so rebinding
        // the same URL after scrolling can skip a new fetch.
        Glide.with(mContext)
                .load(japanGirl.getmUrlImage())
                .crossFade()
                .thumbnail( 0.5f )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mImageViewDetail);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class RecyclerViewHolder extends RecyclerView.ViewHolder  {
        private ImageView mImageViewDetail;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mImageViewDetail = itemView.findViewById(R.id.mImageViewDetail);
        }
    }

    /**
     * params[0] must be the image URL; the download is only enqueued, so the task finishes before
     * the file arrives and its result is always null.
     */
    public class ImageDownload extends AsyncTask <String,Void,ArrayList> {

        @Override
        protected ArrayList doInBackground(String... params) {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The pattern gives eight date digits, an underscore and six time digits, so two
            // downloads started in the same second get the same file name.
            String timer = dateFormat.format(System.currentTimeMillis());
            try {
                File fileCache = mContext.getFilesDir();
                File dir = new File(fileCache + "/FractalWallpaper/");
                if(dir.getParentFile().mkdirs())
                    dir.createNewFile();
                DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                Uri download_uri = Uri.parse(params[0]);
                DownloadManager.Request request = new DownloadManager.Request(download_uri);
                // Wi-Fi and mobile data are both allowed but roaming is not, and the file goes to
                // the public DCIM/Camera folder under the timestamp name.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Demo")
                        .setDescription("Something useful. No, really.")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "Camera" + File.separator + timer + ".jpg");

                downloadManager.enqueue(request);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            super.onPostExecute(arrayList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled and any other code is ignored; an empty grantResults, as
        // from an interrupted request, takes the denial branch.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageDownload imageDownload =new ImageDownload();
                    imageDownload.execute(mUrl);
                    // This toast shows as soon as the task starts, before the download is enqueued
                    // or finished.
                    Toast.makeText(mContext , "Download Image Successfully !" ,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "You must have access to the new album to download the image !", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
