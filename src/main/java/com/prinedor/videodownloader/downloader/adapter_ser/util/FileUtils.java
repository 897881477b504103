/*
 * Creates uniquely named empty files in the VideoDownloader folder on external storage and deletes
 * files by path. getInstance always returns one shared instance, which holds no state of its own.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files of the VideoDownloader folder on external storage, the one MyCreationActivity and
 * DownloadActivity list.
 */
public class FileUtils {
    private static FileUtils instance;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * Creates an empty file named after title in the folder, made when missing. Characters a file
     * name cannot hold become '_', and " (1)", " (2)"... is added until the name is free, e.g.
     * "a/b" twice gives "a_b.mp4" then "a_b (1).mp4".
     */
    public File createVideoFileWithName(String title, String extension) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/");
        // Because of the short-circuit, mkdirs is tried only when the folder is missing; if it
        // cannot be made, the method throws instead of returning a file in a folder that does not
        // exist.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // Newline, carriage return and tab are replaced as well. The extension is not cleaned, so
        // the caller passes it with its dot, e.g. ".mp4".
        String name = title.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_");
        File file = new File(folder, name + extension);
        // createNewFile returns false when the name is taken, and it checks and creates in one
        // step, so two downloads with the same title always get different files.
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, name + " (" + i + ")" + extension);
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, e.g. when the path does not exist.
        return new File(path).delete();
    }
}
