/*
 * Drives the video chooser through helpers from EditingTestSupport and checks what the action
 * button does. When the choice breaks a rule it only toasts and starts nothing; otherwise it
 * starts the tool screen with the chosen paths as extras. By the asserts below, grid cell 0 is
 * a.mp4, cell 1 is b.mp4 and cell 2 is silent.mp4.
 */
package com.solverio.spbj.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoConcatActivity;
import com.solverio.spbj.activity.VideoReverseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** The chooser's rules: what must be chosen before 下一步, and what a click chooses. */
@RunWith(RobolectricTestRunner.class)
public class VideoChooseTest extends EditingTestSupport {

    @Test
    public void nothingChosenSaysSoAndStaysPut() {
        // No cell is picked, so the action has nothing to pass on: it toasts, and
        // getNextStartedActivity returning null shows that the reverse screen never started.
        VideoChooseActivity chooser = chooser(VideoChooseActivity.KChooseForVideoReverse, 0);
        clickAction(chooser);
        assertEquals(chooser.getString(R.string.choose_video_string), lastToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void singleChoiceReplacesTheChosenVideo() {
        // Two picks in a single-choice mode: the second pick (cell 1) replaces the first instead
        // of adding to it, so the chosen strip holds one item.
        VideoChooseActivity chooser = chooser(VideoChooseActivity.KChooseForVideoReverse, 0, 0, 1);
        RecyclerView chosen = chooser.findViewById(R.id.rcv_media_chosen);
        assertEquals(1, chosen.getAdapter().getItemCount());
        RecyclerView grid = chooser.findViewById(R.id.rcv_media_for_choose);
        // the grid's check marks follow: only the second cell is checked
        assertFalse(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_media_check).isSelected());
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_media_check).isSelected());
        // The chosen file reaches the reverse screen as the "video_path" string extra, here the
        // full path of b.mp4 under movies.
        clickAction(chooser);
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoReverseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(movies, "b.mp4").getPath(), intent.getStringExtra("video_path"));
    }

    @Test
    public void concatTakesTwoToFourInTheOrderChosen() {
        // A single pick (b.mp4) is below concat's minimum of two, so the action gives the minimum
        // toast and starts nothing.
        VideoChooseActivity chooser = chooser(VideoChooseActivity.KChooseForVideoConcat, 0, 1);
        clickAction(chooser);
        assertEquals("请选择至少 2 个媒体文件", lastToast());

        RecyclerView grid = chooser.findViewById(R.id.rcv_media_for_choose);
        // Added after b.mp4, these clicks give b, a, silent, a, b: five picks, one over the limit
        // of four. Clicking cell 0 twice adds a.mp4 twice, so concat keeps duplicates rather than
        // toggling.
        for (int position : new int[]{0, 2, 0, 1}) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        clickAction(chooser);
        assertEquals("请选择最多 4 个媒体文件", lastToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // the remove button in the chosen strip takes the third one (silent.mp4) out again
        RecyclerView chosen = chooser.findViewById(R.id.rcv_media_chosen);
        // The strip may not have laid out its third holder yet, so the test waits before reaching
        // into it.
        waitUntil(() -> chosen.findViewHolderForAdapterPosition(2) != null);
        chosen.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_media_remove).performClick();
        // Five picks minus the removed silent.mp4 leaves four, which is inside the two-to-four
        // range, so the next action goes through.
        assertEquals(4, chosen.getAdapter().getItemCount());
        clickAction(chooser);
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(VideoConcatActivity.class.getName(), intent.getComponent().getClassName());
        // The directory prefix is stripped so that the file names can be compared; the order b, a,
        // a, b is the click order with the removed item gone.
        assertEquals(List.of("b.mp4", "a.mp4", "a.mp4", "b.mp4"), intent.getCharSequenceArrayListExtra("video_paths").stream()
                .map(path -> path.toString().replace(movies.getPath() + "/", "")).collect(Collectors.toList()));
    }
}
