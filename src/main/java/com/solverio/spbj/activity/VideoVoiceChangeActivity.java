/*
 * Replaces the sound of a video with one chosen effect; the checked index picks an "-af" chain
 * from KVoices and hands it to the shared command builder.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.List;

/**
 * 视频变声：画面不变，声音换成所选的效果
 */
public class VideoVoiceChangeActivity extends BaseVideoToolActivity {
    private static final String[] KVoiceNames = {"大叔", "萝莉", "回声", "颤音"};
    /**
     * The first two shift pitch. asetrate relabels the sample rate (44100*0.8 plays lower and
     * slower), aresample brings it back to 44100, and atempo 1.25 restores the length because
     * 0.8×1.25 = 1; the second entry mirrors this upward. The leading aresample fixes the input at
     * 44100 so the multiplier applies to that rate.
     */
    private static final String[] KVoices = {
            "aresample=44100,asetrate=44100*0.8,aresample=44100,atempo=1.25",
            "aresample=44100,asetrate=44100*1.25,aresample=44100,atempo=0.8",
            "aecho=0.8:0.88:60:0.4",
            "vibrato=f=8:d=0.5"};
    private RadioGroup mVoiceGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoVoiceChangeActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频变声";
    }

    @Override
    protected void initOptions() {
        mVoiceGroup = addOptions("声音", KVoiceNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        return command(out, "-af", KVoices[checkedIndex(mVoiceGroup)]);
    }
}
