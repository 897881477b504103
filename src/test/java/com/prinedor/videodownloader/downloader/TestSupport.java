/*
 * Test-side steps for driving the app under Robolectric. Files go into the same external-storage
 * folder the screens read, the helper singleton is cleared between tests, and views are found by
 * type by walking a dialog's view tree. Work done off the main thread is awaited by pumping the
 * main looper in real time.
 */
package com.prinedor.videodownloader.downloader;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Shared steps of the tests. */
public class TestSupport {

    /** Runs the main looper until condition holds, while background tasks go on; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Uses wall-clock time, since the awaited work runs on real background threads. The 20 ms
        // sleep gives them time, and each idle runs what they posted. A condition that is already
        // true returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app's database helper is a process-wide single; each test gets a fresh one. */
    public static void resetDatabase() throws Exception {
        // instance is private and static, so it is nulled by reflection, and the next getInstance
        // no longer finds the previous test's helper.
        Field instance = HisBookHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static File videoFolder() {
        return new File(Environment.getExternalStorageDirectory(), "VideoDownloader");
    }

    public static File writeVideo(String name, int size) throws IOException {
        // mkdirs is called every time and is harmless when the folder exists. The file holds size
        // zero bytes, enough to be listed but not a playable video, and a file of the same name is
        // overwritten.
        videoFolder().mkdirs();
        File file = new File(videoFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order: the root is checked first, then each child subtree in index
        // order. The first match wins, and null means none.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T findInDialog(Class<T> type) {
        // Always searches the latest dialog. If none was shown, getLatestDialog gives null and
        // this throws.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }
}
