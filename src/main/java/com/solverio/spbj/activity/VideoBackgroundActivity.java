/*
 * Puts a video in the middle of a canvas with the chosen aspect ratio and fills the empty space
 * either with a blurred copy of the frame or with a plain color. The two option groups select the
 * ffmpeg filter parameters by index.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

/**
 * 视频背景：把视频放到所选比例的画布中间，空白处填模糊的画面或纯色
 */
public class VideoBackgroundActivity extends BaseVideoToolActivity {
    private static final String[] KRatioNames = {"1:1", "9:16", "16:9", "4:3"};
    /**
     * KRatios is matched to KRatioNames by index, and KColors to KFillNames; a null color selects
     * the blur fill.
     */
    private static final String[] KRatios = {"1", "9/16", "16/9", "4/3"};
    private static final String[] KFillNames = {"模糊", "黑色", "白色"};
    private static final String[] KColors = {null, "black", "white"};
    private RadioGroup mRatioGroup;
    private RadioGroup mFillGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoBackgroundActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频背景";
    }

    @Override
    protected void initOptions() {
        mRatioGroup = addOptions("画布比例", KRatioNames);
        mFillGroup = addOptions("背景", KFillNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        // The ratio is put in brackets so that expressions such as 9/16 stay grouped inside the if
        // and the division.
        String r = "(" + KRatios[checkedIndex(mRatioGroup)] + ")";
        // 画布刚好装下视频，宽高取偶数
        String w = "'2*ceil(if(gte(iw/ih," + r + "),iw,ih*" + r + ")/2)'";
        // For example, 1920x1080 at 9:16 has iw/ih of about 1.78, which is at least 0.5625. So w =
        // 1920 and h = 2*ceil(1920/0.5625/2) = 2*ceil(1706.7) = 3414.
        String h = "'2*ceil(if(gte(iw/ih," + r + "),iw/" + r + ",ih)/2)'";
        String color = KColors[checkedIndex(mFillGroup)];
        String filter = color != null
                ? "pad=w=" + w + ":h=" + h + ":x=(ow-iw)/2:y=(oh-ih)/2:color=" + color
                : "split[a][b];[a]scale=w=" + w + ":h=" + h + ",gblur=sigma=20[bg];[bg][b]overlay=(W-w)/2:(H-h)/2";
        return command(out, "-vf", filter);
    }
}
