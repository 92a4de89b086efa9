/*
 * Turns a link into a file name by keeping the text after the last slash without any query, and
 * resolves that name inside a folder.
 */
package com.thl.utils;

import java.io.File;

/**
 * 文件名与路径
 */
public class FileUtil {
    /**
     * 链接的文件名放到目录 folder 下的路径
     */
    public static String getNewFilePath(String url, File folder) {
        return new File(folder, getFileNameWithSuffix(url)).getAbsolutePath();
    }

    /**
     * 链接或路径最后一个 "/" 之后的文件名（含后缀），不含 "?" 之后的参数
     */
    public static String getFileNameWithSuffix(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }
}
