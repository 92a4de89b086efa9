package com.solverio.spbj.libraries;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the libraries tests.
 */
public class LibTests {
    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The newest file with this suffix in the works folder, or null. */
    public static File newestWork(Context context, String suffix) {
        File newest = null;
        File[] files = context.getExternalFilesDir("works").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(suffix) && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }
}
