/*
 * Drives the launcher through StartTest.launch with the agreement accepted, builds the main screen
 * from the intent it returned, and pumps the main looper so queued and background work can settle.
 * It then prints every visible non-empty text in view-tree order. Only when native graphics were
 * requested does it draw the decor view into a PNG. The stub server is stopped in finally, so a
 * failure midway still frees its port.
 */
package com.solverio.spbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solverio.spbj.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import server.StubServer;

/**
 * The start command (build/start.sh), not part of the test suite: the backend stand-in on the
 * configured address, the launcher, the agreement accepted, then the main screen printed and saved
 * as target/main-screen.png. The picture needs Robolectric's native graphics, which it has for
 * Linux on x86_64 only; build/start.sh asks for them there (-Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Uses the fixed port 8866, the configured address the app reaches; StartTest instead asks
        // for port 0 and passes baseUrl on.
        StubServer server = StubServer.start(8866);
        try {
            Intent next = StartTest.launch(true);
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // One hundred rounds of idling with 30 ms sleeps give roughly three seconds for
            // network replies posted back to the main thread.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            View root = main.getWindow().getDecorView();
            // LinkedHashSet keeps the order in which texts were first met and drops repeated ones.
            Set<String> texts = new LinkedHashSet<>();
            collect(root, texts);
            System.out.println("Main screen shows: " + String.join(" | ", texts));
            // Without native graphics the drawn bitmap holds no real pixels, so the text listing
            // is the only output.
            if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                System.out.println("No picture saved: Robolectric has native graphics only on x86_64 Linux");
                return;
            }
            // The screen qualifier gives 360x640 dp at xhdpi's 2x density, so a full-screen decor
            // view yields a 720x1280 px bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            // Creates target if it is missing, so the stream can open the file.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, Set<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not clutter the printed line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
