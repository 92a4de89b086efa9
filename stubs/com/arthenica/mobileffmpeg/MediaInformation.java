// Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica:mobile-ffmpeg): what FFprobe found.
package com.arthenica.mobileffmpeg;

public class MediaInformation {
    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    /**
     * Seconds as ffprobe prints them, e.g. "2.000000"; "N/A" when the file has none.
     */
    public String getDuration() {
        return duration;
    }
}
