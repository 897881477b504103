/*
 * Robolectric tests of the splash, menu and settings screens. Each test builds an activity with
 * setup(), clicks its views or dialogs, and reads the next started activity from the shadow to see
 * where the app went. Settings dialogs are support-library AlertDialogs found through
 * ShadowDialog, and a typed value is taken by pressing the positive button and then idling the
 * main looper. setUp drops the database helper's singleton before every test, so history rows
 * inserted in one test don't appear in another.
 */
package com.prinedor.videodownloader.downloader;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.DownloadActivity;
import com.prinedor.videodownloader.downloader.activity.MainActivity;
import com.prinedor.videodownloader.downloader.activity.Menu_Activity;
import com.prinedor.videodownloader.downloader.activity.MyCreationActivity;
import com.prinedor.videodownloader.downloader.activity.SettingsActivity;
import com.prinedor.videodownloader.downloader.activity.SplashScreen;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;
import com.prinedor.videodownloader.downloader.data_model.URLItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.prinedor.videodownloader.downloader.TestSupport.findInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 11: start, menu and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, or getInstance would return the helper left by
        // the previous test.
        TestSupport.resetDatabase();
    }

    private static String startedClass(android.app.Activity activity) {
        // The intent is consumed. If nothing was started the result is null and getComponent
        // throws, so this is only used where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splashOpensTheMenuAfterFourSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling 3900 ms runs only the tasks due by then, so nothing has started yet. The next 100
        // ms reaches 4000 ms, when the menu starts and the splash finishes.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Menu_Activity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        int[] buttons = {R.id.btn_browser, R.id.btn_downloads, R.id.btn_my_creation, R.id.btn_settings};
        // The arrays pair by index: button i must start screen i.
        Class<?>[] screens = {MainActivity.class, DownloadActivity.class, MyCreationActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each startedClass call consumes its intent, so the next step sees only what its own
            // click started.
            assertEquals(screens[i].getName(), startedClass(menu));
        }
    }

    @Test
    public void settingsSurviveLeavingAndReopening() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.ll_home_page_url).performClick();
        findInDialog(EditText.class).setText("example.com ");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        settings.findViewById(R.id.ll_start_up_page).performClick();
        // Takes the first RadioButton in the dialog's view tree, which the later check expects to
        // be the home page option.
        findInDialog(RadioButton.class).setChecked(true);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Tapping the row flips the switch with no dialog. It reads off afterwards, so it must
        // start on.
        settings.findViewById(R.id.ll_save_history).performClick();
        // The first screen is torn down before the second is built, so the values must come back
        // from storage, not from the old activity.
        controller.pause().stop().destroy();

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("http://example.com", ((TextView) reopened.findViewById(R.id.tv_home_page_url)).getText().toString());
        assertEquals(reopened.getString(R.string.home_page), ((TextView) reopened.findViewById(R.id.tv_start_up_page)).getText().toString());
        assertFalse(((Switch) reopened.findViewById(R.id.sw_save_history)).isChecked());
        // With a default of 1, a missing key fails this check, so 0 means the app wrote the value.
        assertEquals(0, reopened.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE).getInt("settings_save_history", 1));

        reopened.findViewById(R.id.ll_home_page_url).performClick();
        // Only spaces: nothing is left after trimming, so the label falls back to the
        // enter_home_page prompt.
        findInDialog(EditText.class).setText("   ");
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(reopened.getString(R.string.enter_home_page), ((TextView) reopened.findViewById(R.id.tv_home_page_url)).getText().toString());
    }

    @Test
    public void clearHistoryAsksFirstAndKeepsBookmarks() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Same singleton the screen uses, reset in setUp, so the counts start from these two rows.
        // Going by the checks below, URLItem's third argument 0 counts as history and 1 as a
        // bookmark.
        HisBookHelper helper = HisBookHelper.getInstance(settings);
        helper.insert(new URLItem("Seen", "http://seen.example", 0));
        helper.insert(new URLItem("Kept", "http://kept.example", 1));
        settings.findViewById(R.id.ll_clear_history).performClick();
        // The click only opens a confirmation dialog, and history stays until the positive button
        // is pressed.
        assertEquals(1, helper.getHistory().size());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, helper.getHistory().size());
        assertEquals(1, helper.getBookmarks().size());
    }

    @Test
    public void backFromSettingsOpensTheMenu() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Back must explicitly start the menu and also finish settings.
        settings.onBackPressed();
        assertEquals(Menu_Activity.class.getName(), startedClass(settings));
        assertTrue(settings.isFinishing());
    }
}
