/*
 * Holds one video file found on the device, with every field set once in the constructor and no
 * setters.
 */
package com.solnoro.powerful.widget.local.model;

/**
 * A video file on the device; duration in milliseconds, time its last change.
 */
public class LocalMovie {
    private String name;
    private String path;
    /**
     * DateUtils passes the video's own path here.
     */
    private String thumbnailPath;
    private long duration;
    /**
     * Boxed so callers get a Long; the constructor autoboxes a primitive long, so it is never
     * null.
     */
    private Long time;

    public LocalMovie(String name, String path, String thumbnailPath, long duration, long time) {
        this.name = name;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.duration = duration;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public long getDuration() {
        return duration;
    }

    public Long getTime() {
        return time;
    }
}
