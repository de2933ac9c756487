/*
 * Checks MainActivity's two pager pages under Robolectric. start launches the activity with
 * HomeTest.pageList as LIST and keeps the controller, so a test can pause and resume the activity.
 * The tests cover the page count and titles, which fragment is shown, the favourite grid's order,
 * its reload and a tap on it, and the banner on each page and on Detail.
 */
package bravotro.com.japangirlsexywallpaper4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("LIST", HomeTest.pageList());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.mViewPager);
    }

    /**
     * FragmentPagerAdapter marks only the current page's fragment as visible to the user, so the
     * first fragment with that hint is the page on screen.
     */
    private Fragment shownFragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void holdsHomeAndFavoritePagesAndMovesBetweenThem() {
        start();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorite", pager.getAdapter().getPageTitle(1));
        assertTrue(shownFragment() instanceof HomeFragment);
        pager.setCurrentItem(1);
        // Idling lets the page change and its fragment transaction run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof FavoriteFragment);
    }

    private List<String> favoritesShown(GridView grid) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            urls.add(((JapanGirl) grid.getAdapter().getItem(i)).getmUrlImage());
        }
        return urls;
    }

    @Test
    public void favoritesShowNewestFirstAreRebuiltOnResumeAndATapOpensDetail() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // The favourites are added as a, b, then c, and the grid must list the newest first.
        db.addToFavorite("https://pages.example/a.png");
        db.addToFavorite("https://pages.example/b.png");
        db.addToFavorite("https://pages.example/c.png");
        start();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.mGridViewFavorite);
        List<String> newestFirst = Arrays.asList("https://pages.example/c.png", "https://pages.example/b.png", "https://pages.example/a.png");
        assertEquals(newestFirst, favoritesShown(grid));

        // Tapping row 1 opens Detail at POSITION 1 with the whole favourite list, in the order
        // shown.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        Bundle data = detail.getBundleExtra("MyData");
        assertEquals(1, data.getInt("POSITION"));
        assertEquals(newestFirst, Host.urlsOf(detail));

        // A pause and resume must rebuild the grid from the database: b is gone and the newer d
        // comes first.
        db.deleteFavorite("https://pages.example/b.png");
        db.addToFavorite("https://pages.example/d.png");
        controller.pause().resume();
        assertEquals(Arrays.asList("https://pages.example/d.png", "https://pages.example/c.png", "https://pages.example/a.png"),
                favoritesShown(grid));
    }

    @Test
    public void bannersAreLoadedOnHomeFavoritesAndDetail() {
        start();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each fragment's adView must have a ColorDrawable background, which the test takes as
            // its loaded banner.
            assertTrue(fragment.getView().findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
        }
        Bundle bundle = new Bundle();
        // The bundle carries no POSITION; only Detail's banner is checked.
        Intent intent = new Intent(activity, Detail.class).putExtra("LIST", HomeTest.pageList()).putExtra("MyData", bundle);
        Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        assertTrue(detail.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
    }
}
