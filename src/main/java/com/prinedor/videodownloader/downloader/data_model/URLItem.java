package com.prinedor.videodownloader.downloader.data_model;

/**
 * Holds a page title, its URL and whether it is bookmarked.
 */
public class URLItem {
    private String title;
    private String url;
    private boolean bookmark;


    /**
     * A null or empty title falls back to the URL. Any non-zero bm leaves the item bookmarked;
     * only 0 leaves it unbookmarked.
     */
    public URLItem(String title, String url, int bm) {
        if (title != null && !title.equals("")) {
            this.title = title;
        } else {
            this.title = url;
        }
        this.url = url;
        if (bm != 0) bookmark = true; else bookmark = false;
    }
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
