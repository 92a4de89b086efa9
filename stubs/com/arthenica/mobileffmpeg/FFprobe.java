// Stand-in for mobile-ffmpeg's FFprobe (com.arthenica:mobile-ffmpeg): asks the system's ffprobe
// (Debian's /usr/bin/ffprobe) for a file's duration.
package com.arthenica.mobileffmpeg;

import java.util.Arrays;

public class FFprobe {

    /**
     * null when ffprobe can't read the file.
     */
    public static MediaInformation getMediaInformation(String path) {
        StringBuilder out = new StringBuilder();
        int rc = FFmpeg.exec(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", path), out);
        if (rc != 0) {
            return null;
        }
        return new MediaInformation(out.toString().trim());
    }
}
