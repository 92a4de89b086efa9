/*
 * Immutable entry from the media library (path, display name, duration in ms) whose identity is
 * its path alone. Sets and list lookups treat two entries with the same path as equal, whatever
 * their name or duration.
 */
package com.solverio.spbj.model;

/**
 * 媒体库中的一个文件；同一路径即同一文件
 */
public class MediaFile {
    private final String path;
    private final String name;
    private final long duration; //毫秒

    public MediaFile(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFile)) return false;
        // A null path is never equal to another instance, only to itself through the identity
        // check.
        return path != null && path.equals(((MediaFile) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
