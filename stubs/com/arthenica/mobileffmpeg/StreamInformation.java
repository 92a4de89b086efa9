// Stand-in for mobile-ffmpeg's StreamInformation (com.arthenica:mobile-ffmpeg): one stream of a file.
package com.arthenica.mobileffmpeg;

public class StreamInformation {
    private final String type;
    private final Long width;
    private final Long height;

    StreamInformation(String type, long width, long height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    /**
     * "video", "audio", ...
     */
    public String getType() {
        return type;
    }

    /**
     * Of the picture as shown (rotation applied); 0 for a stream without a picture.
     */
    public Long getWidth() {
        return width;
    }

    public Long getHeight() {
        return height;
    }
}
