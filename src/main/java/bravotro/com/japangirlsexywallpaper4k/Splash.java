/*
 * Shows a randomly chosen splash picture for two seconds, then opens MainActivity with a shuffled
 * list of page addresses chosen by screen height. Before that, onCreate starts the ads SDK,
 * records the screen height for the worker thread, and makes sure the rate table has a first row,
 * turning a stored LATE status back to FALSE. The delay runs on a thread kept in mThread, which
 * onDestroy interrupts so that closing the splash during the wait opens nothing. GetImageUrl
 * fetches one page with Jsoup and collects its image addresses.
 */
package bravotro.com.japangirlsexywallpaper4k;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Splash extends AppCompatActivity {
    private Thread mThread;
    private DBManager dbManager;
    /**
     * Screen height in pixels, set in onCreate before startSplash runs so the worker thread can
     * pick the page set.
     */
    private int mHeight;
    private ImageView mIntroImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mHeight = dm.heightPixels;
        mIntroImage = findViewById(R.id.mIntroImage);
        dbManager = new DBManager(this);
        // First launch stores a FALSE row; later launches reset a first row marked LATE to FALSE
        // and leave any other status as it is. The reset targets the row with id "1".
        if (dbManager.getAllRate().size() == 0) {
            dbManager.addToRate("FALSE");
        } else {
            if (dbManager.getAllRate().get(0).getmStatus().equalsIgnoreCase("LATE")) {
                dbManager.updateRate("1","FALSE");
            }
        }
        startSplash();
    }

    private void startSplash() {
        // Both bounds are inclusive, so this yields 0 to 4, one index for each of the five
        // pictures below; -1 cannot occur because max is not below min.
        int mRandomSplash = rand(0,4);
        int[] items = {
                R.drawable.splash1,
                R.drawable.splash2,
                R.drawable.splash3,
                R.drawable.splash4,
                R.drawable.splash5
        };
        mIntroImage.setImageResource(items[mRandomSplash]);
        // Everything after the sleep, including the list building and openHomeFragment, runs on
        // this worker thread, not the main thread.
        mThread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // The splash was closed during the wait: open nothing.
                    return;
                }
                ArrayList<JapanGirl> mList;
                // Screens under 1280 pixels tall get the 29 addresses of the first set, taller
                // ones the 28 of the second; a reported height of exactly 1280 is not below the
                // limit and takes the second set.
                if (mHeight < 1280) {
                    mList = new ArrayList<>(30);
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page1.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page2.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page3.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page4.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page5.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page6.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page7.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page8.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page9.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page10.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page11.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page12.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page13.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page14.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page15.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page16.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page17.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page18.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page19.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page20.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page21.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page22.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page23.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page24.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page25.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page26.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page27.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page28.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page29.html"));
                    // The list is shuffled before it is sent, so the order of the adds above never
                    // reaches MainActivity.
                    openHomeFragment(randomImageUrl(mList));
                } else {
                    mList = new ArrayList<>(30);
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page28.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page27.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page26.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page25.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page24.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page23.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page22.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page21.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page20.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page19.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page18.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page17.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page16.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page15.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page14.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page13.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page12.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page11.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page10.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page9.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page8.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page7.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page6.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page5.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page4.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page3.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page2.html"));
                    mList.add(new JapanGirl("https://pages.example/2019/03/japan-900x1600-page1.html"));
                    openHomeFragment(randomImageUrl(mList));
                }
            }
        };
        mThread.start();
    }

    //Function mở MainActivity với danh sách trang
    public void openHomeFragment(ArrayList<JapanGirl> mList) {
        // MainActivity must read the list under the key "LIST". An ArrayList goes into the intent
        // as a Serializable, so its entries must be serializable when the intent is delivered.
        Intent intent = new Intent(Splash.this,MainActivity.class);
        intent.putExtra("LIST",mList);
        startActivity(intent);
    }

    //Function lấy số random com khoảng cách đơn vị là 1
    public static int rand(int min, int max) {
        int value = 0;
        try {
            Random random = new Random();
            // x counts the values from min to max inclusive and nextInt(x) gives 0 to x-1, which
            // adding min shifts into range: rand(0,4) gives x = 5 and a result from 0 to 4.
            int x = max - min;
            x++;
            value = random.nextInt(x);
            value += min;
        } catch (Exception e) {
            e.printStackTrace();
            // When max is below min, x is zero or negative and nextInt throws
            // IllegalArgumentException, so e.g. rand(3,1) (x = -1) returns -1.
            return -1;
        }
        return value;
    }

    //Function lấy random url
    public ArrayList randomImageUrl(ArrayList<JapanGirl> mLists) {
        // Builds a random permutation by rejection: it draws indices from 0 to size-1, skips any
        // already used, and copies each new index's entry into temp until every index has been
        // taken once. The result holds the same entries as the input in a new order, duplicates
        // included. An empty input returns an empty list without any draw. Rejections grow as the
        // list fills: the last of 29 indices is hit on average once per 29 draws.
        ArrayList<JapanGirl> temp = new ArrayList<>();
        Random generator = new Random();
        Vector randomNumberStorage = new Vector();
        int itemCnt = 0;
        while (itemCnt < mLists.size()) {
            int theRandomNumber = generator.nextInt(mLists.size());
            // The Vector holds boxed Integers compared with equals, so a repeated index is found
            // even though each draw is boxed anew.
            if (randomNumberStorage.contains(theRandomNumber)) {
                continue;
            } else {
                itemCnt++;
                randomNumberStorage.add(theRandomNumber);
                temp.add(mLists.get(theRandomNumber));
            }
        }
        return temp;
    }


    private class GetImageUrl extends AsyncTask<String, Void, ArrayList<JapanGirl>> {

        @Override
        protected ArrayList<JapanGirl> doInBackground(String... strings) {
            // Fetches the page given as the first argument with a desktop browser user agent and a
            // 30-second timeout, then wraps the src of each matching img in a JapanGirl, in
            // document order. A failed fetch is only logged, so the result is whatever was
            // collected, usually empty.
            ArrayList<JapanGirl> mList = new ArrayList<>();
            try {
                String url = strings[0];
                Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36").timeout(30*1000).get();
                doc.select("#page_body > div.widget.Blog > div > article > div.post-outer > div > div.post-body-container > div:nth-child(1) > div:nth-child(1) > a > img");
                // img[src] matches images anywhere in the page, not just inside the post. attr
                // returns src as written in the HTML, so a relative address stays relative.
                Elements mediaImage = doc.select("img[src]");
                for (Element image : mediaImage) {
                    String mImageUrl = image.attr("src");
                    JapanGirl mJapanGirl = new JapanGirl(mImageUrl);
                    mList.add(mJapanGirl);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mList;
        }

        @Override
        protected void onPostExecute(ArrayList<JapanGirl> list) {
            super.onPostExecute(list);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing once another screen covers the splash takes it off the back stack, so Back
        // from MainActivity does not return here.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt stops the thread only while it is still in its two-second sleep. Once the
        // sleep has ended, the list is built and MainActivity opened regardless.
        mThread.interrupt();
        finish();
    }
}
