/*
 * Applies one of several fixed color or blur effects to a video. The checked radio index picks the
 * effect string from KFilters, and buildCommand passes it as a single "-vf" argument to the shared
 * command builder.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

/**
 * 视频滤镜
 */
public class VideoFilterActivity extends BaseVideoToolActivity {
    /**
     * Index-aligned with KFilters; reordering one array without the other changes which effect a
     * name applies.
     */
    private static final String[] KFilterNames = {"黑白", "怀旧", "鲜艳", "反色", "柔焦"};
    private static final String[] KFilters = {
            "hue=s=0",
            "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131",
            "eq=saturation=1.8:contrast=1.1",
            "negate",
            "gblur=sigma=3"};
    private RadioGroup mFilterGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoFilterActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频滤镜";
    }

    @Override
    protected void initOptions() {
        mFilterGroup = addOptions("滤镜", KFilterNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        return command(out, "-vf", KFilters[checkedIndex(mFilterGroup)]);
    }
}
