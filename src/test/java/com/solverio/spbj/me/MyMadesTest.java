/*
 * Robolectric tests of the 我的作品 screen over three works stored through MyMadesDBManager before
 * each test: a video, a picture and an audio file, each a 3-byte file in the app files folder. The
 * tests check that each kind lands on its own tab page and that deletion waits for confirmation,
 * then removes both file and row. They also check that opening and sharing build intents through
 * the app's content provider. Rows are read after forcing a layout, so view holders exist.
 */
package com.solverio.spbj.me;

import static com.solverio.spbj.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.MyMadesActivity;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.lib.MyMadesDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyMadesTest {
    private File video;

    /**
     * Writes three bytes to the named file and stores a media row with the given kind flags, the
     * file path and a duration.
     */
    private File work(String name, boolean isVideo, boolean isImage, boolean isAudio) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        MyMadesDBManager.MediaData data = new MyMadesDBManager.MediaData();
        data.filePath = file.getPath();
        data.isVideo = isVideo;
        data.isImage = isImage;
        data.isAudio = isAudio;
        // 65000 ms is 1 min 5 s, shown on the row as "00:01:05".
        data.duration = 65000;
        MyMadesDBManager.getInstance().addMedia(data);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Only the video file is kept, since the delete and open tests check that file.
        video = work("a.mp4", true, false, false);
        work("b.jpg", false, true, false);
        work("c.mp3", false, false, true);
    }

    @After
    public void tearDown() {
        destroyAll();
    }

    private static RecyclerView list(MyMadesActivity activity, int page) {
        // Pages are taken in the fragment manager's order; page 0 holds the video and page 2 the
        // audio, as the tab test shows.
        List<Fragment> pages = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        return pages.get(page).requireView().findViewById(R.id.rcv_my_mades);
    }

    /** The first row of a page, laid out. */
    private static View item(MyMadesActivity activity, int page) {
        RecyclerView list = list(activity, page);
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition needs that to return a holder for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void eachKindOnItsOwnTab() {
        MyMadesActivity activity = start(Robolectric.buildActivity(MyMadesActivity.class));
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        Set<String> titles = new HashSet<>();
        for (int page = 0; page < 3; page++) {
            assertEquals(1, list(activity, page).getAdapter().getItemCount());
            titles.add(text(item(activity, page), R.id.tv_title));
        }
        // Titles go into a set, so this check does not depend on which page holds which kind.
        assertEquals(Set.of("a.mp4", "b.jpg", "c.mp3"), titles);
        assertEquals("00:01:05", text(item(activity, 0), R.id.duration_text));

        // Tapping the audio tab selects page 2 and shows its focus marker.
        click(activity, R.id.ll_audio);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_focus_audio).getVisibility());
    }

    @Test
    public void deleteAsksFirst() {
        MyMadesActivity activity = start(Robolectric.buildActivity(MyMadesActivity.class));
        item(activity, 0).findViewById(R.id.iv_action).performClick();
        // The right button backs out: the file and its row stay.
        click(dialog(OkCancelDialog.class), R.id.tv_dialog_right);
        assertTrue(video.exists());
        assertEquals(1, list(activity, 0).getAdapter().getItemCount());

        item(activity, 0).findViewById(R.id.iv_action).performClick();
        // The left button confirms: the file is deleted, the list empties and the manager returns
        // no matching rows.
        click(dialog(OkCancelDialog.class), R.id.tv_dialog_left);
        assertFalse(video.exists());
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
        assertTrue(MyMadesDBManager.getInstance().getMediaDataList(false, true, false).isEmpty());
        // The empty note sits beside the list in the list's parent layout.
        View page = (View) list(activity, 0).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty_note).getVisibility());
    }

    @Test
    public void openAndShare() throws Exception {
        MyMadesActivity activity = start(Robolectric.buildActivity(MyMadesActivity.class));
        View item = item(activity, 0);
        // Tapping the row opens an ACTION_VIEW intent whose content uri uses the app's provider
        // authority and ends in the file name.
        item.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.solverio.spbj.provider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith("a.mp4"));

        item.findViewById(R.id.iv_share).performClick();
        // With no WeChat installed, a toast appears and no activity is started.
        click(dialog(ShareDialog.class), R.id.tv_share_wx);
        assertEquals("尚未安装微信！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, filter);
        item.findViewById(R.id.iv_share).performClick();
        click(dialog(ShareDialog.class), R.id.tv_share_qq);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("video/*", share.getType());
        // The shared stream must be the very uri that the open intent used.
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
