/*
 * Base for editing-screen tests. Before each test it grants permissions, installs the media
 * provider, resets the user and the free-save count, and copies three generated videos into the
 * public Movies folder with staggered modification times. After each test it tears down every
 * screen it started. Helpers chain a chooser, its action button and the next started screen into
 * one call, and save waits for the toast and returns the single work recorded. The videos are made
 * once per JVM with ffmpeg and inspected with ffprobe, so both tools must be on the path.
 */
package com.solverio.spbj.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.lib.WorkSaver;
import com.solverio.spbj.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * Videos made with ffmpeg for the run, the media library holding them, screens started and waited for.
 * The library lists them newest first: position 0 = a.mp4 (64x64, 2 s, fading in from black, 440 Hz sound),
 * 1 = b.mp4 (96x48, 1 s, 12 fps, sound), 2 = silent.mp4 (64x64, 1 s, no sound).
 */
abstract class EditingTestSupport {
    /**
     * The toast text each successful save must show.
     */
    static final String SAVED = "已保存到「我的作品」";
    /**
     * Directory of the generated videos, made on first use and shared by every test in the JVM.
     */
    private static File sFixtures;
    /**
     * Every controller started through start, each torn down after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    Application app;
    File movies;

    @Before
    public void setUpLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants the storage, camera and audio permissions up front, so no permission prompt
        // interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Registers the media provider under the MediaStore authority, so the app's media queries
        // reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // No logged-in user, so saves are counted against the free times.
        MainApplication.userInfo = null;
        // Ten free saves, enough for any test's saves.
        SPUtils.put(app, WorkSaver.KEY_FREE_TIMES_LEFT, 10);
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        String[] names = {"a.mp4", "b.mp4", "silent.mp4"};
        // Modification times a.mp4 = now, b.mp4 = now - 10 s and silent.mp4 = now - 20 s give the
        // newest-first order 0, 1, 2.
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            File copy = new File(movies, names[i]);
            Files.copy(new File(fixtures(), names[i]).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copy.setLastModified(now - i * 10000L);
        }
        // Clears earlier toasts, so lastToast reflects only this test.
        ShadowToast.reset();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : controllers) {
            // Pausing, stopping and destroying each started screen ends its work before the next
            // test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Synchronized and cached, so the slow ffmpeg runs happen only once.
     */
    private static synchronized File fixtures() throws Exception {
        if (sFixtures == null) {
            File dir = Files.createTempDirectory("editing").toFile();
            // The 2 s fade brings a.mp4 in from black over its whole length; -shortest ends the
            // file with the shorter stream; yuv420p keeps the video widely decodable.
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=64x64:rate=10,fade=in:d=2", "-f", "lavfi", "-i", "sine=duration=2",
                    "-shortest", "-pix_fmt", "yuv420p", new File(dir, "a.mp4").getPath());
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=96x48:rate=12", "-f", "lavfi", "-i", "sine=duration=1:frequency=880",
                    "-shortest", "-pix_fmt", "yuv420p", new File(dir, "b.mp4").getPath());
            // With no audio input, silent.mp4 gets a video stream only.
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=10", "-pix_fmt", "yuv420p",
                    new File(dir, "silent.mp4").getPath());
            sFixtures = dir;
        }
        return sFixtures;
    }

    static File fixture(String name) throws Exception {
        return new File(fixtures(), name);
    }

    private static void ffmpeg(String... args) throws Exception {
        // -v error keeps ffmpeg quiet except on errors, and -y overwrites existing files.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        // inheritIO shows ffmpeg's errors in the test output, and exit code 0 is required.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** ffprobe's view: {"streams":[{codec_type,width,height,r_frame_rate}],"format":{duration,format_name}} */
    static JSONObject probe(File file) throws Exception {
        // show_entries limits the JSON to the fields named in the doc comment above.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-of", "json", "-show_entries",
                "stream=codec_type,width,height,r_frame_rate:format=duration,format_name", file.getPath()).start();
        // Reads all of stdout before waitFor, so a full pipe cannot block the process.
        String json = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        return new JSONObject(json);
    }

    /** e.g. "video 64x64,audio" */
    static String streams(JSONObject probe) throws Exception {
        JSONArray streams = probe.getJSONArray("streams");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            // Streams are joined with commas in file order; silent.mp4 gives "video 64x64".
            text.append(i == 0 ? "" : ",").append(s.getString("codec_type"));
            if (s.has("width")) {
                text.append(" ").append(s.getInt("width")).append("x").append(s.getInt("height"));
            }
        }
        return text.toString();
    }

    /** The videos of a work made of several run at one common rate. */
    static void assertCommonFrameRate(JSONObject probe) throws Exception {
        // Assumes the first stream is the video stream; its rate must be 30 frames per second.
        assertEquals("30/1", probe.getJSONArray("streams").getJSONObject(0).getString("r_frame_rate"));
    }

    static void assertDuration(double expected, JSONObject probe) throws Exception {
        // The duration comes from the format section, with a 0.25 s tolerance: an expected 3.0
        // accepts 2.75 to 3.25.
        assertEquals(expected, probe.getJSONObject("format").getDouble("duration"), 0.25);
    }

    static void waitUntil(BooleanSupplier condition) {
        TestSupport.waitUntil(condition);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The controller is recorded before setup, so destroyScreens reaches it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        T activity = controller.setup().get();
        // Lets the work posted during setup run before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The chooser for an operation type (clip type 0 = none), grid loaded, the given cells clicked. */
    VideoChooseActivity chooser(int type, int clipType, int... positions) {
        Intent intent = new Intent(app, VideoChooseActivity.class).putExtra(VideoChooseActivity.TYPE, type);
        // A clip type of 0 leaves the extra out entirely.
        if (clipType != 0) {
            intent.putExtra(VideoChooseActivity.CLIP_TYPE, clipType);
        }
        VideoChooseActivity chooser = start(VideoChooseActivity.class, intent);
        RecyclerView grid = chooser.findViewById(R.id.rcv_media_for_choose);
        // Loading is asynchronous; a holder for position 2 means all three videos are bound.
        waitUntil(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        for (int position : positions) {
            // Cells are clicked in the given order, with an idle after each so its handling
            // completes.
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return chooser;
    }

    /** 下一步 (or 保存) in the title bar. */
    static void clickAction(Activity activity) {
        activity.findViewById(R.id.tv_title_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started, started for real. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        // Pops the recorded start and fails unless it targets cls.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** A tool chosen from its chooser: operation type, clip type, grid cells. */
    <T extends Activity> T tool(Class<T> cls, int type, int clipType, int... positions) {
        VideoChooseActivity chooser = chooser(type, clipType, positions);
        clickAction(chooser);
        return next(chooser, cls);
    }

    /** Clicks the option (a radio button) with this text. */
    static void pick(Activity activity, String option) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains option, ignoring case, so
        // non-radio views are dropped next.
        activity.getWindow().getDecorView().findViewsWithText(views, option, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(view -> !(view instanceof RadioButton));
        // Exactly one radio button may match, with option as the failure message.
        assertEquals(option, 1, views.size());
        views.get(0).performClick();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A tool opened by its actionStart from a plain screen. */
    <T extends Activity> T open(Class<T> cls, Consumer<Activity> actionStart) {
        // A plain Activity serves as host, so the start made by actionStart is recorded on its
        // shadow.
        Activity host = start(Activity.class, new Intent(app, Activity.class));
        actionStart.accept(host);
        return next(host, cls);
    }

    static void waitForToast() {
        // Any toast counts, which is why callers reset the toasts first.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
    }

    /** 保存, waited for; the one work it made, as 我的作品 holds it. */
    static MyMadesDBManager.MediaData save(Activity tool) {
        // Resetting first makes waitForToast wait for this save's toast rather than an older one.
        ShadowToast.reset();
        clickAction(tool);
        waitForToast();
        assertEquals(SAVED, lastToast());
        List<MyMadesDBManager.MediaData> works = works();
        // Exactly one work is expected, so save suits tests that have saved nothing before.
        assertEquals(1, works.size());
        // The recorded file must exist and hold data.
        assertTrue(new File(works.get(0).filePath).length() > 0);
        return works.get(0);
    }

    static List<MyMadesDBManager.MediaData> works() {
        return MyMadesDBManager.getInstance().getMediaDataList(true, true, true);
    }

    static int freeTimesLeft() {
        // Reads 0 when the key is unset; the value is stored as an Integer.
        return (Integer) SPUtils.get(RuntimeEnvironment.getApplication(), WorkSaver.KEY_FREE_TIMES_LEFT, 0);
    }
}
