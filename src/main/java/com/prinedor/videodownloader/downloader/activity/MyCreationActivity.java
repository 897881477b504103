/*
 * Lists every entry in the VideoDownloader folder on external storage as a two-column grid.
 * onCreate binds the message and list views, then starts ShowDialog. Its onPreExecute shows a
 * progress dialog the user cannot cancel, doInBackground fills the shared videoList with absolute
 * paths off the main thread, and onPostExecute, back on the main thread, shows the empty message
 * if nothing was found, attaches a MyCreationAdapter over the list and dismisses the dialog. Back
 * navigation goes to Menu_Activity.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.MyCreationAdapter;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
    public static final String TAG = "MyCreationActivity";
    /**
     * Static, so these hold the screen size in pixels from the most recent onCreate of any
     * instance.
     */
    public static int intScreenHeight;
    public static int intScreenWidth;
    public ImageView back;
    private MyCreationAdapter myCreationAdapter;
    private RecyclerView rv_my_creation;
    private TextView tv_message;
    /**
     * Filled by the background task and read on the main thread only after that task finishes; it
     * starts empty, so it holds the paths from this instance's single scan.
     */
    private ArrayList<String> videoList = new ArrayList();

    private class ShowDialog extends AsyncTask {
        private ProgressDialog progressDialog;

        protected Object doInBackground(Object... params) {
            String path = Environment.getExternalStorageDirectory().getPath();
            // listFiles returns null when the folder is missing or unreadable, hence the check
            // below; entries come in file-system order and subfolders are included as well.
            File[] listFiles = new File(path + "/VideoDownloader/").listFiles();
            if (!(listFiles == null || listFiles.length == 0)) {
                for (File file : listFiles) {
                    MyCreationActivity.this.videoList.add(file.getAbsolutePath());
                }
            }
            return null;
        }

        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // With no files the message appears and the grid is hidden, but the adapter is still
            // attached below with the empty list.
            if (MyCreationActivity.this.videoList.size() == 0) {
                MyCreationActivity.this.tv_message.setVisibility(View.VISIBLE);
                MyCreationActivity.this.rv_my_creation.setVisibility(View.GONE);
            }
            MyCreationActivity.this.myCreationAdapter = new MyCreationAdapter(MyCreationActivity.this.videoList, MyCreationActivity.this);
            // Two spans, not reversed.
            MyCreationActivity.this.rv_my_creation.setLayoutManager(new GridLayoutManager(MyCreationActivity.this, 2, GridLayoutManager.VERTICAL, false));
            MyCreationActivity.this.rv_my_creation.setAdapter(MyCreationActivity.this.myCreationAdapter);
            // Dismissed last, so the dialog covers the whole wait, including adapter setup.
            this.progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }
    }

    private void bindView() {
        this.tv_message = (TextView) findViewById(R.id.tv_message);
        this.rv_my_creation = (RecyclerView) findViewById(R.id.rv_my_creation);
    }

    @SuppressLint({"WrongConstant"})
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the menu explicitly after the default back handling, then finishes this activity.
        startActivity(new Intent(this, Menu_Activity.class));
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        intScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        intScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        bindView();
        // bindView must run first, because onPostExecute uses tv_message and rv_my_creation.
        new ShowDialog().execute(new Object[0]);
    }
}
