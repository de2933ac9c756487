/*
 * Checks the home grid that MainActivity builds from its LIST extra, running under Robolectric.
 * start launches the activity with pageList, and the tests wait for the first page's images, for
 * the footer row and for the Detail intent a tap sends. Two tests hold AsyncTask work in a
 * PausedExecutorService, so each page load can be counted and released with runAll. Expected
 * images come from PageServer.imageUrl for each page's URL.
 */
package bravotro.com.japangirlsexywallpaper4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.pages.PageServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void startPages() throws Exception {
        PageServer.start();
    }

    static ArrayList<JapanGirl> pageList() {
        ArrayList<JapanGirl> pages = new ArrayList<>();
        // Page URLs run from the highest number down, so index 0, which the tests call page 1,
        // holds page29's URL.
        for (int page = 29; page >= 1; page--) {
            pages.add(new JapanGirl("https://pages.example/2019/03/japan-768x1280-page" + page + ".html"));
        }
        return pages;
    }

    private void start() {
        start(pageList());
    }

    private void start(ArrayList<JapanGirl> pages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("LIST", pages);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.mRecyclerViewHome);
    }

    private List<String> imagesOfPages(int... pages) {
        List<String> urls = new ArrayList<>();
        for (int page : pages) {
            // Each page yields IMAGES_PER_PAGE image URLs numbered from 1; page n of the tests is
            // pageList index n - 1.
            for (int n = 1; n <= PageServer.IMAGES_PER_PAGE; n++) {
                urls.add(PageServer.imageUrl(pageList().get(page - 1).getmUrlImage(), n));
            }
        }
        return urls;
    }

    /** Taps the grid's image at the position and returns the image URLs that Detail is opened with. */
    private List<String> tapAndReadDetailList(int position) {
        // A row needs to be laid out before it has a holder, so the grid is scrolled to it and the
        // looper idled first.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(position, detail.getBundleExtra("MyData").getInt("POSITION"));
        // Detail must get the position and every image loaded so far, not only the tapped one.
        return Host.urlsOf(detail);
    }

    /** Waits until the footer row shows the view with the id, as it does once laid out. */
    private void waitForFooterToShow(int id) throws InterruptedException {
        Host.runUntil(() -> {
            // The footer is the adapter's last position, and its holder is null until that row is
            // laid out.
            RecyclerView.ViewHolder footer = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
            return footer != null && footer.itemView.findViewById(id).getVisibility() == View.VISIBLE;
        });
    }

    /** Starts with the first page loaded, then holds background work until the test runs it. */
    private PausedExecutorService startAndHoldBackgroundWork(ArrayList<JapanGirl> pages) throws InterruptedException {
        start(pages);
        // One page of images plus the footer row.
        Host.runUntil(() -> grid.getAdapter().getItemCount() == PageServer.IMAGES_PER_PAGE + 1);
        PausedExecutorService background = new PausedExecutorService();
        // From here the app's AsyncTasks wait in this executor until runAll, which returns how
        // many ran.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Scrolls the grid to its end, as a user's swipe does, and lets loadMore's delay pass. */
    private void scrollToEnd() {
        // The dy is positive because the scroll listener asks for a page only while scrolling
        // down.
        grid.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void showsTheFirstPagesImagesInAThreeColumnGridAndATapOpensDetailOnOne() throws Exception {
        start();
        ProgressBar progress = activity.findViewById(R.id.mProgressHome);
        Host.runUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mHomeImageViewItems);
        Host.runUntil(() -> first.getDrawable() != null);
        assertEquals(imagesOfPages(1), tapAndReadDetailList(4));
    }

    @Test
    public void withNoConnectionRetryAlertsAgainUntilConnectedThenLoads() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no network info for either mobile or wifi, the app sees no connection at start and
        // shows the alert.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Check Internet Connection !", shadowOf(alert).getMessage().toString());
        // The negative button retries, and while still offline it brings a new alert.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Once wifi reports connected, a retry loads the first page and the alert is closed.
        Host.runUntil(() -> grid.getAdapter().getItemCount() == PageServer.IMAGES_PER_PAGE + 1);
        assertFalse(again.isShowing());
        assertEquals(imagesOfPages(1), tapAndReadDetailList(0));
    }

    @Test
    public void aNextPageThatFailsToLoadShowsRetryWhichLoadsItOnce() throws Exception {
        ArrayList<JapanGirl> pages = pageList();
        String pageTwo = pages.get(1).getmUrlImage();
        // The second page's URL is replaced with one that is expected to fail.
        pages.get(1).setmUrlImage("https://pages.example/missing.html");
        PausedExecutorService background = startAndHoldBackgroundWork(pages);
        scrollToEnd();
        grid.scrollBy(0, -300);
        // Scrolling away and back to the end queues no second load, because the listener waits for
        // the item count to change and a failed load leaves the count as it was.
        scrollToEnd();
        assertEquals(1, background.runAll());
        waitForFooterToShow(R.id.mRetryLoadMore);
        pages.get(1).setmUrlImage(pageTwo);
        // Retry is tapped on the footer after the right URL is put back, and it must queue exactly
        // one load.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.mRetryLoadMore).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, background.runAll());
        Host.runUntil(() -> grid.getAdapter().getItemCount() == 2 * PageServer.IMAGES_PER_PAGE + 1);
        // Detail then gets the images of pages 1 and 2.
        assertEquals(imagesOfPages(1, 2), tapAndReadDetailList(0));
    }

    @Test
    public void pagesTwoToTwentyAreLoadedWhileTheFooterShowsProgressAndPageTwentyOneEndsTheList() throws Exception {
        PausedExecutorService background = startAndHoldBackgroundWork(pageList());
        for (int page = 2; page <= 20; page++) {
            scrollToEnd();
            waitForFooterToShow(R.id.mProgressLoadMore);
            assertEquals(1, background.runAll());
            // After page n the grid holds n pages of images plus the footer; for example, after
            // page 2 it holds 2 * IMAGES_PER_PAGE + 1 rows.
            int count = page * PageServer.IMAGES_PER_PAGE + 1;
            Host.runUntil(() -> grid.getAdapter().getItemCount() == count);
        }
        scrollToEnd();
        // Past page 20 no task is queued; the footer shows the end message and the count stays at
        // 20 pages plus one.
        assertEquals(0, background.runAll());
        waitForFooterToShow(R.id.mEndLoadMore);
        assertEquals(20 * PageServer.IMAGES_PER_PAGE + 1, grid.getAdapter().getItemCount());
    }
}
