package bravotro.com.japangirlsexywallpaper4k;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import bravotro.com.japangirlsexywallpaper4k.Model.JapanGirl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock going on 10 ms a turn, as the phone would, until a condition
 * holds that background work brings.
 */
final class Host {
    private Host() {
    }

    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The image or page URLs of the list that an intent carries as "LIST". */
    @SuppressWarnings("unchecked")
    static List<String> urlsOf(Intent intent) {
        List<String> urls = new ArrayList<>();
        for (JapanGirl item : (ArrayList<JapanGirl>) intent.getSerializableExtra("LIST")) {
            urls.add(item.getmUrlImage());
        }
        return urls;
    }
}
