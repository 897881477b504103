/*
 * Handles the Cancel action from a download's progress notification. It reads the notification id
 * and file path from the broadcast extras and looks for an entry with that id in
 * MainActivity.listAsync. For the first match it cancels the task with interruption, removes the
 * entry, deletes the partial file and dismisses the notification; with no match it does nothing.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinedor.videodownloader.downloader.activity.MainActivity;
import com.prinedor.videodownloader.downloader.adapter_ser.util.FileUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();
        int id = extras.getInt("id");
        String pathVideo = extras.getString("pathVideo") ;

        for (int i = 0; i < MainActivity.listAsync.size(); i++) {
            if (MainActivity.listAsync.get(i).getId() == id) {
                MainActivity.listAsync.get(i).getAsync().cancel(true) ;
                // Removing while indexing the list is fine here because the loop breaks right
                // after.
                MainActivity.listAsync.remove(i);
                FileUtils.deleteFile(pathVideo);
                manager.cancel(id);
                break;
            }
        }
    }
}
