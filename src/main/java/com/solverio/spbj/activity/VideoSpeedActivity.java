/*
 * Speeds a video up or slows it down. The checked index picks a factor from KSpeeds, and
 * buildCommand applies it to picture and sound together so they stay in step.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

/**
 * 视频变速：画面和声音一起变快或变慢
 */
public class VideoSpeedActivity extends BaseVideoToolActivity {
    private static final String[] KSpeedNames = {"0.5x", "0.75x", "1.25x", "1.5x", "2x"};
    /**
     * Index-aligned with KSpeedNames.
     */
    private static final double[] KSpeeds = {0.5, 0.75, 1.25, 1.5, 2};
    private RadioGroup mSpeedGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoSpeedActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频变速";
    }

    @Override
    protected void initOptions() {
        mSpeedGroup = addOptions("速度", KSpeedNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        double speed = KSpeeds[checkedIndex(mSpeedGroup)];
        // setpts divides the timestamps, so at 2 a 10 s clip lasts 5 s and at 0.5 it lasts 20 s;
        // atempo changes audio speed by the same factor without shifting pitch.
        return command(out, "-vf", "setpts=PTS/" + speed, "-af", "atempo=" + speed);
    }
}
