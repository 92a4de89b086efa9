/*
 * Creates and keeps a "water" folder under the app's private files directory for later lookups.
 */
package com.thl.waterframe.config;

import android.content.Context;

import java.io.File;

/**
 * 文件夹配置
 */
public class AppFileConfig {
    private static File cacheFile;

    /**
     * Must run before getCacheFile, which returns null until then; mkdirs on an existing folder
     * does no harm.
     */
    public static void init(Context context) {
        cacheFile = new File(context.getFilesDir(), "water");
        cacheFile.mkdirs();
    }

    /**
     * 水印图片的目录（不在缓存里，清除缓存后还在）
     */
    public static File getCacheFile() {
        return cacheFile;
    }
}
