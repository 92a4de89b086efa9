/*
 * Helpers shared by the 我的 tests. start keeps every ActivityController in a static list, so
 * destroyAll can later pause, stop and destroy each screen; tests must call it in teardown or
 * screens pile up. click idles the main looper after the tap, and dialog waits, so a tap's results
 * are visible before asserting. jsonServer answers every request on a free local port with a body
 * computed at request time.
 */
package com.solverio.spbj.me;

import static com.solverio.spbj.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solverio.spbj.activity.fragment.PersonalFragment;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Screens that get destroyed after each test, dialogs, a one-answer server. */
final class MeTestSupport {
    /** Nothing listens here: every request fails. */
    static final String DEAD_URL = "http://127.0.0.1:1/";
    /**
     * Shared by all tests in the JVM run and cleared only by destroyAll.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * setup runs the whole create-to-resume sequence; idling afterwards runs work posted
     * meanwhile, before the caller reads views.
     */
    static <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** 我的 in a plain host, shown and resumed. */
    static PersonalFragment personal() {
        // The host goes through start, so destroyAll also tears down the fragment it holds.
        AppCompatActivity host = start(Robolectric.buildActivity(AppCompatActivity.class));
        PersonalFragment fragment = new PersonalFragment();
        // commitNow attaches the fragment synchronously, so its view exists by the time it is
        // returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    static void destroyAll() {
        for (ActivityController<?> controller : controllers) {
            // Screens are torn down in the order they were started.
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog once it is showing and of the given class. */
    static <T extends Dialog> T dialog(Class<T> type) {
        // Both type and isShowing must match, so a dialog created but not yet shown, or a newer
        // one of another class, keeps the wait going.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers every request with what body gives at that moment. */
    static HttpServer jsonServer(Supplier<String> body) throws IOException {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // body is called per request, so a test can change the answer between calls.
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            // The length is in UTF-8 bytes, not chars: each Chinese character counts 3.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        // Built from the port actually bound, since port 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private MeTestSupport() {
    }
}
