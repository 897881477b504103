/*
 * Robolectric tests that drive MainActivity through its address bar, tiles and menu items and read
 * back the WebView shadow. They check loaded URLs, view visibility, the contents of HisBookHelper
 * and the rows of HisBookActivity. Settings are written straight into the preferences file the
 * activity reads. Each test starts from a reset database and a cleared resultUrlHistory, because
 * both outlive any single activity.
 */
package com.prinedor.videodownloader.downloader;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.activity.HisBookActivity;
import com.prinedor.videodownloader.downloader.activity.MainActivity;
import com.prinedor.videodownloader.downloader.adapter_ser.adapter.ListViewHisBookAdapter;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;
import com.prinedor.videodownloader.downloader.adapter_ser.util.URLUtils;
import com.prinedor.videodownloader.downloader.data_model.URLItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 5: the browser, its history and bookmarks, and the settings it follows. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Before
    public void setUp() throws Exception {
        // Resetting the database keeps rows from earlier tests from shifting row positions or
        // counts.
        TestSupport.resetDatabase();
        // The static field survives between tests; a leftover URL would be loaded by the next
        // browser's onResume.
        ListViewHisBookAdapter.resultUrlHistory = null;
    }

    private static MainActivity openBrowser() {
        // setup runs create, start and resume, so loadStartUpPage has already run when the
        // activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.web_view));
    }

    private static void go(MainActivity browser, String text) {
        EditText etUrl = (EditText) browser.findViewById(R.id.et_url);
        etUrl.setText(text);
        // Calls the editor listener the way the keyboard's Go key would; idling the looper then
        // runs any work posted to the main thread.
        etUrl.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();
    }

    private static void settings(int startUpPage, String homePage, int saveHistory) {
        // commit writes synchronously, so the next activity or callback reads the new values.
        RuntimeEnvironment.getApplication().getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE).edit()
                .putInt("settings_start_up_page", startUpPage).putString("settings_home_page_url", homePage)
                .putInt("settings_save_history", saveHistory).commit();
    }

    private static View row(HisBookActivity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.lv_his_book);
        // Builds the row view straight from the adapter, without waiting for a layout pass.
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void addressBarLoadsAnAddressOrSearches() {
        MainActivity browser = openBrowser();
        go(browser, "example.com");
        // "example.com" is recognized as an address and gets the http scheme.
        assertEquals("http://example.com", web(browser).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.gv_suggestions).getVisibility());
        go(browser, "cat  videos");
        // The double space in the input collapses into a single '+'.
        assertEquals("https://google.com/search?q=cat+videos", web(browser).getLastLoadedUrl());
    }

    @Test
    public void suggestionTileLoadsItsSite() {
        MainActivity browser = openBrowser();
        GridView tiles = (GridView) browser.findViewById(R.id.gv_suggestions);
        assertEquals(View.VISIBLE, tiles.getVisibility());
        // Position 2 is the third tile added in onCreate.
        assertEquals("Vimeo", ((TextView) tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.tv_name_web_suggestions)).getText());
        tiles.performItemClick(null, 2, 2);
        assertEquals("https://vimeo.com", web(browser).getLastLoadedUrl());
    }

    @Test
    public void finishedPageIsStoredInHistoryOnlyWhileSavingIsOn() {
        MainActivity browser = openBrowser();
        // Makes the loads that follow reach the client's onPageFinished, which is where history is
        // written.
        web(browser).performSuccessfulPageLoadClientCallbacks();
        go(browser, "saved.example");
        // Save-history 0 turns recording off, so skipped.example is never stored and the count
        // stays at 1.
        settings(0, "about:blank", 0);
        go(browser, "skipped.example");
        assertEquals(1, HisBookHelper.getInstance(browser).getHistory().size());
        assertEquals("http://saved.example", HisBookHelper.getInstance(browser).getHistory().get(0).getUrl());
    }

    @Test
    public void bookmarkedPageShowsInTheBookmarksList() {
        MainActivity browser = openBrowser();
        go(browser, "example.com");
        shadowOf(browser).clickMenuItem(R.id.action_bookmark);
        // The bookmarks item only starts an activity; its intent is read back below to build the
        // list with the same extra.
        shadowOf(browser).clickMenuItem(R.id.action_bookmarks);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        HisBookActivity list = Robolectric.buildActivity(HisBookActivity.class, intent).setup().get();
        assertEquals("http://example.com", ((TextView) row(list, 0).findViewById(R.id.tv_url)).getText().toString());
    }

    @Test
    public void historyRowReopensItsPageAndDeleteRemovesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HisBookHelper helper = HisBookHelper.getInstance(controller.get());
        // Two history entries plus a bookmark sharing First's URL, so the test can show that
        // deleting the history row leaves the bookmark.
        helper.insert(new URLItem("First", "http://first.example", 0));
        helper.insert(new URLItem("Second", "http://second.example", 0));
        helper.insert(new URLItem("First", "http://first.example", 1));
        // Paused now so that controller.resume later runs onResume, as when returning from the
        // list.
        controller.pause();
        shadowOf(controller.get()).clickMenuItem(R.id.action_history);
        HisBookActivity list = Robolectric.buildActivity(HisBookActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();

        assertEquals("First", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Delete removes only the history row: history drops to 1, the bookmark stays, and the
        // list's adapter count drops right away.
        row(list, 0).findViewById(R.id.rl_delete).performClick();
        assertEquals(1, helper.getHistory().size());
        assertEquals(1, helper.getBookmarks().size());
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_his_book)).getAdapter().getCount());

        // Row 0 is now Second; tapping it starts MainActivity, finishes the list and leaves the
        // URL for onResume.
        row(list, 0).findViewById(R.id.ll_finish).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        controller.resume();
        assertEquals("http://second.example", web(controller.get()).getLastLoadedUrl());
        // onResume cleared the field after loading the URL.
        assertNull(ListViewHisBookAdapter.resultUrlHistory);
    }

    @Test
    public void startUpPageFollowsTheSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("video_downloader_browser", Context.MODE_PRIVATE).edit()
                .putString("last_visited_page", "http://last.example").commit();
        settings(0, "http://home.example", 1);
        MainActivity blank = openBrowser();
        // Mode 0 shows the tiles and loads nothing, even though a last page is stored.
        assertNull(web(blank).getLastLoadedUrl());
        assertEquals(View.VISIBLE, blank.findViewById(R.id.gv_suggestions).getVisibility());
        settings(1, "http://home.example", 1);
        assertEquals("http://home.example", web(openBrowser()).getLastLoadedUrl());
        settings(1, "about:blank", 1);
        // A home page of about:blank shows the tiles instead of loading a page.
        assertNull(web(openBrowser()).getLastLoadedUrl());
        settings(2, "http://home.example", 1);
        // Mode 2 reads the browser preferences, not the settings file.
        assertEquals("http://last.example", web(openBrowser()).getLastLoadedUrl());
    }

    @Test
    public void addressAndTitleRules() {
        // stdUrl trims the input, removes inner spaces and adds http; an https scheme already
        // given is kept.
        assertEquals("http://example.com/a", URLUtils.stdUrl(" example.com/ a "));
        assertEquals("https://example.com", URLUtils.stdUrl("https://example.com"));
        assertEquals("https://google.com/search?q=a+b+c", URLUtils.getGoogleSearchUrl(" a    b c "));
        URLItem titled = new URLItem("Example", "http://example.com", 2);
        assertEquals("Example", titled.getTitle());
        // Type 2 counts as a bookmark and type 0 does not.
        assertTrue(titled.isBookmark());
        URLItem untitled = new URLItem("", "http://example.com", 0);
        // An empty or null title falls back to the URL.
        assertEquals("http://example.com", untitled.getTitle());
        assertFalse(untitled.isBookmark());
        assertEquals("http://example.com", new URLItem(null, "http://example.com", 0).getTitle());
    }
}
