/*
 * Callback for an HTML parse. Success carries the videos found, and failure carries a reason text.
 */
package com.prinedor.videodownloader.downloader.listener;

import com.prinedor.videodownloader.downloader.data_model.URLVideo;

import java.util.ArrayList;

public interface OnParseHTMLResultListener {
    public void onParseSuccess(ArrayList<URLVideo> listVideo);
    public void onParseFail(String reason);
}
