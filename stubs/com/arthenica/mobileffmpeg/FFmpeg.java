// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg), whose native renderer can't run
// here: the arguments are handed on to the system's ffmpeg (Debian's /usr/bin/ffmpeg).
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /**
     * Runs ffmpeg with these arguments (without the program name). 0 on success.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
        command.addAll(Arrays.asList(arguments));
        return exec(command, null);
    }

    /**
     * Runs the command; its output goes to out when given, else to the log when it fails.
     */
    static int exec(List<String> command, StringBuilder out) {
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (out == null) {
                builder.redirectErrorStream(true);
            } else {
                builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            }
            Process process = builder.start();
            String text = read(process.getInputStream());
            int rc = process.waitFor();
            if (out != null) {
                out.append(text);
            } else if (rc != 0) {
                Log.w("mobile-ffmpeg", command + " -> " + rc + "\n" + text);
            }
            return rc;
        } catch (IOException e) {
            Log.w("mobile-ffmpeg", command.get(0) + " not found", e);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
