/*
 * Downloads one video URL into a new .mp4 file on a background thread while showing a progress
 * notification with a Cancel action, then replaces it with a success or failure notification.
 * onPreExecute runs first on the UI thread and creates the file path, the progress builder, the
 * manager and the channel. doInBackground streams the response into that path and updates the
 * shared builder. onPostExecute passes the result to showDownloadResult. The id given to the
 * constructor ties the progress notification, the result notification and the cancel broadcast
 * together, and checkDownload stays true from onPreExecute until the result is shown.
 */
package com.prinedor.videodownloader.downloader.adapter_ser.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.DownloadActivity;
import com.prinedor.videodownloader.downloader.adapter_ser.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAsync extends AsyncTask<Void, Void, String> {
    private Context mContext;
    private String strUrl, title;
    private String pathVideo;
    private int id;
    private android.support.v4.app.NotificationCompat.Builder builder;
    private NotificationManager manager;
    /**
     * The progress channel has high importance with its sound muted, and the result channel has
     * low importance.
     */
    String progressChannelId = "my_channel_01";
    String resultChannelId = "my_channel_02";
    NotificationChannel notificationChannel;
    /**
     * Public flag other code can read to tell whether this task is between onPreExecute and its
     * result.
     */
    public boolean checkDownload = false;

    /**
     * pathVideo stays empty until onPreExecute creates the target file.
     */
    public DownloadAsync(Context mContext, int id, String title, String strUrl) {
        this.mContext = mContext;
        this.id = id;
        this.title = title;
        this.strUrl = strUrl;
        pathVideo = "";
    }

    /**
     * Returns "OK" once the read loop ends, or null after any caught exception. If the task was
     * cancelled, AsyncTask calls onCancelled instead of onPostExecute, so that "OK" is never
     * shown.
     */
    protected String downloadVideo(Void... voids) {
        try {
            URL url = new URL(strUrl);
            //Open a connection to that URL.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // Total size in bytes taken from the response header; it is the divisor for the
            // progress percentage.
            int length = urlConnection.getContentLength();

            //define InputStreams to read from the URLConnection.
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // Writes to the path prepared in onPreExecute; if that file cannot be opened,
            // FileNotFoundException sends the method to its null result.
            FileOutputStream fOut = new FileOutputStream(pathVideo);

            //create a buffer...
            byte[] buffer = new byte[8 * 1024];
            int bufferLength = 0; //used to store a temporary size of the buffer
            long total = 0;
            int count = 0;
            // read returns -1 at end of stream; a single read may fill less than the 8 KiB buffer.
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                total += bufferLength;
                count++;
                // The notification is refreshed on every sixth read rather than on every chunk.
                // Example: total 3,000,000 of length 12,000,000 gives 300,000,000 / 12,000,000 =
                // 25, shown as "25%"; the multiply runs in long, so it does not overflow int.
                if (count > 5) {
                    int p = (int) ((total * 100) / length);
                    builder.setProgress(100, p, false);
                    builder.setContentText(mContext.getString(R.string.download) + " " + p + "%");
                    Notification notification = builder.build();
                    // Lets repeated updates under the same id change the notification without
                    // alerting again.
                    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                    manager.notify(id, notification);
                    count = 0;
                }
                fOut.write(buffer, 0, bufferLength);
                // Cancellation is checked after the write, so the chunk just read is always saved
                // before the loop stops.
                if(isCancelled()) break;
            }
            //close the output stream when complete //
            fOut.flush();
            fOut.close();
            inputStream.close();
            return "OK";
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread through onPostExecute. It builds a separate notification on the result
     * channel under the same id, so it replaces the progress notification, and tapping it opens
     * DownloadActivity.
     */
    @SuppressLint("WrongConstant")
    protected void showDownloadResult(String result) {
        super.onPostExecute(result);
        android.support.v4.app.NotificationCompat.Builder builder;
        NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new android.support.v4.app.NotificationCompat.Builder(mContext, resultChannelId);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setChannelId(resultChannelId)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel-name2";
            NotificationChannel notificationChannel = new NotificationChannel(resultChannelId, name, NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        // A non-null result means the stream was fully read. The user gets a toast with the file
        // path, and the media scanner is asked to index the file so other apps can list it.
        if (result != null) {
            builder.setContentTitle(mContext.getString(R.string.download_success));
            builder.setProgress(100,100,false);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
            mNotifyManager.notify(id, builder.build());
            Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);
        } else {
            builder.setContentTitle(mContext.getString(R.string.download_failure));
            builder.setProgress(0,0,false);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
            mNotifyManager.notify(id, builder.build());
            Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            FileUtils.deleteFile(pathVideo);
        }
        checkDownload = false;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return downloadVideo(voids);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onPostExecute(String result) {
        showDownloadResult(result);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set before the background work starts, so it is already true while doInBackground runs.
        checkDownload = true;
            try {
                // If file creation throws, pathVideo keeps the value set in the constructor.
                pathVideo = FileUtils.getInstance(mContext).createVideoFileWithName(title, ".mp4").getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new android.support.v4.app.NotificationCompat.Builder(mContext, progressChannelId);
        // The Cancel broadcast carries the id and the path so NotificationReceiver can find this
        // task and delete its file. Using id as the request code keeps each download's
        // PendingIntent separate, so FLAG_UPDATE_CURRENT does not overwrite another download's
        // extras.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("id", id);
        broadcastIntent.putExtra("pathVideo", pathVideo);
        broadcastIntent.setAction("CANCEL_ACTION");
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(mContext.getString(R.string.download))
                .setChannelId(progressChannelId)
                .setPriority(Notification.PRIORITY_MAX)
                .addAction(R.drawable.ic_notification_cancel, "Cancel", PendingIntent.getBroadcast(mContext, id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        // The progress channel is created only on API 26 and above, with high importance and no
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel-name";
            notificationChannel = new NotificationChannel(progressChannelId, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);

        }
    }

}
