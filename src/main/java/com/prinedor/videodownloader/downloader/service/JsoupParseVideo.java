/*
 * Downloads the page at the first string argument with Jsoup on a background thread. Each row of
 * the first formats table becomes a URLVideo holding its link and quality, and the list goes to
 * the listener on the UI thread. The listener is read only in onPostExecute, so it must be set
 * before the task finishes.
 */
package com.prinedor.videodownloader.downloader.service;

import android.os.AsyncTask;
import android.util.Log;

import com.prinedor.videodownloader.downloader.data_model.URLVideo;
import com.prinedor.videodownloader.downloader.listener.OnParseHTMLResultListener;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupParseVideo extends AsyncTask<String, Void, ArrayList<URLVideo>>{

    private OnParseHTMLResultListener onParseHTMLResultListener;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public ArrayList<URLVideo> doInBackground(String... params) {
        ArrayList<URLVideo> listVideo = new ArrayList<>();
        try {
            Document document = Jsoup.connect(params[0]).get();

            // If the page has no formats table, first() yields null and the resulting exception
            // lands in the catch below.
            Elements elementTBody = document.select("table.formats-table").first().select("tbody");
            Elements elementsTR = elementTBody.first().getElementsByTag("tr");

            for (int i = 0; i < elementsTR.size(); i++) {
                // getElementsByTag includes the element itself, so this returns the same row it is
                // called on.
                Element elementTR = elementsTR.get(i).getElementsByTag("tr").first();
                String linkVideo = elementTR.select("td").last().getElementsByTag("a").first().attr("href");
                Log.d("linkVideo", linkVideo);
                String qualityVideo = elementTR.select("td").first().text();
                // Drops the quality text's last character to build a cell selector, so "720p"
                // gives "td#format-id-size-720".
                String idSize = "td#format-id-size-" + qualityVideo.substring(0, qualityVideo.length() - 1);
                Log.d("idsize", idSize);
                // The size is looked up across the whole document and is only logged, never stored
                // in the result.
                String sizeVideo = document.select(idSize).text();
                Log.d("sizeVideo", sizeVideo);
                String item = qualityVideo + " - " + sizeVideo + " - " + linkVideo;
                Log.d("item", item);
                listVideo.add(new URLVideo(linkVideo, qualityVideo));
            }
        } catch (Exception e) {
            // Any failure discards the rows parsed so far. The null then reaches onPostExecute and
            // is reported as "no data".
            e.printStackTrace();
            return null;
        }
        return listVideo;
    }

    @Override
    public void onPostExecute(ArrayList<URLVideo> listVideo) {
        super.onPostExecute(listVideo);
        if (onParseHTMLResultListener != null) {
            if (listVideo != null && listVideo.size() != 0) {
                onParseHTMLResultListener.onParseSuccess(listVideo);
            } else {
                onParseHTMLResultListener.onParseFail("no data");
            }
        }
    }

    public void setOnParseHTMLResultListener(OnParseHTMLResultListener onParseHTMLResultListener) {
        this.onParseHTMLResultListener = onParseHTMLResultListener;
    }
}
