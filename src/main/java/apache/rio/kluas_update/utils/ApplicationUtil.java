/*
 * Helpers for the update flow: check a downloaded file against an expected MD5, hand an APK to the
 * system installer, or send the user to this app's page in an app market. The three are
 * independent static calls with no shared state.
 */
package apache.rio.kluas_update.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ApplicationUtil {

    /** True when the file's MD5 equals md5 (hex, any case). */
    public static boolean checkFileMd5(File file, String md5) {
        // A missing path, a folder or an empty expected hash all count as a mismatch rather than
        // an error.
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, so the 16-byte digest becomes a 32-character
                // string.
                hex.append(String.format("%02x", b));
            }
            // The expected value is trimmed and compared ignoring case, so " ABC…" matches "abc…".
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            // Read or digest failures also report a mismatch.
            return false;
        }
    }

    public static boolean checkFileMd5(String path, String md5) {
        // A null path is a mismatch instead of a NullPointerException from new File.
        return path != null && checkFileMd5(new File(path), md5);
    }

    /** Hands the package to the system installer through the app's FileProvider. */
    public static void installApk(Context context, String path) {
        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Opens this app's page in an app market: the first installed of marketNames (package names,
     * comma separated), else any market.
     */
    public static void downloadFromMarket(Context context, String marketNames) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketNames != null) {
            for (String market : marketNames.split(",")) {
                // The package is set before resolving so each candidate market is tested on its
                // own; a blank entry from ",," is skipped by the check below.
                intent.setPackage(market.trim());
                if (!market.trim().isEmpty() && intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return;
                }
            }
            // Clearing the package lets any app that handles market links take the intent.
            intent.setPackage(null);
        }
        try {
            // When nothing handles market links the user sees a short toast instead of a crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
