/*
 * End-to-end check that the watermark screen burns the chosen picture into a real video; ffmpeg
 * and ffprobe must be on the path. The test makes a one-second black clip with ffmpeg and waits
 * until the seeded watermarks have local files. It opens the activity on the clip, picks the first
 * watermark and saves. It then takes the saved work from MyMadesDBManager, checks its size and
 * duration with ffprobe, and samples pixels in the bottom-right and top-left corners. Last, it
 * checks that the stored use counter dropped from 1 to 0.
 */
package com.solverio.spbj.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.solverio.spbj.R;
import com.solverio.spbj.TestSupport;
import com.solverio.spbj.activity.VideoWaterMarkAddActivity;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.thl.waterframe.bean.WaterModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import apache.rio.kluas_base.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoWaterMarkAddTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts a command, discards stderr and reads all of stdout before waitFor, so a full pipe
     * cannot stall the process; a non-zero exit fails the test with the command as message.
     */
    private static byte[] run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (InputStream in = process.getInputStream()) {
            byte[] out = in.readAllBytes();
            assertEquals(Arrays.toString(command), 0, process.waitFor());
            return out;
        }
    }

    @Test
    public void chosenWatermarkIsOverlaidBottomRight() throws Exception {
        File video = new File(folder.getRoot(), "in.mp4");
        // lavfi colour source: black 320x240 frames at 10 fps for 1 second in yuv420p, written to
        // the temporary folder.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=black:s=320x240:r=10:d=1", "-pix_fmt", "yuv420p", video.getPath());
        TestSupport.waitUntil(() -> {
            List<WaterModel> waters = LitePal.findAll(WaterModel.class);
            return waters.size() == 6 && waters.get(5).getF_MarkFileLocalUrl() != null;
        });
        // Stores a use count of 1; the save is expected to bring it down to 0.
        SPUtils.put(RuntimeEnvironment.getApplication(), "video_server_times_use", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWaterMarkAddActivity.class);
        intent.putExtra("path", video.getPath());
        VideoWaterMarkAddActivity activity = Robolectric.buildActivity(VideoWaterMarkAddActivity.class, intent).setup().get();

        // first category (时间), first watermark (日期: 160x48, rgb 255,170,68 at alpha 230), default 右下
        ((LinearLayout) activity.findViewById(R.id.ll_water_list)).getChildAt(0).performClick();
        activity.findViewById(R.id.pub_title_menu).performClick();
        TestSupport.waitUntil(() -> "已保存到「我的作品」".equals(ShadowToast.getTextOfLatestToast()));

        File out = new File(MyMadesDBManager.getInstance().getMediaDataList(false, true, false).get(0).filePath);
        String probe = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", out.getPath()), StandardCharsets.UTF_8);
        assertTrue(probe, probe.contains("width=320") && probe.contains("height=240"));
        assertTrue(probe, probe.contains("duration=1."));
        // (300,220) is 20 px from the right and bottom edges, inside a 160x48 mark placed bottom
        // right; (20,20) lies far from it and must stay black.
        byte[] mark = pixel(out, 300, 220);
        byte[] free = pixel(out, 20, 20);
        // rgb 255,170,68 at alpha 230 over black gives about 255*230/255=230, 170*230/255≈153 and
        // 68*230/255≈61; the tolerance of 25 absorbs the lossy re-encode.
        assertTrue(Math.abs((mark[0] & 0xff) - 230) < 25 && Math.abs((mark[1] & 0xff) - 153) < 25 && Math.abs((mark[2] & 0xff) - 61) < 25);
        assertTrue((free[0] & 0xff) < 25 && (free[1] & 0xff) < 25 && (free[2] & 0xff) < 25);
        assertEquals(0, SPUtils.get(activity, "video_server_times_use", -1));
    }

    /**
     * Crops a 2x2 block at (x,y), decodes one frame as raw rgb24 to stdout, so bytes 0 to 2 are
     * red, green and blue of the pixel at (x,y).
     */
    private static byte[] pixel(File video, int x, int y) throws Exception {
        return run("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "crop=2:2:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }
}
