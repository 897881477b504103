/*
 * Hub screen that opens the browser, the downloads list, the my-creation grid and the settings.
 * Each button gets its own OpenScreenClickListener instance, which holds the activity class it
 * starts. On creation the screen requests WRITE_EXTERNAL_STORAGE when it is not already granted.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prinedor.videodownloader.R;

/**
 * The app's hub: one button each for the browser, downloads, my creation and settings. The app
 * reads and writes the VideoDownloader folder on external storage, so storage access is asked for
 * here when it is not granted yet.
 */
public class Menu_Activity extends AppCompatActivity {

    /**
     * One listener class serves all four buttons; the only thing that differs between instances is
     * the target screen.
     */
    class OpenScreenClickListener implements View.OnClickListener {
        private final Class<?> screen;

        OpenScreenClickListener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View view) {
            startActivity(new Intent(Menu_Activity.this, screen));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.btn_browser).setOnClickListener(new OpenScreenClickListener(MainActivity.class));
        findViewById(R.id.btn_downloads).setOnClickListener(new OpenScreenClickListener(DownloadActivity.class));
        findViewById(R.id.btn_my_creation).setOnClickListener(new OpenScreenClickListener(MyCreationActivity.class));
        findViewById(R.id.btn_settings).setOnClickListener(new OpenScreenClickListener(SettingsActivity.class));
        // Checked on every creation, so the request is made again each time the screen opens until
        // the permission is granted; request code 1 identifies it in the result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
