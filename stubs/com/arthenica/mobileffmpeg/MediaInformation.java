// Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica:mobile-ffmpeg): what FFprobe found.
package com.arthenica.mobileffmpeg;

import java.util.List;

public class MediaInformation {
    private final String duration;
    private final List<StreamInformation> streams;

    MediaInformation(String duration, List<StreamInformation> streams) {
        this.duration = duration;
        this.streams = streams;
    }

    /**
     * Seconds as ffprobe prints them, e.g. "2.000000"; "N/A" when the file has none.
     */
    public String getDuration() {
        return duration;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
