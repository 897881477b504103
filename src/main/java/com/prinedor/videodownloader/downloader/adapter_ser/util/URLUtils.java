/*
 * Turns text typed into an address bar into either a URL with a scheme or a Google search URL.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.util;

public class URLUtils {
    private static final String GoogleSearch = "https://google.com/search?q=";

    public static String stdUrl(String url) {
        url = url.trim();
        url = url.replaceAll(" ", "");
        if (url.contains("http")) {
            return url;
        }
        String httpUrl = "http://";
        return httpUrl + url;
    }

    public static String getGoogleSearchUrl(String url) {
        url = url.trim();
        // Runs of two or three spaces collapse to one before each space becomes "+", so "a   b"
        // gives "a+b".
        url = url.replaceAll("   ", " ");
        url = url.replaceAll("  ", " ");
        url = url.replaceAll(" ", "+");
        return GoogleSearch + url;
    }
}
