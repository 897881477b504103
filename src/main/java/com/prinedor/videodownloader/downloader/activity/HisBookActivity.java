/*
 * One screen serves both history and bookmarks. The boolean extra picks the title and which
 * HisBookHelper list fills the ListViewHisBookAdapter; MainActivity's openHisBook sets that extra.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.adapter_ser.adapter.ListViewHisBookAdapter;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;

/**
 * The history list, or the bookmarks list when started with EXTRA_BOOKMARKS set to true.
 */
public class HisBookActivity extends AppCompatActivity {
    /**
     * Intent key read in onCreate; when the extra is missing it counts as false, so the screen
     * shows history.
     */
    public static final String EXTRA_BOOKMARKS = "bookmarks";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_his_book);
        HisBookHelper hisBookHelper = HisBookHelper.getInstance(this);
        ListView lvHisBook = (ListView) findViewById(R.id.lv_his_book);
        if (getIntent().getBooleanExtra(EXTRA_BOOKMARKS, false)) {
            setTitle(R.string.bookmarks);
            lvHisBook.setAdapter(new ListViewHisBookAdapter(this, hisBookHelper.getBookmarks()));
        } else {
            setTitle(R.string.history);
            lvHisBook.setAdapter(new ListViewHisBookAdapter(this, hisBookHelper.getHistory()));
        }
    }
}
