// Stand-in for the device's media library (the system MediaProvider behind MediaStore's authority
// "media"): video queries are answered from the video files in the Movies folder of external storage
// (Environment.DIRECTORY_MOVIES), newest first, with the columns MediaUtils asks for; selection and
// sort order are not read. Other tables are empty and nothing is written. Register it for
// MediaStore.AUTHORITY, e.g. under Robolectric with
// Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        if (!uri.getPathSegments().contains("video") || files == null) {
            return cursor;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!file.isFile() || !(name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".webm"))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(projection[i], file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File file) {
        switch (column) {
            case MediaStore.Video.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Video.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Video.Media.DURATION:
                MediaInformation info = FFprobe.getMediaInformation(file.getAbsolutePath());
                try {
                    return info == null ? 0 : Math.round(Double.parseDouble(info.getDuration()) * 1000);
                } catch (NumberFormatException e) {
                    return 0;
                }
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
