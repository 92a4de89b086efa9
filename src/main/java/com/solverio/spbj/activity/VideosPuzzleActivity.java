/*
 * Tiles two to four videos into one frame with ffmpeg. Each input is scaled and padded to a
 * KCellSize square, then xstack places the squares side by side, stacked, or in a 2×2 grid, as
 * picked in the layout options. Only the first input's audio is mapped, and stacking stops at the
 * shortest input.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频拼图：2–4 个视频放进同一画面，每个占一个方格，声音取第一个
 */
public class VideosPuzzleActivity extends BaseVideoToolActivity {
    /**
     * 方格边长（像素）
     */
    public static final int KCellSize = 360;
    private RadioGroup mLayoutGroup;

    public static void actionStart(Activity activity, ArrayList<CharSequence> paths) {
        start(activity, VideosPuzzleActivity.class, paths);
    }

    @Override
    protected String getToolTitle() {
        return "视频拼图";
    }

    @Override
    protected void initOptions() {
        // The grid choice is offered only when there are exactly four videos, so layout index 2
        // never occurs with fewer inputs.
        mLayoutGroup = mPaths.size() == 4 ? addOptions("布局", "左右", "上下", "四宫格") : addOptions("布局", "左右", "上下");
    }

    @Override
    protected List<String> buildCommand(File out) {
        int n = mPaths.size();
        int layout = checkedIndex(mLayoutGroup);
        // -y lets ffmpeg overwrite an existing output file without asking.
        List<String> command = new ArrayList<>(Arrays.asList("-y"));
        StringBuilder filter = new StringBuilder();
        StringBuilder inputs = new StringBuilder();
        List<String> cells = new ArrayList<>();
        String size = String.valueOf(KCellSize);
        for (int i = 0; i < n; i++) {
            command.add("-i");
            command.add(mPaths.get(i));
            // Each stream is letterboxed: scaled down to fit 360×360 keeping its aspect, then
            // centred with padding. setsar=1 makes every square the same shape for xstack.
            filter.append("[").append(i).append(":v]").append(COMMON_FPS).append(",scale=").append(size).append(":").append(size)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(size).append(":").append(size)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            inputs.append("[v").append(i).append("]");
            // 第 i 格的位置：左右排、上下排或 2×2
            int col = layout == 0 ? i : layout == 1 ? 0 : i % 2;
            int row = layout == 0 ? 0 : layout == 1 ? i : i / 2;
            cells.add(col * KCellSize + "_" + row * KCellSize);
        }
        filter.append(inputs).append("xstack=inputs=").append(n)
                .append(":layout=").append(TextUtils.join("|", cells)).append(":shortest=1[v]");
        // "0:a?" maps the first input's audio; the ? keeps ffmpeg from failing when that input has
        // none.
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]", "-map", "0:a?"));
        command.addAll(shortest(mPaths));
        command.addAll(VIDEO_CODEC);
        command.add(out.getAbsolutePath());
        return command;
    }
}
