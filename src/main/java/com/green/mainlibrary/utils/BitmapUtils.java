/*
 * Downloads and decodes an image from a URL with HttpURLConnection, returning null for an empty
 * URL or any failure.
 */
package com.green.mainlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /** Fetches and decodes a picture; blocking, so not on the main thread. Null on any failure. */
    public static Bitmap url2Bitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read are capped at 10 seconds, so a stalled server ends in null
            // rather than hanging the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream itself returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // The connection is closed on every path, including the early return of a decoded
                // bitmap.
                connection.disconnect();
            }
        }
    }
}
