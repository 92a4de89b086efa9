/*
 * Saves user works. It gates each save on VIP status or on a remaining free-save count kept in
 * SPUtils, then picks a unique output file. It runs an ffmpeg command on a background thread
 * behind a progress dialog. On success it records the output in MyMadesDBManager and spends one
 * free save. The usual order is checkCanSave, then newWorkFile, then run with that file as out;
 * record also works alone for a file made elsewhere.
 */
package com.solverio.spbj.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.view.CustomProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * 作品保存：免费次数检查，ffmpeg 处理，记入我的作品
 */
public class WorkSaver {
    /**
     * 剩余免费保存次数（登录/启动时由服务端次数写入）
     */
    public static final String KEY_FREE_TIMES_LEFT = "video_server_times_use";

    public interface Callback {
        void onDone(File out);

        void onFailed(String msg);
    }

    /**
     * VIP 总能保存；否则须有剩余免费次数，没有则打开 VIP 中心并返回 false
     */
    public static boolean checkCanSave(Activity a) {
        // VIP is checked first, so a VIP user's stored count is never read.
        if (isVip() || freeTimesLeft(a) > 0) {
            return true;
        }
        // Opening the VIP screen is part of a false result; the caller only has to stop its save.
        a.startActivity(new Intent(a, VIPCenterActivity.class));
        return false;
    }

    /**
     * 作品目录下的一个新文件，suffix 如 ".mp4"
     */
    public static File newWorkFile(Context c, String suffix) {
        File dir = c.getExternalFilesDir("works");
        // getExternalFilesDir returns null when external storage is unavailable, so works then go
        // to internal storage instead.
        if (dir == null) {
            dir = new File(c.getFilesDir(), "works");
        }
        dir.mkdirs();
        String name = "spbj_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, name + suffix);
        // The time stamp only has one-second resolution, so a name already taken gets _1, _2 and
        // so on, e.g. spbj_<stamp>.mp4, then spbj_<stamp>_1.mp4.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + suffix);
        }
        return file;
    }

    /**
     * 后台执行 ffmpeg，期间显示进度框；成功则记入我的作品并用掉一次免费次数。回调在主线程
     */
    public static void run(final Activity a, final String[] ffmpegArgs, final File out, final Callback cb) {
        final CustomProgressDialog dialog = new CustomProgressDialog(a);
        dialog.setContent("正在处理，请稍候...");
        dialog.setActionVisible(false);
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                // A zero return code alone is not enough: an empty output file also counts as
                // failure, and the file is deleted below.
                final boolean ok = FFmpeg.execute(ffmpegArgs) == 0 && out.length() > 0;
                if (ok) {
                    // record runs here on the worker thread, so the FFprobe read and the database
                    // insert stay off the main thread. The free save is spent before the callback
                    // fires.
                    record(a, out);
                } else {
                    out.delete();
                }
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed while ffmpeg runs; in that case the
                        // dismiss is skipped, but the callback below still runs.
                        if (!a.isDestroyed()) {
                            dialog.dismiss();
                        }
                        if (ok) {
                            cb.onDone(out);
                        } else {
                            cb.onFailed("处理失败，请换个视频再试");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 把已有文件记为作品（时长取自 FFprobe），并用掉一次免费次数
     */
    public static void record(Context c, File out) {
        String name = out.getName().toLowerCase(Locale.ROOT);
        MyMadesDBManager.MediaData data = new MyMadesDBManager.MediaData();
        data.filePath = out.getAbsolutePath();
        data.isImage = name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png");
        data.isAudio = name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac") || name.endsWith(".wav");
        // The type comes from the extension alone: anything that is not a listed image or audio
        // type, e.g. .mp4 or .mov, counts as video.
        data.isVideo = !data.isImage && !data.isAudio;
        MediaInformation info = FFprobe.getMediaInformation(data.filePath);
        if (info != null) {
            try {
                // FFprobe reports seconds as text, so "12.345" becomes 12345 ms. Text that does
                // not parse leaves duration at its default.
                data.duration = Math.round(Double.parseDouble(info.getDuration()) * 1000);
            } catch (NumberFormatException ignored) {
                // 图片等没有时长
            }
        }
        MyMadesDBManager manager = MyMadesDBManager.getInstance();
        if (manager != null) {
            manager.addMedia(data);
        }
        if (!isVip()) {
            // The count is clamped at zero, so 1 becomes 0 and 0 stays 0.
            SPUtils.put(c, KEY_FREE_TIMES_LEFT, Math.max(0, freeTimesLeft(c) - 1));
        }
    }

    private static boolean isVip() {
        return MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
    }

    private static int freeTimesLeft(Context c) {
        // A missing key reads as 0, which means a non-VIP user with no stored count gets no free
        // save.
        return (Integer) SPUtils.get(c, KEY_FREE_TIMES_LEFT, 0);
    }
}
