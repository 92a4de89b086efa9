/*
 * Extracts the sound of a video into an audio file. The same radio index decides both the file
 * extension in getOutputSuffix and the codec in buildCommand, so the MP3 and M4A choices produce
 * files whose extension matches their content.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音频提取：视频的声音存为音频作品
 */
public class VideoToAudioPickerActivity extends BaseVideoToolActivity {
    private RadioGroup mFormatGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoToAudioPickerActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "音频提取";
    }

    @Override
    protected void initOptions() {
        mFormatGroup = addOptions("音频格式", "MP3", "M4A");
    }

    @Override
    protected String getOutputSuffix() {
        // Index 0 is MP3; any other index gives M4A.
        return checkedIndex(mFormatGroup) == 0 ? ".mp3" : ".m4a";
    }

    @Override
    protected List<String> buildCommand(File out) {
        List<String> codec = checkedIndex(mFormatGroup) == 0
                ? Arrays.asList("-c:a", "libmp3lame", "-q:a", "4") : Arrays.asList("-c:a", "aac", "-b:a", "128k");
        // "-vn" drops the picture, and "0:a:0" takes only the first audio stream.
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-i", mPaths.get(0), "-vn", "-map", "0:a:0"));
        command.addAll(codec);
        command.add(out.getAbsolutePath());
        return command;
    }
}
