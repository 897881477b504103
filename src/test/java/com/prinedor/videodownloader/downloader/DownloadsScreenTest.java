/*
 * Robolectric tests that put zero-filled files in the VideoDownloader folder through
 * TestSupport.writeVideo, then build DownloadActivity or MyCreationActivity and drive their views.
 * On the list screen, rows are made straight from the ListView's adapter. A row's settings icon
 * opens a dialog whose option list is reached through findInDialog, and renaming then answers a
 * second dialog. Started intents are read from the activity's shadow in the order they were
 * started. The grid screen sets its adapter only after some time, so its tests wait with idleUntil
 * before checking.
 */
package com.prinedor.videodownloader.downloader;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.DownloadActivity;
import com.prinedor.videodownloader.downloader.activity.MyCreationActivity;
import com.prinedor.videodownloader.downloader.data_model.VideoFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.prinedor.videodownloader.downloader.TestSupport.findInDialog;
import static com.prinedor.videodownloader.downloader.TestSupport.idleUntil;
import static com.prinedor.videodownloader.downloader.TestSupport.writeVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the downloads list and the my creation grid over the VideoDownloader folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    /** FileProvider keeps the folder it first resolved, and each test has its own storage. */
    @Before
    public void setUp() throws Exception {
        // sCache is private and static, so it is opened by reflection and read with a null
        // receiver. Without clearing it, getUriForFile could map files against the folder of an
        // earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ListView openDownloads() {
        // setup() runs the whole start-up through resume and visible, so tests write their files
        // before calling this.
        return (ListView) Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.lv_downloads);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no convertView, so rows can be reached without
        // laying the list out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Settings icon of a row, then an entry of its options dialog. */
    private static void chooseSetting(ListView list, int position, int which) {
        // which is the option's position: the tests use 0 for rename and 1 for delete.
        row(list, position).findViewById(R.id.iv_studio_settings).performClick();
        ListView options = findInDialog(ListView.class);
        // The listener is called directly with which as both position and id and a null view. The
        // settings dialog must be the latest dialog for findInDialog to find its list.
        options.getOnItemClickListener().onItemClick(options, null, which, which);
    }

    private static void rename(ListView list, String newName) {
        // Always acts on row 0.
        chooseSetting(list, 0, 0);
        findInDialog(EditText.class).setText(newName);
        // getLatestAlertDialog only sees framework android.app.AlertDialog instances, so the
        // rename dialog is expected to be one. Idling afterwards runs work the click posted before
        // the caller checks files and rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsEachVideoWithNameDateAndDuration() throws Exception {
        File clip = writeVideo("clip.mp4", 10);
        writeVideo("other.mp4", 10);
        // Only clip gets a duration. It is registered with the shadow retriever under the same
        // file Uri the app is expected to pass, so other.mp4 has none.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ListView list = openDownloads();
        assertEquals(2, list.getAdapter().getCount());
        // The test doesn't fix the order of the two files, so the row index is picked from item
        // 0's name, which is expected without .mp4.
        View row = row(list, ((VideoFile) list.getAdapter().getItem(0)).getName().equals("clip") ? 0 : 1);
        assertEquals("clip", ((TextView) row.findViewById(R.id.tv_studio_name)).getText().toString());
        // The expected text is built from the file's own modification time in the default time
        // zone, so it doesn't depend on when the test runs.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(clip.lastModified())),
                ((TextView) row.findViewById(R.id.tv_studio_date)).getText().toString());
        // 65000 ms is 65 s, which is 0 h, 1 min and 5 s, shown with two digits each.
        assertEquals("00:01:05", ((TextView) row.findViewById(R.id.tv_studio_duration)).getText().toString());
    }

    @Test
    public void rowPlaysAndSharesItsVideo() throws Exception {
        File clip = writeVideo("clip.mp4", 10);
        ListView list = openDownloads();
        DownloadActivity activity = (DownloadActivity) list.getContext();
        // The thumbnail must start a VIEW intent. Its data must be the content Uri FileProvider
        // gives for clip under the app's authority, not a file Uri, and it must carry the read
        // grant so the viewer can open it.
        row(list, 0).findViewById(R.id.iv_studio_thumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(FileProvider.getUriForFile(activity, "com.prinedor.videodownloader.my.package.name.provider", clip), play.getData());
        assertEquals("video/*", play.getType());
        // Checks one bit of the flags mask, so other flags may also be set.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(list, 0).findViewById(R.id.iv_studio_share).performClick();
        // getNextStartedActivity removes what it returns, so this call sees the chooser, not the
        // play intent again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent sits in EXTRA_INTENT, and its stream must also be a content Uri.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.prinedor.videodownloader.my.package.name.provider", shared.getAuthority());
    }

    @Test
    public void settingsIconRenamesKeepingTheExtensionAndDeletes() throws Exception {
        File clip = writeVideo("clip.mp4", 10);
        ListView list = openDownloads();
        // A name of only spaces must be refused, so the file keeps its old name.
        rename(list, "   ");
        assertTrue(clip.exists());
        // The new name has no extension, and .mp4 is expected to be kept from the old name.
        rename(list, "holiday");
        File renamed = new File(clip.getParentFile(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        // The row is fetched again from the adapter, so this checks that the adapter's data
        // followed the rename.
        assertEquals("holiday", ((TextView) row(list, 0).findViewById(R.id.tv_studio_name)).getText().toString());

        // Option 1 deletes row 0 right away, with no confirmation and no looper idling, and leaves
        // the adapter empty.
        chooseSetting(list, 0, 1);
        assertFalse(renamed.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void myCreationShowsTwoTilesAndATileOpensItsVideo() throws Exception {
        writeVideo("a.mp4", 10);
        writeVideo("b.mp4", 10);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_my_creation);
        // setup() alone isn't enough here, because the adapter appears only after background work.
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        // RecyclerView creates children only during layout, so the grid is measured and laid out
        // by hand at 480x800 px, which is room for both tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getChildCount());
        // Clicks child 1, a tile other than the first.
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Only scheme and extension are checked, since which of a.mp4 and b.mp4 sits at position 1
        // is not fixed.
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith(".mp4"));
    }

    @Test
    public void myCreationWithAnEmptyFolderShowsTheMessage() throws Exception {
        // No file is written, so the folder is empty or missing.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_my_creation);
        // An empty folder must still end with an adapter set, or idleUntil fails after 10 s.
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
