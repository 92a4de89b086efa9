/*
 * Queries the device MediaStore for videos and turns each row into a MediaFile, newest modified
 * first.
 */
package com.solverio.spbj.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solverio.spbj.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取本机媒体库
 */
public class MediaUtils {

    /**
     * Only one kind exists, and getLocalMedia queries video whatever type is passed.
     */
    public enum EMediaType {
        EVideo
    }

    /**
     * 媒体库中的视频，新的在前；在工作线程调用
     */
    public static List<MediaFile> getLocalMedia(Context context, EMediaType type) {
        List<MediaFile> mediaFiles = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // try-with-resources closes the cursor on every path, including the early return and the
        // catch.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            // The provider may return a null cursor; that yields an empty list instead of an
            // exception.
            if (cursor == null) {
                return mediaFiles;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped, since a MediaFile's identity rests on its
                // path.
                if (path == null) {
                    continue;
                }
                // Column indexes follow the projection order: 0 is DATA, 1 is DISPLAY_NAME and 2
                // is DURATION in ms.
                mediaFiles.add(new MediaFile(path, cursor.getString(1), cursor.getLong(2)));
            }
        } catch (RuntimeException e) {
            // A RuntimeException such as a SecurityException is swallowed, and rows read before it
            // are still returned.
            e.printStackTrace();
        }
        return mediaFiles;
    }
}
