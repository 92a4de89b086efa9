/*
 * Joins the selected videos end to end in selection order. buildCommand takes the frame size of
 * the first video and fits every input into it with centered padding at a common frame rate. The
 * results go into one concat filter, and audio is joined only when every input has a sound track.
 */
package com.solverio.spbj.activity;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频拼接：按选择的顺序首尾相接，画面大小取第一个视频的
 */
public class VideoConcatActivity extends BaseVideoToolActivity {

    public static void actionStart(Activity activity, ArrayList<CharSequence> paths) {
        start(activity, VideoConcatActivity.class, paths);
    }

    @Override
    protected String getToolTitle() {
        return "视频拼接";
    }

    @Override
    protected void initOptions() {
    }

    @Override
    protected List<String> buildCommand(File out) {
        int[] size = videoSize(mPaths.get(0));
        if (size == null) {
            return null;
        }
        // Rounds each side down to even, e.g. 1081 becomes 1080.
        String w = String.valueOf(size[0] / 2 * 2);
        String h = String.valueOf(size[1] / 2 * 2);
        // 有一个没有声音就只拼画面
        boolean withAudio = true;
        for (String path : mPaths) {
            // One input without audio makes the whole output silent, since concat needs the same
            // stream layout in every segment.
            withAudio &= hasAudio(path);
        }
        List<String> command = new ArrayList<>(Arrays.asList("-y"));
        StringBuilder filter = new StringBuilder();
        StringBuilder segments = new StringBuilder();
        for (int i = 0; i < mPaths.size(); i++) {
            command.add("-i");
            command.add(mPaths.get(i));
            // Each input is scaled to fit inside w×h keeping its aspect ratio, then padded to
            // exactly w×h with the picture centered, and labelled [v0], [v1], and so on.
            filter.append("[").append(i).append(":v]").append(COMMON_FPS).append(",scale=").append(w).append(":").append(h)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(w).append(":").append(h)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            // Segments are interleaved per input, e.g. "[v0][0:a][v1][1:a]" for two inputs with
            // audio, which is the order concat expects.
            segments.append("[v").append(i).append("]").append(withAudio ? "[" + i + ":a]" : "");
        }
        filter.append(segments).append("concat=n=").append(mPaths.size()).append(":v=1:a=").append(withAudio ? 1 : 0)
                .append(withAudio ? "[v][a]" : "[v]");
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]"));
        if (withAudio) {
            command.addAll(Arrays.asList("-map", "[a]"));
        }
        command.addAll(VIDEO_CODEC);
        command.add(out.getAbsolutePath());
        return command;
    }
}
