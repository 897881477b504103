/*
 * Pairs a DownloadAsync with an int id. Both fields can be replaced through setters, and nothing
 * checks them, so async may be null.
 */
package com.prinedor.videodownloader.downloader.data_model;

import com.prinedor.videodownloader.downloader.adapter_ser.service.DownloadAsync;

public class TaskItem {

    private DownloadAsync async;
    private int id;

    public TaskItem(DownloadAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public DownloadAsync getAsync() {
        return async;
    }

    public int getId() {
        return id;
    }

    public void setAsync(DownloadAsync async) {
        this.async = async;
    }

    public void setId(int id) {
        this.id = id;
    }
}
