/*
 * Holds metadata for one video file (name, type, path, duration and last-modified date) with plain
 * getters and setters. Two helpers format the date and shorten the name for display.
 */
package com.prinedor.videodownloader.downloader.data_model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFile {
    private String name;
    private String type;
    private String path;

    private long duration;
    private Date lastModified;

    public VideoFile(String name, String type, String path, long duration, Date last) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.duration = duration;
        this.lastModified = last;
    }

    public long getDuration() {
        return duration;
    }

    public Date getLastModified() {
        return lastModified;
    }


    /**
     * Creates a new formatter on each call and renders the date as year/month/day, then hours and
     * minutes on a 24-hour clock.
     */
    public String getLastModifiedString() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(lastModified);
    }

    public String getName() {
        return name;
    }

    /**
     * Names longer than length are cut to length - 1 characters, so "holiday" with length 5 gives
     * "holi". Names of at most length characters come back unchanged.
     */
    public String getNameByLength(int length) {
        if (name.length() > length)
            return name.substring(0, length - 1);
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

}
