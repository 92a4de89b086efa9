/*
 * Drives the two-cell photo collage end to end under Robolectric. The test opens the collage
 * screen from the editing tools fragment, feeds photos back as picker results, taps and
 * long-presses cells with real touch events, and saves. It checks each cell's content by the
 * top-left pixel of its bitmap against a placeholder asset's known color. It checks the save by
 * the decoded size of the file and by the drop in the stored use counter. One activity, its shadow
 * and the main looper carry state through every step, so the order of the steps matters.
 */
package com.ixlato.camera.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.solverio.spbj.R;
import com.solverio.spbj.TestSupport;
import com.solverio.spbj.activity.JigsawShopActivity;
import com.solverio.spbj.activity.fragment.ToolsFragment;
import com.solverio.spbj.lib.MyMadesDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import apache.rio.kluas_base.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class JigsawShopTest {
    /**
     * Top-left pixel values of the three placeholder assets, compared in ARGB form with getPixel
     * results.
     */
    private static final int DATE = 0xFFFFAA44;
    private static final int PLACE = 0xFF3A7BD5;
    private static final int HAPPY = 0xFFFF6189;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One of the placeholder pictures of the assets as a photo file. */
    private Uri photo(Activity activity, String name) throws Exception {
        // Copies the asset into a fresh temporary file, because the picker result has to carry a
        // file Uri the screen can open.
        File file = folder.newFile(name + ".png");
        try (InputStream in = activity.getAssets().open("water/demo_" + name + ".png")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    /** Dispatches one event and recycles it, as the framework does. */
    private static void touch(MyMixView view, int action, float x, float y) {
        // Down and event times of 0 and meta state 0 are enough here, because the view only reads
        // the action and the position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int color(MyMixView view, int cell) {
        // Pixel (0,0) of the cell's bitmap is enough to tell which placeholder the cell holds.
        return view.cellPathList.get(cell).getBitmap().getPixel(0, 0);
    }

    @Test
    public void photosArePickedPlacedReplacedAndSaved() throws Exception {
        // from the 拼图 tile of 编辑工具
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its tile exists for findViewById on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolsFragment()).commitNow();
        host.findViewById(R.id.ll_pic_puzzle).performClick();
        // Pops the recorded start, so the next read of the shadow does not see it again.
        Intent tile = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(JigsawShopActivity.class.getName(), tile.getComponent().getClassName());
        JigsawShopActivity activity = Robolectric.buildActivity(JigsawShopActivity.class, tile).setup().get();
        // Runs the posted work, such as layout and loading, so the view has a size before
        // positions are taken from it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        MyMixView mix = activity.findViewById(R.id.mix_jigsaw);
        // The view does its own drawing, which the saved picture later relies on.
        assertFalse(mix.willNotDraw());
        // Centers of the left and right halves at mid height; a 400 px wide view gives 100 and
        // 300.
        float left = mix.getWidth() / 4f;
        float right = mix.getWidth() * 3 / 4f;
        float middle = mix.getHeight() / 2f;

        // Saving with empty cells is refused with a toast and stores nothing.
        activity.findViewById(R.id.tv_jigsaw_save).performClick();
        assertEquals("请先添加 2 张照片", ShadowToast.getTextOfLatestToast());

        // 左右两格: two photos from the system picker
        activity.findViewById(R.id.tv_jigsaw_add).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The started intent is a chooser that wraps the real GET_CONTENT request in EXTRA_INTENT.
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Intent picked = new Intent();
        // A ClipData with two items stands for a multiple selection; its order, date then place,
        // fills cells 0 and 1.
        ClipData clip = ClipData.newRawUri("photos", photo(activity, "date"));
        clip.addItem(new ClipData.Item(photo(activity, "place")));
        picked.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals(DATE, color(mix, 0));
        assertEquals(PLACE, color(mix, 1));

        // a tap selects the right cell
        touch(mix, MotionEvent.ACTION_DOWN, right, middle);
        touch(mix, MotionEvent.ACTION_UP, right, middle);
        // A down and up inside one cell without a long wait counts as a tap and marks only that
        // cell.
        assertTrue(mix.cellPathList.get(1).isClicked());
        assertFalse(mix.cellPathList.get(0).isClicked());

        // a press that the parent takes over is no long press
        touch(mix, MotionEvent.ACTION_DOWN, left, middle);
        // A CANCEL must drop the pending long press; the sleep and idle give any timer a chance to
        // fire, and nothing may start.
        touch(mix, MotionEvent.ACTION_CANCEL, left, middle);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.peekNextStartedActivityForResult());

        // a long press on the left cell replaces its photo, while the recycled down event is reused
        touch(mix, MotionEvent.ACTION_DOWN, left, middle);
        // MotionEvent.obtain reuses recycled instances, so this may overwrite the down event
        // recycled in touch; the long press must still act on the left cell.
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, right, middle, 0);
        // The long press fires from a timer, so the test idles the looper until the picker is
        // started.
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        touch(mix, MotionEvent.ACTION_UP, left, middle);
        picker = shadow.getNextStartedActivityForResult();
        // A single pick comes back through setData, not ClipData, and replaces only the pressed
        // cell.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo(activity, "happy")));
        assertEquals(HAPPY, color(mix, 0));
        assertEquals(PLACE, color(mix, 1));

        // Sets the use counter to 2, so the save below must leave 1.
        SPUtils.put(activity, "video_server_times_use", 2);
        activity.findViewById(R.id.tv_jigsaw_save).performClick();
        assertEquals("已保存到「我的作品」", ShadowToast.getTextOfLatestToast());
        // The first entry of the works list must be the saved picture.
        File out = new File(MyMadesDBManager.getInstance().getMediaDataList(false, false, true).get(0).filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), options);
        // The saved picture must match the view's own pixel size.
        assertEquals(mix.getWidth(), options.outWidth);
        assertEquals(mix.getHeight(), options.outHeight);
        assertEquals(1, SPUtils.get(activity, "video_server_times_use", -1));
    }
}
