/*
 * Serves the formats page and the video bodies from a com.sun HttpServer on loopback port 8089,
 * and opens MainActivity on PAGE. The tests drive the download menu item, the quality dialog and a
 * notification's cancel action from start to finish. They check the dialog items, the toast, the
 * files in the video folder and the notifications found by task id. Each test sets formatsPage
 * first, and answer reads it on a server thread, which is why those fields are volatile.
 */
package com.prinedor.videodownloader.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.MainActivity;
import com.prinedor.videodownloader.downloader.data_model.TaskItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.prinedor.videodownloader.downloader.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6, 7 and 8: the video-info service's formats page on loopback at the app's address for it
 * (localhost:8089), videos served from the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    /**
     * 100000 bytes, filled with content in setUp.
     */
    private static final byte[] VIDEO = new byte[100000];
    private static final String PAGE = "http://clips.example/watch";
    private HttpServer server;
    /**
     * Written by the test thread and read on server threads; lastQuery is shared the other way
     * round.
     */
    private volatile String formatsPage;
    private volatile String lastQuery;
    /**
     * Holds the slow.mp4 response open until counted down, at the latest in tearDown.
     */
    private final CountDownLatch releaseSlowVideo = new CountDownLatch(1);
    private MainActivity browser;
    private ShadowNotificationManager notifications;

    private static String formats(String... qualityAndPath) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < qualityAndPath.length; i += 2) {
            String quality = qualityAndPath[i];
            rows.append("<tr><td>").append(quality).append("</td><td id=\"format-id-size-")
                    .append(quality.substring(0, quality.length() - 1)).append("\">1 MB</td><td><a href=\"http://localhost:8089")
                    .append(qualityAndPath[i + 1]).append("\">download</a></td></tr>");
        }
        // The parse is expected to find the formats-table class and this layout; the "no data"
        // test checks what happens without it.
        return "<table class=\"formats-table\"><thead><tr><th>Quality</th></tr></thead><tbody>" + rows + "</tbody></table>";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/")) {
                // "/" answers as the video-info service and records the raw query, so a test can
                // check which page URL was sent.
                lastQuery = exchange.getRequestURI().getRawQuery();
                byte[] page = formatsPage.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                out.write(page);
            } else if (path.equals("/video.mp4")) {
                exchange.sendResponseHeaders(200, VIDEO.length);
                out.write(VIDEO);
            } else if (path.equals("/slow.mp4")) {
                // Half the video, then nothing until the test lets the connection close early.
                exchange.sendResponseHeaders(200, VIDEO.length * 2);
                out.write(VIDEO);
                out.flush();
                // Waits at most 10 seconds; returning closes the body before its declared length,
                // so the client receives a short stream.
                releaseSlowVideo.await(10, TimeUnit.SECONDS);
            } else {
                // -1 means no body; this 404 is what makes the missing.mp4 download fail.
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when the exception was thrown.
            Thread.currentThread().interrupt();
        }
    }

    @Before
    public void setUp() throws Exception {
        Arrays.fill(VIDEO, (byte) 7);
        // The first byte differs from the rest, so a misplaced or missing byte shows up when the
        // bytes are compared.
        VIDEO[0] = 1;
        // The static list survives between tests; clearing it makes the last entry read in
        // download belong to this test.
        MainActivity.listAsync.clear();
        // A fixed loopback port that matches the service address in the app's resources; binding
        // fails if the port is busy.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        // A cached pool so the held slow.mp4 response does not block the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::answer);
        server.start();
        browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText etUrl = (EditText) browser.findViewById(R.id.et_url);
        etUrl.setText(PAGE);
        // After this, webView.getUrl() returns PAGE, which findVideos puts into the query.
        etUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
        notifications = shadowOf((NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Released before stopping, so a handler still waiting inside slow.mp4 returns; stop(0)
        // does not wait for exchanges to finish.
        releaseSlowVideo.countDown();
        server.stop(0);
    }

    /** Runs the download action and waits for the dialog of qualities. */
    private ListView findVideos() throws Exception {
        // Reset so getLatestDialog stays null until the new quality dialog appears.
        ShadowDialog.reset();
        shadowOf(browser).clickMenuItem(R.id.action_download);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private TaskItem download(int which) throws Exception {
        ListView qualities = findVideos();
        // Acts as a tap on row which; startDownload then appends its TaskItem, which is why the
        // last entry is returned.
        qualities.getOnItemClickListener().onItemClick(qualities, null, which, which);
        return MainActivity.listAsync.get(MainActivity.listAsync.size() - 1);
    }

    private static String title(Notification notification) {
        // String.valueOf makes a missing title compare as "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void downloadActionOffersEachQualityOfThePage() throws Exception {
        formatsPage = formats("720p", "/video.mp4", "360p", "/video.mp4");
        ListView qualities = findVideos();
        // The service request carries PAGE, URL-encoded, as its url parameter.
        assertEquals("url=" + URLEncoder.encode(PAGE, "UTF-8"), lastQuery);
        assertEquals(2, qualities.getAdapter().getCount());
        assertEquals("720p", qualities.getAdapter().getItem(0));
        assertEquals("360p", qualities.getAdapter().getItem(1));
    }

    @Test
    public void pageWithoutFormatsTableSaysNoData() throws Exception {
        formatsPage = "<p>nothing here</p>";
        shadowOf(browser).clickMenuItem(R.id.action_download);
        idleUntil(() -> "no data".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chosenVideoIsWrittenToTheFolderAndNotified() throws Exception {
        formatsPage = formats("720p", "/video.mp4");
        TaskItem task = download(0);
        // Waits until the download task has finished on its pool thread.
        idleUntil(() -> task.getAsync().getStatus() == AsyncTask.Status.FINISHED);
        File[] files = TestSupport.videoFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        // The whole body must arrive byte for byte.
        assertArrayEquals(VIDEO, Files.readAllBytes(files[0].toPath()));
        assertEquals(browser.getString(R.string.download_success), title(notifications.getNotification(task.getId())));
    }

    @Test
    public void failingDownloadIsNotifiedAndLeavesNoFile() throws Exception {
        formatsPage = formats("720p", "/missing.mp4");
        TaskItem task = download(0);
        idleUntil(() -> task.getAsync().getStatus() == AsyncTask.Status.FINISHED);
        // The 404 leaves no file behind, not even an empty one.
        assertEquals(0, TestSupport.videoFolder().listFiles().length);
        assertEquals(browser.getString(R.string.download_failure), title(notifications.getNotification(task.getId())));
    }

    @Test
    public void cancelOnANotificationStopsThatDownloadOnly() throws Exception {
        formatsPage = formats("720p", "/slow.mp4", "360p", "/video.mp4");
        TaskItem slow = download(0);
        TaskItem other = download(1);
        // Both conditions together mean the fast download is done and the slow one has posted its
        // notification while still running, with its file already created.
        idleUntil(() -> other.getAsync().getStatus() == AsyncTask.Status.FINISHED
                && notifications.getNotification(slow.getId()) != null);
        // Two files: the complete one and the partial slow one.
        assertEquals(2, TestSupport.videoFolder().listFiles().length);

        // The notification's first action is the cancel action, and sending its pending intent
        // runs the cancel for that id.
        notifications.getNotification(slow.getId()).actions[0].actionIntent.send();
        // Runs the broadcast delivered on the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(slow.getAsync().isCancelled());
        // Only the cancelled task is removed from the shared list.
        assertEquals(Arrays.asList(other), MainActivity.listAsync);
        assertNull(notifications.getNotification(slow.getId()));
        File[] left = TestSupport.videoFolder().listFiles();
        assertEquals(1, left.length);
        // The one file left is the full video, so the partial slow file was deleted.
        assertEquals(VIDEO.length, left[0].length());
    }
}
