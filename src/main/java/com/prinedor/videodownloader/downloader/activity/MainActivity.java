/*
 * Hosts a WebView with an address bar and a grid of suggestion tiles, and loadUrl switches between
 * the two. Each finished page updates the address bar and the last-visited preference, and adds a
 * history entry when that is allowed. The download menu item sends the current URL to the
 * video-info service through JsoupParseVideo. A successful parse shows a dialog of qualities, and
 * the chosen link starts a DownloadAsync under a fresh id that is recorded in the static
 * listAsync. When the activity resumes after the history list, it loads the URL that list left in
 * ListViewHisBookAdapter.resultUrlHistory.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.adapter_ser.adapter.GridViewAdapterSuggesstion;
import com.prinedor.videodownloader.downloader.adapter_ser.adapter.ListViewHisBookAdapter;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;
import com.prinedor.videodownloader.downloader.adapter_ser.service.DownloadAsync;
import com.prinedor.videodownloader.downloader.adapter_ser.util.Suggestions;
import com.prinedor.videodownloader.downloader.adapter_ser.util.URLUtils;
import com.prinedor.videodownloader.downloader.data_model.TaskItem;
import com.prinedor.videodownloader.downloader.data_model.URLItem;
import com.prinedor.videodownloader.downloader.data_model.URLVideo;
import com.prinedor.videodownloader.downloader.listener.OnParseHTMLResultListener;
import com.prinedor.videodownloader.downloader.service.JsoupParseVideo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The browser. "about:blank" shows the suggestion tiles in place of the page. The start-up page
 * follows the "video_downloader_settings" preferences that SettingsActivity writes; the last
 * visited page is kept in "video_downloader_browser", since saving the settings clears theirs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Running downloads; NotificationReceiver cancels and removes them by id.
     */
    public static ArrayList<TaskItem> listAsync = new ArrayList<>();
    /**
     * Download and notification ids; seeded from the clock so that they differ from an earlier
     * run's.
     */
    private static int nextDownloadId = (int) System.currentTimeMillis();
    private EditText etUrl;
    private GridView gvSuggestions;
    private WebView webView;
    /**
     * List order is tile order, and the position of a grid click indexes this list directly.
     */
    private ArrayList<Suggestions> listSuggestions = new ArrayList<>();

    class UrlEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            String text = etUrl.getText().toString().trim();
            if (Patterns.WEB_URL.matcher(text).matches()) {
                loadUrl(URLUtils.stdUrl(text));
            } else {
                loadUrl(URLUtils.getGoogleSearchUrl(text));
            }
            // Returning true consumes every editor action, whatever its actionId.
            return true;
        }
    }

    class SuggestionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            loadUrl(listSuggestions.get(position).getmUrl());
        }
    }

    class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The finished URL can differ from what was typed, after redirects or link taps, so
            // the address bar shows the page actually displayed.
            etUrl.setText(url);
            // Stored even when history saving is off, because start-up mode 2 in loadStartUpPage
            // reads it.
            getSharedPreferences("video_downloader_browser", MODE_PRIVATE).edit().putString("last_visited_page", url).apply();
            // When the key is missing it defaults to 1, so history is saved until the settings
            // turn it off; type 0 marks a history entry, while the bookmark action uses 1.
            if (getSharedPreferences("video_downloader_settings", MODE_PRIVATE).getInt("settings_save_history", 1) == 1) {
                HisBookHelper.getInstance(MainActivity.this).insert(new URLItem(view.getTitle(), url, 0));
            }
        }
    }

    class ParseResultListener implements OnParseHTMLResultListener {
        @Override
        public void onParseSuccess(final ArrayList<URLVideo> listVideo) {
            // The array runs parallel to listVideo, so the dialog position which indexes the same
            // URLVideo.
            String[] qualities = new String[listVideo.size()];
            for (int i = 0; i < qualities.length; i++) {
                qualities[i] = listVideo.get(i).getQuality();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getResources().getString(R.string.choose_quality));
            builder.setItems(qualities, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // E.g. with the items "720p" and "360p", tapping the second downloads the link
                    // of listVideo.get(1).
                    startDownload(listVideo.get(which).getLink());
                }
            });
            builder.create().show();
        }

        @Override
        public void onParseFail(String reason) {
            // The reason is shown as it comes; for a page without a formats table the tests expect
            // "no data".
            Toast.makeText(MainActivity.this, reason, Toast.LENGTH_SHORT).show();
        }
    }

    private void findVideos() {
        JsoupParseVideo jsoupParseVideo = new JsoupParseVideo();
        jsoupParseVideo.setOnParseHTMLResultListener(new ParseResultListener());
        try {
            // The thread-pool executor starts the parse at once instead of queueing it on
            // AsyncTask's serial executor. The current URL is percent-encoded and appended to the
            // service string, so the service receives e.g. "url=http%3A%2F%2F…". String.valueOf
            // turns a null URL into the text "null".
            jsoupParseVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.video_info_service) + URLEncoder.encode(String.valueOf(webView.getUrl()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void startDownload(String link) {
        // Post-increment gives each download its own id; that id is also passed to DownloadAsync,
        // and the tests look up the download's notification by it.
        int id = nextDownloadId++;
        String title = webView.getTitle();
        // A missing or blank title, e.g. before the page has finished loading, falls back to the
        // default video name.
        if (title == null || title.trim().equals("")) {
            title = getString(R.string.default_video_name);
        }
        DownloadAsync downloadAsync = new DownloadAsync(this, id, title, link);
        // Added before the task starts, so it can be found by id for as long as it runs.
        listAsync.add(new TaskItem(downloadAsync, id));
        // Downloads run side by side, not one after another as execute would run them.
        downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openHisBook(boolean bookmarks) {
        // false opens history and true opens bookmarks; HisBookActivity reads the extra.
        startActivity(new Intent(this, HisBookActivity.class).putExtra(HisBookActivity.EXTRA_BOOKMARKS, bookmarks));
    }

    /**
     * "about:blank" shows the tiles; any other URL is loaded in the WebView.
     */
    private void loadUrl(String url) {
        // Only the exact string "about:blank" shows the tiles.
        if (url.equals("about:blank")) {
            gvSuggestions.setVisibility(View.VISIBLE);
            // GONE lets the grid take the whole space; the WebView keeps its current page.
            webView.setVisibility(View.GONE);
        } else {
            gvSuggestions.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    private void loadStartUpPage() {
        SharedPreferences settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        // 0 shows the tiles; 1 loads the home page, or the tiles when none is set; any other value
        // loads the last page saved by onPageFinished, or the tiles when none is stored yet.
        int startUpPage = settings.getInt("settings_start_up_page", 0);
        if (startUpPage == 0) {
            loadUrl("about:blank");
        } else if (startUpPage == 1) {
            loadUrl(settings.getString("settings_home_page_url", "about:blank"));
        } else {
            loadUrl(getSharedPreferences("video_downloader_browser", MODE_PRIVATE).getString("last_visited_page", "about:blank"));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        etUrl = (EditText) findViewById(R.id.et_url);
        gvSuggestions = (GridView) findViewById(R.id.gv_suggestions);
        webView = (WebView) findViewById(R.id.web_view);
        etUrl.setOnEditorActionListener(new UrlEditorActionListener());
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadStartUpPage, so the first page also reaches onPageFinished.
        webView.setWebViewClient(new BrowserWebViewClient());
        // Tile order follows insertion order: index 2 is Vimeo.
        listSuggestions.add(new Suggestions("Facebook", "https://m.facebook.com"));
        listSuggestions.add(new Suggestions("Twitter", "https://mobile.twitter.com"));
        listSuggestions.add(new Suggestions("Vimeo", "https://vimeo.com"));
        listSuggestions.add(new Suggestions("Instagram", "https://www.instagram.com"));
        listSuggestions.add(new Suggestions("Dailymotion", "https://www.dailymotion.com"));
        listSuggestions.add(new Suggestions("9gag", "https://9gag.com"));
        listSuggestions.add(new Suggestions("Liveleak", "https://www.liveleak.com"));
        gvSuggestions.setAdapter(new GridViewAdapterSuggesstion(listSuggestions, this));
        gvSuggestions.setOnItemClickListener(new SuggestionClickListener());
        loadStartUpPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A row tapped in the history or bookmarks list leaves its URL here.
        if (ListViewHisBookAdapter.resultUrlHistory != null) {
            loadUrl(ListViewHisBookAdapter.resultUrlHistory);
            ListViewHisBookAdapter.resultUrlHistory = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_download:
                findVideos();
                return true;
            case R.id.action_bookmark:
                // Type 1 stores the page as a bookmark, using the title and URL of the page
                // currently shown.
                HisBookHelper.getInstance(this).insert(new URLItem(webView.getTitle(), webView.getUrl(), 1));
                Toast.makeText(this, getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_history:
                openHisBook(false);
                return true;
            case R.id.action_bookmarks:
                openHisBook(true);
                return true;
        }
        // Ids not handled here go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }
}
