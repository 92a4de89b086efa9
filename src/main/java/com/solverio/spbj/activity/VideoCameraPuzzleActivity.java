/*
 * Pairs a fresh camera recording with the selected video side by side. save() runs twice: the
 * first call, while the cache file is empty, opens the system camera with a FileProvider URI
 * pointing at mRecordFile. onActivityResult copies a returned content URI into that file if the
 * camera did not write it, then calls save() again, which now reaches the base-class save.
 * buildCommand reads the same mRecordFile as its second input, so the file must be filled before
 * the base flow builds the command.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.solverio.spbj.lib.WorkSaver;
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
 * 合拍：用系统相机拍一段，和所选视频左右并排（高度取所选视频的，声音取所选视频的）
 */
public class VideoCameraPuzzleActivity extends BaseVideoToolActivity {
    /**
     * Identifies the camera result in onActivityResult; any other request code is ignored here.
     */
    private static final int REQUEST_CODE_CAPTURE = 2001;
    /**
     * One cache file shared by save, onActivityResult and buildCommand; its length decides whether
     * a recording exists.
     */
    private File mRecordFile;

    public static void actionStart(Activity activity, String path) {
        start(activity, VideoCameraPuzzleActivity.class, path);
    }

    @Override
    protected String getToolTitle() {
        return "合拍";
    }

    @Override
    protected void initOptions() {
        mRecordFile = new File(getCacheDir(), "camera_puzzle.mp4");
        // Drops any recording from an earlier session so that save() opens the camera instead of
        // reusing an old clip; length() of a missing file is 0.
        mRecordFile.delete();
        addLabel("点「保存」拍摄一段视频，拍完后与所选视频并排合成");
    }

    /**
     * 还没有拍摄时先打开相机，拍完回来再合成
     */
    @Override
    protected void save() {
        if (mRecordFile.length() > 0) {
            super.save();
            return;
        }
        if (!WorkSaver.checkCanSave(this)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The authority is the package name plus ".provider", so it must match the provider
        // declared for the app; the camera writes straight into mRecordFile through this URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", mRecordFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.s(this, "没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        // 有的相机不写 EXTRA_OUTPUT，而是返回自己的 Uri
        Uri uri = data == null ? null : data.getData();
        // Copies only when the EXTRA_OUTPUT file stayed empty, so a file the camera already wrote
        // is not overwritten.
        if (mRecordFile.length() == 0 && uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(mRecordFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy leaves no partial file, so the length check below reports that
                // nothing was recorded.
                mRecordFile.delete();
            }
        }
        if (mRecordFile.length() > 0) {
            // The file is non-empty here, so this call goes straight to super.save() instead of
            // reopening the camera.
            save();
        } else {
            ToastUtils.s(this, "没有拍到视频");
        }
    }

    @Override
    protected List<String> buildCommand(File out) {
        // Input 0 is the selected video, scaled to even width and height (721×405 becomes
        // 720×404); input 1 is the recording, resized by scale2ref against that reference with its
        // width rounded to an even number. hstack then puts the selected video on the left and
        // ends at the shorter stream. Audio comes only from input 0, and the "?" lets a silent
        // source through.
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-i", mPaths.get(0), "-i", mRecordFile.getAbsolutePath(),
                "-filter_complex", "[0:v]" + COMMON_FPS + ",scale='trunc(iw/2)*2':'trunc(ih/2)*2',setsar=1[m0];"
                        + "[1:v]" + COMMON_FPS + "[c];[c][m0]scale2ref=w='trunc(oh*mdar/2)*2':h=ih[r][m];[m][r]hstack=shortest=1,setsar=1[v]",
                "-map", "[v]", "-map", "0:a?"));
        command.addAll(shortest(Arrays.asList(mPaths.get(0), mRecordFile.getAbsolutePath())));
        command.addAll(VIDEO_CODEC);
        command.add(out.getAbsolutePath());
        return command;
    }
}
