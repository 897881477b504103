/*
 * Fixed name and URL for one suggestion tile; MainActivity builds the list and passes getmUrl of
 * the tapped tile to loadUrl.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.util;

/**
 * A suggested site on the browser's blank page: the name the tile shows and the URL it opens.
 */
public class Suggestions {
    private String mName;
    private String mUrl;

    public Suggestions(String mName, String mUrl) {
        this.mName = mName;
        this.mUrl = mUrl;
    }

    public String getmName() {
        return mName;
    }

    public String getmUrl() {
        return mUrl;
    }
}
