/*
 * Records saved works in a local SQLite table, one row per unique file path, with type flags and a
 * duration. One manager is cached for the application context and rebuilt if that context changes.
 * Reads filter by type flags and return the newest first, adds overwrite any row with the same
 * path, and deletes go by path.
 */
package com.solverio.spbj.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.green.mainlibrary.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品：已保存的作品（视频、图片、音频）记录
 */
public class MyMadesDBManager {
    private static final String TABLE = "my_mades";
    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static MyMadesDBManager sInstance;

    private final Context mContext;
    /**
     * The database file is opened lazily, on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    private final SQLiteOpenHelper mHelper;

    private MyMadesDBManager(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, "my_mades.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE file_path is what makes addMedia's CONFLICT_REPLACE overwrite a
                // second save of the same path instead of adding a row.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT UNIQUE,"
                        + " is_video INTEGER, is_image INTEGER, is_audio INTEGER, duration INTEGER)");
            }

            // At version 1 this is never called; raising the version without code here leaves the
            // existing table as it is.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * null until the application has started.
     */
    public static synchronized MyMadesDBManager getInstance() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return null;
        }
        // If the application context differs from the cached one, the old helper is closed before
        // a new manager replaces it.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                sInstance.mHelper.close();
            }
            sInstance = new MyMadesDBManager(context);
        }
        return sInstance;
    }

    /**
     * Works of the flagged kinds, newest first.
     */
    public List<MediaData> getMediaDataList(boolean isAudio, boolean isVideo, boolean isImage) {
        List<MediaData> list = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        // The flags combine with OR: (false, true, true) gives "is_video = ? OR is_image = ?" with
        // args {"1","1"}, so a row of either kind matches.
        if (isAudio) conditions.add("is_audio = ?");
        if (isVideo) conditions.add("is_video = ?");
        if (isImage) conditions.add("is_image = ?");
        // With no flag set, an empty list is returned without touching the database.
        if (conditions.isEmpty()) {
            return list;
        }
        String[] args = new String[conditions.size()];
        java.util.Arrays.fill(args, "1");
        // try-with-resources closes the cursor; the database itself stays open for later calls.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null,
                android.text.TextUtils.join(" OR ", conditions), args, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                // Flags are stored as 0 or 1; any other value reads as false.
                data.isVideo = cursor.getInt(cursor.getColumnIndexOrThrow("is_video")) == 1;
                data.isImage = cursor.getInt(cursor.getColumnIndexOrThrow("is_image")) == 1;
                data.isAudio = cursor.getInt(cursor.getColumnIndexOrThrow("is_audio")) == 1;
                data.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                list.add(data);
            }
        }
        return list;
    }

    public void addMedia(MediaData data) {
        ContentValues values = new ContentValues();
        values.put("file_path", data.filePath);
        values.put("is_video", data.isVideo ? 1 : 0);
        values.put("is_image", data.isImage ? 1 : 0);
        values.put("is_audio", data.isAudio ? 1 : 0);
        values.put("duration", data.duration);
        // REPLACE deletes the row holding the same file_path, then inserts this one with a fresh
        // _id.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMedia(MediaData data) {
        // Only the row is removed; the file at that path is not touched.
        mHelper.getWritableDatabase().delete(TABLE, "file_path = ?", new String[]{data.filePath});
    }

    public static class MediaData {
        public String filePath;
        public boolean isVideo;
        public boolean isImage;
        public boolean isAudio;
        /**
         * 毫秒
         */
        public long duration;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MediaData)) return false;
            // Equality follows the table's unique key, the path. Two objects with null paths are
            // equal only if they are the same object, which is consistent with a hashCode of 0.
            return filePath != null && filePath.equals(((MediaData) o).filePath);
        }

        @Override
        public int hashCode() {
            return filePath == null ? 0 : filePath.hashCode();
        }
    }
}
