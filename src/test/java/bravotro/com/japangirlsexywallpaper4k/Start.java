/*
 * Runs the app from its launcher entry to the loaded home grid and saves a picture of each screen.
 * The launcher activity is found from the package manager rather than named, so whatever the
 * manifest marks MAIN/LAUNCHER is the one started. The intent it starts is then used to build the
 * next activity, as the system would, and each step waits with Host.runUntil before anything is
 * drawn.
 */
package bravotro.com.japangirlsexywallpaper4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import example.pages.PageServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host (not part of the test run): {@code mvn -B test -Dtest=Start}.
 * It starts the page stand-in, starts the manifest's MAIN/LAUNCHER activity, lets the splash hand
 * over to MainActivity with its LIST and the home grid load, and writes a PNG of each screen under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Must be called here, inside the test, for the reason given in PageServer.start.
        PageServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match, and throws if the manifest declares no launcher activity.
        ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo;
        System.out.println("started " + found.name + ", the launcher activity");
        // The launcher intent gets an explicit class name, so the activity receives the same
        // intent a real launch would give it.
        Activity splash = Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class),
                launcher.setClassName(found.packageName, found.name)).setup().get();
        save(splash, "1-splash.png");

        Intent[] next = new Intent[1];
        Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // LIST is read as a serializable List and only its size is printed.
        System.out.println("started " + next[0].getComponent().getClassName() + " with LIST of "
                + ((List<?>) next[0].getSerializableExtra("LIST")).size() + " pages");
        Activity main = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                .asSubclass(Activity.class), next[0]).setup().get();
        RecyclerView grid = main.findViewById(R.id.mRecyclerViewHome);
        // More than one child is required because allImagesShown is already true for an empty
        // grid.
        Host.runUntil(() -> grid.getChildCount() > 1 && allImagesShown(grid));
        // Moves the main looper's clock on by a second, so delayed posts run before the capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        save(main, "2-home.png");
    }

    /**
     * A child without the image view counts as shown, and only an image view with no drawable yet
     * makes the result false.
     */
    private static boolean allImagesShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.mHomeImageViewItems);
            if (image != null && image.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must already be through setup, or
        // the width and height are zero and createBitmap throws.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start", name);
        // The path is relative to the working directory, and mkdirs creates target/start on the
        // first save.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
