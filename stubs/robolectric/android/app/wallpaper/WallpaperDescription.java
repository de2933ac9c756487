/*
 * Stand-in for Android 16's android.app.wallpaper.WallpaperDescription, on the test class path
 * only: Robolectric 4.18.1's WallpaperManager shadow names this class, which the SDK 35 jar lacks,
 * so WallpaperManager fails to load without it. Only the member that the shadow calls.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
