/*
 * Reads a media item's duration in milliseconds and formats a length in milliseconds as HH:MM:SS
 * text.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoControl {
    /**
     * Any failure returns 0, including a source that cannot be opened or a missing duration, where
     * parsing null throws.
     */
    public static long getDuration(Context context, Uri uri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            //ms
            return Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getDurationInSecond(long media_length) {
        // Leftover milliseconds are dropped. Example: 3,725,000 ms gives 3725 s, so hour 1, minute
        // (3725 - 3600) / 60 = 2 and sec 5, which prints "01:02:05"; hours of 100 or more print
        // every digit.
        long second = media_length / 1000;

        long hour = second / 3600;
        long minute = (second - hour * 3600) / 60;
        long sec = (second - (hour * 3600 + minute * 60));
        String hour_text = hour < 10 ? ("0" + Long.toString(hour)) : Long.toString(hour);
        String minute_text = minute < 10 ? ("0" + Long.toString(minute)) : Long.toString(minute);
        String second_text = sec < 10 ? ("0" + Long.toString(sec)) : Long.toString(sec);
        return hour_text + ":" + minute_text + ":" + second_text;
    }
}
