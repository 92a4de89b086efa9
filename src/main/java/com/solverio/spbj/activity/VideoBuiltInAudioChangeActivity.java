/*
 * Replaces a video's sound with one of three music tracks bundled as assets. The chosen asset is
 * first copied to the cache directory so that it can be passed to ffmpeg as a file path. The
 * command loops the track and stops at the end of the video, whichever ends first.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.widget.RadioGroup;

import com.solverio.spbj.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频配乐：用自带的一首配乐换掉视频的声音（配乐短时循环）
 */
public class VideoBuiltInAudioChangeActivity extends BaseVideoToolActivity {
    private static final String[] KTrackNames = {"轻快", "舒缓", "夜曲"};
    /**
     * Matched to KTrackNames by index; each entry is a path inside the app's assets.
     */
    private static final String[] KTracks = {"music/light.m4a", "music/calm.m4a", "music/night.m4a"};
    private RadioGroup mTrackGroup;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoBuiltInAudioChangeActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "视频配乐";
    }

    @Override
    protected void initOptions() {
        mTrackGroup = addOptions("配乐", KTrackNames);
    }

    @Override
    protected List<String> buildCommand(File out) {
        String track = KTracks[checkedIndex(mTrackGroup)];
        // The slash is replaced so the copy lands directly in the cache folder; for example,
        // music/light.m4a becomes music_light.m4a.
        File trackFile = new File(getCacheDir(), track.replace('/', '_'));
        try (InputStream in = getAssets().open(track);
             OutputStream os = new FileOutputStream(trackFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            ToastUtils.s(this, "配乐读取失败");
            // On a copy error the toast is shown and null is returned instead of a command.
            return null;
        }
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-i", mPaths.get(0),
                "-stream_loop", "-1", "-i", trackFile.getAbsolutePath(), "-map", "0:v:0", "-map", "1:a:0", "-shortest"));
        command.addAll(VIDEO_CODEC);
        // The output path must come last, after the codec options.
        command.add(out.getAbsolutePath());
        return command;
    }
}
