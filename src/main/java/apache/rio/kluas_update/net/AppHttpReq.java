/*
 * Downloads a file over HTTP on a new thread and reports progress, the saved path or an error
 * message through UpdateListener, with every callback posted to the main looper. All downloads
 * share one OkHttpClient; the caller supplies the URL, the target folder and the listener, and
 * each call starts its own thread.
 */
package apache.rio.kluas_update.net;

import android.os.Handler;
import android.os.Looper;

import apache.rio.kluas_update.listener.UpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppHttpReq {

    /**
     * One client for every download, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url on a worker thread into targetDir, named after the URL's last path segment.
     * A partial file is removed on failure.
     */
    public static void doDownload(String url, String targetDir, UpdateListener listener) {
        // Callbacks go through this handler so the listener runs on the main thread while the copy
        // runs on the worker thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            File file = new File(targetDir, query >= 0 ? name.substring(0, query) : name);
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // Thrown into the catch below, so a non-2xx reply such as 404 ends as
                    // onFailed("HTTP 404") and the file is deleted.
                    throw new Exception("HTTP " + response.code());
                }
                long total = body.contentLength();
                int last = -1;
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // contentLength is -1 when the server sends no length, so percent stays 0
                        // throughout; with 2000 bytes total and 1500 done it is 75.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only when the percent changes keeps one callback per value
                        // rather than one per 8 KB buffer.
                        if (percent != last) {
                            last = percent;
                            main.post(() -> listener.inProgress(percent));
                        }
                    }
                }
                // Guarantees a final 100, which an unknown length (stuck at 0) would otherwise
                // never reach.
                if (last != 100) {
                    main.post(() -> listener.inProgress(100));
                }
                main.post(() -> listener.onSuccess(file.getAbsolutePath()));
            } catch (Exception e) {
                file.delete();
                // Some exceptions carry no message, so their toString (class name) is used
                // instead.
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                main.post(() -> listener.onFailed(message));
            }
        }).start();
    }
}
