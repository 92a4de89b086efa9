/*
 * Checks the free-save count that SPUtils stores under "video_server_times_use" around saves of
 * the reverse tool. It also covers the failure path of the audio extraction tool and the
 * share-link watermark screen against the StubServer. A VIP user in MainApplication.userInfo saves
 * without the count changing. With no VIP and a count of 0, the save is refused and the VIP center
 * opens instead.
 */
package com.solverio.spbj.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;
import com.solverio.spbj.activity.VideoReverseActivity;
import com.solverio.spbj.activity.VideoToAudioPickerActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.net.MethodsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import apache.rio.kluas_base.utils.SPUtils;
import server.StubServer;

/** The free-save check before every save, an ffmpeg failure, and link watermark removal. */
@RunWith(RobolectricTestRunner.class)
public class WorkSavingTest extends EditingTestSupport {

    private Activity reverse() {
        // Opens the reverse tool straight from its actionStart on silent.mp4, skipping the
        // chooser.
        return open(VideoReverseActivity.class, host -> VideoReverseActivity.actionStart(host, new File(movies, "silent.mp4").getPath()));
    }

    @Test
    public void freeSavesCountDown() {
        SPUtils.put(app, "video_server_times_use", 2);
        save(reverse());
        // One save takes one free save: 2 becomes 1.
        assertEquals(1, freeTimesLeft());
    }

    @Test
    public void vipAlwaysSaves() {
        // A user parsed from JSON carrying only vip 1 is enough to pass the VIP check.
        MainApplication.userInfo = new Gson().fromJson("{\"vip\":1}", UserVo.class);
        SPUtils.put(app, "video_server_times_use", 0);
        save(reverse());
        // The save goes through at 0 and the count is not decremented for a VIP.
        assertEquals(0, freeTimesLeft());
    }

    @Test
    public void noFreeSavesLeftOpensTheVipCenterAndWritesNothing() {
        SPUtils.put(app, "video_server_times_use", 0);
        Activity tool = reverse();
        clickAction(tool);
        assertEquals(VIPCenterActivity.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        assertTrue(works().isEmpty());
        // listFiles returns null when the works directory is not a directory; that counts as
        // nothing written.
        File[] written = tool.getExternalFilesDir("works").listFiles();
        assertEquals(0, written == null ? 0 : written.length);
    }

    @Test
    public void anFfmpegFailureIsReportedAndNothingSaved() {
        Activity tool = open(VideoToAudioPickerActivity.class,
                host -> VideoToAudioPickerActivity.actionStart(host, new File(movies, "silent.mp4").getPath()));
        clickAction(tool);
        waitForToast();
        assertEquals("处理失败，请换个视频再试", lastToast());
        assertTrue(works().isEmpty());
        // The count, untouched by this test, still reads 10: a failed run uses no free save.
        assertEquals(10, freeTimesLeft());
    }

    @Test
    public void linkWatermarkRemovalSavesTheResolvedVideo() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reports it.
        StubServer server = StubServer.start(0);
        try {
            MethodsRequest.setBaseUrl(server.baseUrl());
            Activity screen = open(VideoLinkMarkEraseActivity.class, VideoLinkMarkEraseActivity::actionStart);
            EditText text = screen.findViewById(R.id.et_share_text);

            screen.findViewById(R.id.tv_erase).performClick();
            assertEquals("请先粘贴分享链接", lastToast());

            // The toast record is cleared so that the next wait sees this click's toast and not
            // the previous one.
            ShadowToast.reset();
            text.setText("看看 https://v.share.example.com/unknown 复制打开");
            screen.findViewById(R.id.tv_erase).performClick();
            waitForToast();
            assertEquals("无法解析该链接", lastToast());

            ShadowToast.reset();
            // The link is found inside surrounding share text; spbj01 is a path the stub server
            // can resolve, unlike unknown above.
            text.setText("看看 https://v.share.example.com/spbj01 复制打开");
            screen.findViewById(R.id.tv_erase).performClick();
            waitForToast();
            assertEquals(SAVED, lastToast());
            assertEquals(1, works().size());
            assertTrue(works().get(0).isVideo);
            assertTrue(works().get(0).duration > 0);
            // The saved work is byte for byte the stub server's linkvideo.mp4, so the download is
            // stored as it is.
            assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/linkvideo.mp4").toPath()),
                    Files.readAllBytes(new File(works().get(0).filePath).toPath())));
        } finally {
            server.stop();
            // The base URL is reset even when an assert fails, so later tests do not reach a
            // stopped server.
            MethodsRequest.setBaseUrl(null);
        }
    }
}
