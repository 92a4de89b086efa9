package com.solverio.spbj.libraries;

import android.content.Context;

import com.solverio.spbj.TestSupport;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the libraries tests.
 */
public class LibTests {
    /** Idles the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestSupport.waitUntil(condition);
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
