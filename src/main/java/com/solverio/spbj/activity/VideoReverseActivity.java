/*
 * Plays a video backwards by passing ffmpeg's reverse filter for the picture and areverse for the
 * sound to the shared command builder; both filters buffer the whole clip before writing output.
 */
package com.solverio.spbj.activity;

import android.app.Activity;

import java.io.File;
import java.util.List;

/**
 * 视频倒放：画面和声音都倒过来
 */
public class VideoReverseActivity extends BaseVideoToolActivity {

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoReverseActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频倒放";
    }

    @Override
    protected void initOptions() {
    }

    @Override
    protected List<String> buildCommand(File out) {
        return command(out, "-vf", "reverse", "-af", "areverse");
    }
}
