/*
 * Checks Detail under Robolectric. Each test starts PageServer, seeds the database with one rating
 * row, then opens Detail through open with four image URLs of PAGE and a start position. It then
 * drives the favourite menu, the share, download and wallpaper actions, and the back key. The
 * checks cover the favourite button's colour, toasts, started intents, queued downloads, the
 * system wallpaper, ad state read by reflection and the database, with background work awaited
 * through Host.runUntil.
 */
package bravotro.com.japangirlsexywallpaper4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.InterstitialAd;

import bravotro.com.japangirlsexywallpaper4k.DB.DBManager;
import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.util.ArrayList;

import example.pages.PageServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
    /**
     * Colours of the favourite menu button: RED while the shown image is a favourite and GREEN
     * while it is not, as the tests assert.
     */
    private static final int RED = Color.parseColor("#da3c2f");
    private static final int GREEN = Color.parseColor("#5BBD2B");
    private static final String PAGE = "https://pages.example/2019/03/japan-768x1280-page3.html";

    private DBManager db;
    private Detail detail;

    @Before
    public void setUp() throws Exception {
        PageServer.start();
        db = new DBManager(RuntimeEnvironment.getApplication());
        // One rating row with status FALSE; the rating test reads row 0 back and expects FALSE to
        // remain after a decline.
        db.addToRate("FALSE");
    }

    private static String image(int position) {
        // Image numbers start at 1 and list positions at 0, so position 2 maps to image 3 of PAGE.
        return PageServer.imageUrl(PAGE, position + 1);
    }

    private void open(int position) {
        ArrayList<JapanGirl> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.add(new JapanGirl(image(i)));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        // Detail gets the list in LIST and the start position as POSITION inside the MyData
        // bundle; setup runs it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("LIST", list).putExtra("MyData", bundle);
        detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
    }

    private FloatingActionMenu favoriteMenu() {
        return detail.findViewById(R.id.mFloatingActionMenuFavorite);
    }

    private void tapFavorite() {
        ViewGroup menu = favoriteMenu();
        // Clicks every FloatingActionButton among the menu's children instead of relying on one
        // child index.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** Opens the action menu and taps one of its buttons. */
    private void tapAction(int id) {
        ((FloatingActionMenu) detail.findViewById(R.id.mFloatingActionMenu)).open(false);
        detail.findViewById(id).performClick();
    }

    private InterstitialAd interstitial(String field) {
        return ReflectionHelpers.getField(detail, field);
    }

    @Test
    public void showsTheTappedImageAndTheFavoriteColourFollowsTheShownImage() {
        db.addToFavorite(image(2));
        open(2);
        RecyclerView pager = detail.findViewById(R.id.mRecyclerViewDetail);
        // Detail starts on the tapped position, 2, and image(2) is a favourite, so the button is
        // RED.
        assertEquals(2, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(RED, favoriteMenu().getMenuButtonColorNormal());
        // Scrolling back one list width shows position 1, which is not a favourite, so the colour
        // must change to GREEN.
        pager.scrollBy(-pager.getWidth(), 0);
        assertEquals(1, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(GREEN, favoriteMenu().getMenuButtonColorNormal());
    }

    @Test
    public void theFavoriteButtonAddsAndRemovesTheShownImage() {
        open(1);
        // The first tap stores the image and the second removes it; after each tap the test checks
        // the colour and the toast.
        tapFavorite();
        assertTrue(db.searchFavorite(image(1)));
        assertEquals(RED, favoriteMenu().getMenuButtonColorNormal());
        assertEquals("Add Favorite Success !", ShadowToast.getTextOfLatestToast());
        tapFavorite();
        assertFalse(db.searchFavorite(image(1)));
        assertEquals(GREEN, favoriteMenu().getMenuButtonColorNormal());
        assertEquals("Remove Favorite !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImageUrlAndTheStoreLinkThroughAChooser() {
        open(3);
        tapAction(R.id.mShare);
        // Share starts a chooser titled with send_to that wraps an ACTION_SEND text intent whose
        // text is the shown image's URL, a newline and the app's store link.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(detail.getString(R.string.send_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(image(3) + "\nhttps://play.google.com/store/apps/details?id=bravotro.com.japangirlsexywallpaper4k",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadAsksForStorageFirstThenQueuesTheShownImageIntoDcim() throws Exception {
        open(1);
        DownloadManager downloads = detail.getSystemService(DownloadManager.class);
        tapAction(R.id.mDownload);
        // Before permission is granted, the first tap only asks for storage access and queues
        // nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeds back a grant for request code 1; the queued download must then end in the success
        // toast.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.runUntil(() -> "Download Image Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // After the download, the first interstitial must no longer be loaded while the wallpaper
        // one is.
        assertFalse(interstitial("mInterstitialAd").isLoaded());
        assertTrue(interstitial("mInterstitialAdSetWallpaper").isLoaded());

        // With permission now held, a second tap queues a second request without asking again.
        tapAction(R.id.mDownload);
        Host.runUntil(() -> shadowOf(downloads).getRequestCount() == 2);
        for (long id = 0; id < 2; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            String title = shadowOf(request).getTitle().toString();
            // Each title is eight digits, an underscore and six digits, and it names the file
            // saved under DCIM/JapanGirlSexy.
            assertTrue(title.matches("\\d{8}_\\d{6}"));
            assertEquals(image(1), shadowOf(request).getUri().toString());
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("/DCIM/JapanGirlSexy/" + title + ".jpg"));
        }
    }

    @Test
    public void setWallpaperAppliesTheShownImageAtScreenSizeAndMakesItAFavorite() throws Exception {
        open(2);
        tapAction(R.id.mWallpaper);
        Host.runUntil(() -> "Set Wallpaper Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        // The wallpaper set on the system screen must match the display size in pixels.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = detail.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
        // The OR sets the alpha byte of the expected colour to full, so it can be compared with
        // the ARGB pixel at the centre.
        assertEquals(0xff000000 | PageServer.colourOf(image(2)), wallpaper.getPixel(screen.widthPixels / 2, screen.heightPixels / 2));
        // Setting a wallpaper also makes the image a favourite and turns the button RED.
        assertTrue(db.searchFavorite(image(2)));
        assertEquals(RED, favoriteMenu().getMenuButtonColorNormal());
        assertFalse(interstitial("mInterstitialAdSetWallpaper").isLoaded());
    }

    @Test
    public void aWallpaperThatCannotBeFetchedClosesItsProgressDialogAndSetsNothing() throws Exception {
        open(0);
        // After Detail has opened, replaces the first list entry, through the private mList field,
        // with a URL the test expects to fail to fetch.
        ReflectionHelpers.<ArrayList<JapanGirl>>getField(detail, "mList").set(0, new JapanGirl("https://pages.example/missing.png"));
        tapAction(R.id.mWallpaper);
        // The wait ends once the latest dialog, the wallpaper's progress dialog, is closed; after
        // that there must be no wallpaper and no success toast.
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse("Set Wallpaper Successfully !".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses back until the rating dialog shows; about one press in eight brings it. */
    private AlertDialog pressBackUntilRatingDialog() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Compares the latest dialog by identity with the one shown before the presses; 300
        // presses bound the wait, and null means no dialog came.
        for (int i = 0; i < 300; i++) {
            detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != before) {
                return latest;
            }
        }
        return null;
    }

    private void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work that the button click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogOnBackRatesDeclinesOrPutsOffAndNeverShowsOncePutOff() {
        open(0);
        tap(pressBackUntilRatingDialog(), AlertDialog.BUTTON_POSITIVE);
        // Rate opens the market URL for the app.
        assertEquals("market://details?id=bravotro.com.japangirlsexywallpaper4k", shadowOf(detail).getNextStartedActivity().getDataString());
        // From here startActivity fails when no activity can handle the intent, so Rate must fall
        // back to a toast and keep Detail open.
        shadowOf(detail.getApplication()).checkActivities(true);
        tap(pressBackUntilRatingDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(" Unable to find market app", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        tap(pressBackUntilRatingDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining finishes Detail and leaves the rating row at FALSE.
        assertTrue(detail.isFinishing());
        assertEquals("FALSE", db.getAllRate().get(0).getmStatus());

        open(0);
        tap(pressBackUntilRatingDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(detail.isFinishing());
        // Putting off also finishes Detail, and it stores LATE in the row.
        assertEquals("LATE", db.getAllRate().get(0).getmStatus());

        open(0);
        // With LATE stored, 300 back presses bring no dialog.
        assertNull(pressBackUntilRatingDialog());
    }
}
