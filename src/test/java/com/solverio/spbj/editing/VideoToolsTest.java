/*
 * Runs each editing tool end to end. A tool screen is opened through its chooser kind with fixture
 * picks, an option is picked by its label, the work is saved, and the saved file is inspected with
 * the ffprobe found on the test machine. probe gives the format and stream JSON that streams and
 * assertDuration summarize. measure reads per-frame filter values for brightness and pitch checks.
 * From the asserts: a.mp4 is 64x64 and 2 s long, and b.mp4 is 96x48 and 1 s long.
 */
package com.solverio.spbj.editing;

import static com.solverio.spbj.activity.VideoChooseActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.*;
import com.solverio.spbj.lib.MyMadesDBManager.MediaData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Each tool from its chooser: its choice made, 保存, the work checked with ffprobe. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest extends EditingTestSupport {

    /**
     * Resolves the work's stored file path and hands it to the shared probe helper.
     */
    private static JSONObject probe(MediaData work) throws Exception {
        return EditingTestSupport.probe(new File(work.filePath));
    }

    /** What an ffmpeg filter measures per frame, e.g. ("movie=%s,signalstats", "signalstats.YAVG") */
    private static double[] measure(MediaData work, String graph, String tag) throws Exception {
        // The lavfi input runs the given filter graph on the work, with %s replaced by its path,
        // and -show_entries keeps only the one metadata tag per frame.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-f", "lavfi", "-i", String.format(graph, work.filePath),
                "-show_entries", "frame_tags=lavfi." + tag, "-of", "csv=p=0").start();
        // Standard output is read to its end before waitFor, so the child process cannot stall on
        // a full pipe while the test waits on it.
        String values = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A non-zero exit means the graph did not run; the assert fails here rather than on
        // parsing.
        assertEquals(0, process.waitFor());
        // With csv=p=0 each frame prints one bare value on its own line, so splitting on
        // whitespace gives the per-frame series in frame order.
        return Arrays.stream(values.split("\\s+")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    public void audioExtractionSavesTheSoundAsAnAudioWork() throws Exception {
        // The trailing 0 picks a.mp4; the result must be audio only, with no video stream.
        Activity tool = tool(VideoToAudioPickerActivity.class, KChooseForVideoExtractAudio, 0, 0);
        MediaData work = save(tool);
        assertTrue(work.isAudio && work.filePath.endsWith(".mp3"));
        JSONObject probe = probe(work);
        assertEquals("audio", streams(probe));
        assertDuration(2, probe);
        // work.duration is in milliseconds: 2000 matches the 2 s source, and up to 250 ms of
        // encoder padding is allowed.
        assertEquals(2000, work.duration, 250);
    }

    @Test
    public void speedChangesPictureAndSoundAndTheWorkShowsInMyWorks() throws Exception {
        Activity tool = tool(VideoSpeedActivity.class, KChooseForVideoChangeSpeed, 0, 0);
        // 2x on the 2 s a.mp4 halves it to the 1 s asserted below, and the picture size stays
        // 64x64.
        pick(tool, "2x");
        MediaData work = save(tool);
        JSONObject probe = probe(work);
        assertEquals("video 64x64,audio", streams(probe));
        assertDuration(1, probe);

        // Opening My Works afresh shows that the save also registered the work: the list holds
        // exactly this one.
        Activity myWorks = start(MyMadesActivity.class, new Intent(app, MyMadesActivity.class));
        RecyclerView list = myWorks.findViewById(R.id.rcv_my_mades);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cameraPuzzleRecordsAndPutsBothSideBySide() throws Exception {
        Activity tool = tool(VideoCameraPuzzleActivity.class, KChooseForVideoCameraPuzzle, 0, 0);
        // The action on this tool starts the camera for a result instead of saving at once; the
        // save waits for the clip.
        clickAction(tool);
        Intent camera = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // the camera app hands back its clip (96x48)
        shadowOf(tool).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fixture("b.mp4"))));
        waitForToast();
        assertEquals(SAVED, lastToast());
        JSONObject probe = probe(works().get(0));
        // Side by side at a common height: 96x48 scaled to height 64 is 128x64, and 64 + 128 gives
        // the 192 width.
        assertEquals("video 192x64,audio", streams(probe));
        assertCommonFrameRate(probe);
        // One second, the length of the shorter input (the 1 s camera clip, not the 2 s a.mp4).
        assertDuration(1, probe);
    }

    @Test
    public void cameraPuzzleAsksForCameraAndMicrophone() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Each pass answers the same permission request differently: the grant starts the puzzle
        // screen, and the denial shows a dialog.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // Both permissions are denied again at the start of each pass, so the chooser has to
            // ask every time instead of going straight on.
            shadowOf(app).denyPermissions(asked);
            VideoChooseActivity chooser = chooser(KChooseForVideoCameraPuzzle, 0, 0);
            clickAction(chooser);
            ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
            assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
            // The request code is passed back unchanged so that the chooser matches the answer to
            // its own request.
            chooser.onRequestPermissionsResult(request.requestCode, asked, new int[]{answer, answer});
            // The main looper is idled so that whatever the chooser posts in answer to the result
            // has run before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            if (answer == PackageManager.PERMISSION_GRANTED) {
                assertEquals(VideoCameraPuzzleActivity.class.getName(),
                        shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    @Test
    public void puzzleStacksTheVideosInOneFrame() throws Exception {
        // Picks a.mp4 and b.mp4; the 上下 option stacks them one above the other.
        Activity tool = tool(VideosPuzzleActivity.class, KChooseForVideoPuzzle, 0, 0, 1);
        pick(tool, "上下");
        JSONObject probe = probe(save(tool));
        // The frame is twice as tall as it is wide: two equal square slots, one per input.
        assertEquals("video 360x720,audio", streams(probe));
        assertCommonFrameRate(probe);
        assertDuration(1, probe);
    }

    @Test
    public void concatJoinsThemSizedToTheFirst() throws Exception {
        // Picks b.mp4 first, then a.mp4, so b's 96x48 sets the output size.
        JSONObject probe = probe(save(tool(VideoConcatActivity.class, KChooseForVideoConcat, 0, 1, 0)));
        assertEquals("video 96x48,audio", streams(probe));
        assertCommonFrameRate(probe);
        // The lengths add up: b's 1 s plus a's 2 s is 3 s.
        assertDuration(3, probe);
    }

    @Test
    public void reverseRunsThePictureBackwards() throws Exception {
        // a.mp4 is reversed: same size, same 2 s.
        MediaData work = save(tool(VideoReverseActivity.class, KChooseForVideoReverse, 0, 0));
        JSONObject probe = probe(work);
        assertEquals("video 64x64,audio", streams(probe));
        assertDuration(2, probe);
        // a.mp4 fades in from black: backwards it fades out
        double[] luma = measure(work, "movie=%s,signalstats", "signalstats.YAVG");
        // The first frame of the result is bright (YAVG above 100) and the last is near black
        // (below 25).
        assertTrue(luma[0] > 100 && luma[luma.length - 1] < 25);
    }

    @Test
    public void timeClipKeepsStartToEnd() throws Exception {
        // CLIP_TIME takes the place the other tools fill with 0, opening the clip screen in its
        // time mode on a.mp4.
        Activity tool = tool(VideoClipActivity.class, KChooseForVideoClip, CLIP_TIME, 0);
        assertEquals("时长裁剪", ((TextView) tool.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup options = tool.findViewById(R.id.ll_options);
        EditText start = (EditText) options.getChildAt(1);
        EditText end = (EditText) options.getChildAt(3);
        // The end field starts at 2.0, the full length of a.mp4.
        assertEquals("2.0", end.getText().toString());
        start.setText("0.5");
        end.setText("1.5");
        JSONObject probe = probe(save(tool));
        assertEquals("video 64x64,audio", streams(probe));
        // Keeping 0.5 s to 1.5 s gives 1 s.
        assertDuration(1, probe);
    }

    @Test
    public void regionClipAsksWhichThenCrops() throws Exception {
        // Without the time mode the clip screen first asks in a dialog; item 1 leads to the region
        // options for b.mp4.
        Activity tool = tool(VideoClipActivity.class, KChooseForVideoClip, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        pick(tool, "左半部分");
        JSONObject probe = probe(save(tool));
        // The left half of 96x48 is 48 wide and keeps the 48 height.
        assertEquals("video 48x48,audio", streams(probe));
    }

    @Test
    public void filterChangesThePicture() throws Exception {
        Activity tool = tool(VideoFilterActivity.class, KChooseForVideoFilter, 0, 0);
        // 反色 inverts the colours, so brightness flips.
        pick(tool, "反色");
        MediaData work = save(tool);
        JSONObject probe = probe(work);
        assertEquals("video 64x64,audio", streams(probe));
        assertDuration(2, probe);
        // a.mp4 starts black: inverted it starts white
        assertTrue(measure(work, "movie=%s,signalstats", "signalstats.YAVG")[0] > 200);
    }

    @Test
    public void builtInMusicGivesASilentVideoSound() throws Exception {
        // Cell 2 picks silent.mp4; 夜曲 is the built-in track that becomes its sound.
        Activity tool = tool(VideoBuiltInAudioChangeActivity.class, KChooseForVideoReplaceAudio, 0, 2);
        pick(tool, "夜曲");
        JSONObject probe = probe(save(tool));
        assertEquals("video 64x64,audio", streams(probe));
        // The result keeps a 1 s length, so the music does not stretch the video.
        assertDuration(1, probe);
    }

    @Test
    public void watermarkEraseKeepsSizeAndLength() throws Exception {
        Activity tool = tool(VideoWaterMarkEraseActivity.class, KChooseForVideoWaterMarkErase, 0, 1);
        // Erasing a corner region leaves the frame size and the length as they were.
        pick(tool, "左下角");
        JSONObject probe = probe(save(tool));
        assertEquals("video 96x48,audio", streams(probe));
        assertDuration(1, probe);
    }

    @Test
    public void gifIsAnImageWorkOfTheChosenWidth() throws Exception {
        Activity tool = tool(VideoToGifActivity.class, KChooseForVideoToGIF, 0, 0);
        // 240 is the width option for the GIF.
        pick(tool, "240");
        MediaData work = save(tool);
        assertTrue(work.isImage);
        JSONObject probe = probe(work);
        assertEquals("gif", probe.getJSONObject("format").getString("format_name"));
        // a.mp4 is square, so a 240 width gives 240x240; the stream list has no audio.
        assertEquals("video 240x240", streams(probe));
    }

    @Test
    public void voiceChangeRaisesThePitch() throws Exception {
        Activity tool = tool(VideoVoiceChangeActivity.class, KChooseForVideoVoiceChange, 0, 0);
        // 萝莉 is the voice option that raises the pitch.
        pick(tool, "萝莉");
        MediaData work = save(tool);
        JSONObject probe = probe(work);
        assertEquals("video 64x64,audio", streams(probe));
        assertDuration(2, probe);
        // 440 Hz crosses zero at a rate of 0.020; 1.25 times as high, 0.025
        double[] crossings = measure(work, "amovie=%s,astats=metadata=1", "astats.1.Zero_crossings_rate");
        // The value of the last frame is checked within ±0.002 of the rate for a tone 1.25 times
        // higher.
        assertEquals(0.025, crossings[crossings.length - 1], 0.002);
    }

    @Test
    public void backgroundPutsTheVideoOnTheChosenCanvas() throws Exception {
        Activity tool = tool(VideoBackgroundActivity.class, KChooseForVideoBackground, 0, 1);
        // 9:16 puts the 96-wide b.mp4 on a taller canvas.
        pick(tool, "9:16");
        JSONObject probe = probe(save(tool));
        // 96 × 16 / 9 ≈ 170.7, and the asserted 172 is the even height just above it.
        assertEquals("video 96x172,audio", streams(probe));
        assertDuration(1, probe);
    }
}
