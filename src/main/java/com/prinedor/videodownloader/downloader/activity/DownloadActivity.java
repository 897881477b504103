/*
 * Reads the VideoDownloader folder once, in onCreate. Each entry becomes a VideoFile with its
 * name, extension, path, duration and modification date, and the list goes to
 * ListViewDownloadAdapter. An empty list also reveals the message view.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.adapter_ser.adapter.ListViewDownloadAdapter;
import com.prinedor.videodownloader.downloader.adapter_ser.util.VideoControl;
import com.prinedor.videodownloader.downloader.data_model.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the videos of the VideoDownloader folder on external storage, or shows a message when it
 * has none.
 */
public class DownloadActivity extends AppCompatActivity {
    private ArrayList<VideoFile> listVideo = new ArrayList<>();

    /**
     * The name is the file name without its extension and the type is the extension, so that a
     * rename keeps it: "clip.mp4" gives "clip" and "mp4".
     */
    private void loadVideos() {
        // listFiles returns null when the folder is missing or unreadable; the check then leaves
        // the list empty, which shows the message.
        File[] listFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/").listFiles();
        if (listFiles != null) {
            // Every entry is taken, subfolders included, and VideoControl reads a duration for
            // each one, so loading time grows with the number of files.
            for (File file : listFiles) {
                String name = file.getName();
                // Only dot > 0 counts, so a leading dot does not split the name: ".nomedia" keeps
                // its whole name and gets an empty type, as does a name without any dot.
                int dot = name.lastIndexOf('.');
                listVideo.add(new VideoFile(dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot + 1) : "",
                        file.getAbsolutePath(), VideoControl.getDuration(this, Uri.fromFile(file)), new Date(file.lastModified())));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download);
        loadVideos();
        // The message is only revealed here; the list adapter is set either way.
        if (listVideo.size() == 0) {
            findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.lv_downloads)).setAdapter(new ListViewDownloadAdapter(this, listVideo));
    }
}
