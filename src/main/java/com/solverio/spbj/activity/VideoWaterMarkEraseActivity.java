/*
 * Blanks out a watermark with ffmpeg's delogo filter. The user picks one of four corners, and
 * buildCommand sizes a box from the first video's dimensions and places it in that corner, inset
 * by a small margin.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

/**
 * 视频去水印：抹去所选位置的水印（delogo）
 */
public class VideoWaterMarkEraseActivity extends BaseVideoToolActivity {
    /**
     * The order is fixed by buildCommand: indexes 0 and 1 are the right side, and 0 and 2 are the
     * top.
     */
    private static final String[] KRegionNames = {"右上角", "右下角", "左上角", "左下角"};
    private RadioGroup mRegionGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoWaterMarkEraseActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频去水印";
    }

    @Override
    protected void initOptions() {
        mRegionGroup = addOptions("水印位置", KRegionNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        // The code uses size[0] as the width and size[1] as the height. If the size can't be read,
        // no command is built and null is returned.
        int[] size = videoSize(mPaths.get(0));
        if (size == null) {
            return null;
        }
        // 水印区：宽 1/4、高 1/8，离边缘留一点
        int w = Math.max(4, size[0] / 4);
        int h = Math.max(4, size[1] / 8);
        int margin = Math.max(2, size[0] / 50);
        int region = checkedIndex(mRegionGroup);
        // For example, a 1920×1080 video with the top-right corner (0) gives w=480, h=135,
        // margin=38, so x=1920−480−38=1402 and y=38.
        int x = region == 0 || region == 1 ? size[0] - w - margin : margin;
        int y = region == 0 || region == 2 ? margin : size[1] - h - margin;
        return command(out, "-vf", "delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h);
    }
}
