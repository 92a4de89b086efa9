/*
 * Converts a video into a looping GIF at a chosen width; getOutputSuffix makes the output a .gif.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频转GIF：存为图片作品
 */
public class VideoToGifActivity extends BaseVideoToolActivity {
    /**
     * The labels are the pixel widths themselves, so the chosen string goes straight into the
     * scale filter.
     */
    private static final String[] KWidths = {"240", "320", "480"};
    private RadioGroup mWidthGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoToGifActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频转GIF";
    }

    @Override
    protected void initOptions() {
        mWidthGroup = addOptions("宽度（像素）", KWidths);
    }

    @Override
    protected String getOutputSuffix() {
        return ".gif";
    }

    @Override
    protected List<String> buildCommand(File out) {
        String width = KWidths[checkedIndex(mWidthGroup)];
        // Frames are cut to 10 per second and scaled with height -1 to keep the aspect ratio.
        // split sends one copy to palettegen and the other to paletteuse, so the GIF uses a
        // palette built from this clip, and "-loop 0" makes it repeat forever.
        return new ArrayList<>(Arrays.asList("-y", "-i", mPaths.get(0), "-vf",
                "fps=10,scale=" + width + ":-1:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse",
                "-loop", "0", out.getAbsolutePath()));
    }
}
