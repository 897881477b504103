/*
 * Fixed value from the video-info service; MainActivity lists getQuality in the quality dialog and
 * downloads getLink of the chosen item.
 */
package com.prinedor.videodownloader.downloader.data_model;

/**
 * One video found on a page: its download link and its quality, e.g. "720p".
 */
public class URLVideo {
    private String link;
    private String quality;

    public URLVideo(String link, String quality) {
        this.link = link;
        this.quality = quality;
    }

    public String getLink() {
        return link;
    }

    public String getQuality() {
        return quality;
    }
}
