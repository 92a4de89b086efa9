// Stand-in for mobile-ffmpeg's FFprobe (com.arthenica:mobile-ffmpeg): asks the system's ffprobe
// (Debian's /usr/bin/ffprobe) about a file: its duration and streams.
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFprobe {

    /**
     * null when ffprobe can't read the file.
     */
    public static MediaInformation getMediaInformation(String path) {
        StringBuilder out = new StringBuilder();
        int rc = FFmpeg.exec(Arrays.asList("ffprobe", "-v", "error", "-of", "json", "-show_entries",
                "format=duration:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation", path), out);
        if (rc != 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(out.toString());
            List<StreamInformation> streams = new ArrayList<>();
            JSONArray array = json.optJSONArray("streams");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject stream = array.getJSONObject(i);
                long width = stream.optLong("width");
                long height = stream.optLong("height");
                // the picture as shown: ffmpeg turns a rotated video upright when it decodes it
                JSONArray sideData = stream.optJSONArray("side_data_list");
                int rotation = sideData != null ? sideData.getJSONObject(0).optInt("rotation")
                        : stream.optJSONObject("tags") != null ? stream.getJSONObject("tags").optInt("rotate") : 0;
                // A quarter turn either way swaps width and height, e.g. rotation -90 gives 90 %
                // 180 == 90 and 1920x1080 becomes 1080x1920; mobile-ffmpeg's StreamInformation
                // reports the size as stored, without this swap.
                if (Math.abs(rotation) % 180 == 90) {
                    long w = width;
                    width = height;
                    height = w;
                }
                streams.add(new StreamInformation(stream.optString("codec_type"), width, height));
            }
            JSONObject format = json.optJSONObject("format");
            return new MediaInformation(format == null ? "N/A" : format.optString("duration", "N/A"), streams);
        } catch (JSONException e) {
            return null;
        }
    }
}
