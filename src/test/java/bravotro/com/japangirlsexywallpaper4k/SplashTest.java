/*
 * Checks the splash screen's hand-off. Each test builds Splash through its full start-up, waits
 * until it starts MainActivity, and reads the page URLs that the intent carries. The tests also
 * check the rate status the splash leaves in DBManager, and that leaving the splash early opens no
 * main screen. The screen size, set by the qualifiers, decides which set of pages is sent.
 */
package bravotro.com.japangirlsexywallpaper4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private List<String> launch() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        int shown = shadowOf(((ImageView) splash.findViewById(R.id.mIntroImage)).getDrawable()).getCreatedFromResId();
        // The splash may show any one of five pictures, so any of them passes.
        assertTrue(shown == R.drawable.splash1 || shown == R.drawable.splash2 || shown == R.drawable.splash3
                || shown == R.drawable.splash4 || shown == R.drawable.splash5);
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it finds, since a lambda cannot
        // reassign a local variable.
        Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Host.urlsOf(next[0]);
    }

    /**
     * Builds page1 to page count for the given size, so ("768x1280", 2) expects the page1 and
     * page2 URLs. It then checks the count and the set separately, so order is ignored but a
     * duplicate URL fails.
     */
    private static void assertPages(List<String> urls, String size, int count) {
        Set<String> expected = new HashSet<>();
        for (int page = 1; page <= count; page++) {
            expected.add("https://pages.example/2019/03/japan-" + size + "-page" + page + ".html");
        }
        assertEquals(count, urls.size());
        assertEquals(expected, new HashSet<>(urls));
    }

    @Test
    public void smallScreenGetsThe768x1280PagesAndAFirstRunStoresFalse() throws Exception {
        assertPages(launch(), "768x1280", 29);
        // With no row stored before the launch, the first row after it holds "FALSE".
        assertEquals("FALSE", new DBManager(RuntimeEnvironment.getApplication()).getAllRate().get(0).getmStatus());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void tallScreenGetsThe900x1600PagesAndAStoredLateTurnsBackToFalse() throws Exception {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.addToRate("LATE");
        assertPages(launch(), "900x1600", 28);
        // The stored "LATE" row is replaced rather than joined by a second row.
        assertEquals(1, db.getAllRate().size());
        assertEquals("FALSE", db.getAllRate().get(0).getmStatus());
    }

    @Test
    public void leavingDuringTheWaitOpensNoMainScreen() throws Exception {
        // The activity is destroyed at once, so the splash's wait is still running.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy().get();
        // Waits up to five seconds for the splash's own thread, and then runs any main-looper work
        // it posted, so a late start would be seen by the next check.
        ReflectionHelpers.<Thread>getField(splash, "mThread").join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
