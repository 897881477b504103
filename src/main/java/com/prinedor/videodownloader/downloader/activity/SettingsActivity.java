/*
 * Shows and edits three browser settings (home page URL, start-up page and whether history is
 * saved) and offers a button that wipes all history through HisBookHelper. The values live in
 * three fields. They are loaded from the private preferences file video_downloader_settings in
 * onPostResume, and written back in onPause, in onDestroy and right after each tap on the
 * save-history row. Dialogs and listeners only change the fields and the summary texts, and
 * nothing reaches storage until saveSettings runs. initView must run before loadSettings, since
 * loading writes into the views it binds.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.prinedor.videodownloader.R;
import com.prinedor.videodownloader.downloader.adapter_ser.database.HisBookHelper;
import com.prinedor.videodownloader.downloader.adapter_ser.util.URLUtils;

public class SettingsActivity extends AppCompatActivity {

    private LinearLayout llClearHistory;
    private LinearLayout llDownloads;
    private LinearLayout llHomePageUrl;
    private LinearLayout llSaveHistory;
    private LinearLayout llStartUpPage;
    private Switch swSaveHistory;
    private TextView tvHomePageUrl;
    private TextView tvStartUpPage;
    /**
     * 1 means save history and 0 means do not; for any other stored value, loadSettings leaves the
     * switch as it is.
     */
    private int isSaveHistory = 1;
    /**
     * 0 is the blank page, 1 the home page and any other value the last visited page; the start-up
     * dialog only ever stores 1 or 2.
     */
    private int startUpPage = 0;
    /**
     * about:blank stands for no home page set, and makes the summary show the enter-home-page
     * prompt instead of a URL.
     */
    private String strHomePageUrl = "about:blank";

    class StartUpCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class HomePageCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Calls deleteAllHistory inside the button callback, before the dialog is dismissed.
            HisBookHelper.getInstance(SettingsActivity.this).deleteAllHistory();
            dialogInterface.dismiss();
        }
    }

    class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class ClearHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialogClearHistory();
        }
    }

    class SaveHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Toggles the switch and then writes all three settings, so this is the only setting
            // change saved as soon as it is made.
            allowSaveHistory();
            saveSettings();
        }
    }

    class StartUpPageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialogStartUpPage();
        }
    }

    class HomePageUrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialogSetHomePage();
        }
    }

    class SaveHistoryCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Keeps isSaveHistory in step with the switch, whether it changed by touch, through
            // allowSaveHistory or through loadSettings.
            swSaveHistory.setChecked(isChecked);
            isSaveHistory = isChecked ? 1 : 0;
        }
    }

    /**
     * Flips the switch: checked becomes unchecked with isSaveHistory 0, and unchecked becomes
     * checked with 1. setChecked also fires SaveHistoryCheckedListener, which sets the same value,
     * so both paths agree.
     */
    private void allowSaveHistory() {
        boolean enabled = false;
        if (swSaveHistory.isChecked()) {
            swSaveHistory.setChecked(false);
        } else if (!swSaveHistory.isChecked()) {
            swSaveHistory.setChecked(true);
            enabled = true;
        }
        isSaveHistory = enabled ? 1 : 0;
    }

    private void dialogClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ask_clear_history));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new ClearHistoryCancelListener());
        builder.setPositiveButton(getResources().getString(R.string.ok), new ClearHistoryConfirmListener());
        builder.create().show();
    }

    private void dialogSetHomePage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_home_page_url));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Side margins of 60 raw pixels, not dp, keep the field away from the dialog edges.
        layoutParams.setMargins(60, 0, 60, 0);
        editText.setLayoutParams(layoutParams);
        editText.setSingleLine(true);
        // Prefills the current value, so on a first visit the field shows about:blank.
        editText.setText(strHomePageUrl);
        linearLayout.addView(editText);
        builder.setView(linearLayout);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new HomePageCancelListener());
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Blank or whitespace-only text resets to about:blank and shows the prompt;
                // otherwise the untrimmed text goes through URLUtils.stdUrl, and the result is
                // both stored and shown.
                if (editText.getText().toString().trim().equals("")) {
                    strHomePageUrl = "about:blank";
                    tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
                } else {
                    strHomePageUrl = URLUtils.stdUrl(editText.getText().toString());
                    tvHomePageUrl.setText(strHomePageUrl);
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private void dialogStartUpPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_startup_type));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final RadioGroup radioGroup = new RadioGroup(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(60, 0, 60, 0);
        radioGroup.setLayoutParams(layoutParams);
        final RadioButton radioButton = new RadioButton(this);
        radioButton.setText(getResources().getString(R.string.home_page));
        radioButton.setPadding(30, 30, 30, 30);
        radioGroup.addView(radioButton);
        final RadioButton radioButton2 = new RadioButton(this);
        radioButton2.setText(getResources().getString(R.string.last_visited_page));
        radioButton2.setPadding(30, 30, 30, 30);
        radioGroup.addView(radioButton2);
        // Only a stored 1 preselects Home page, while 0 and 2 both preselect Last visited, so
        // confirming a stored 0 without a change turns it into 2.
        if (startUpPage == 1) {
            radioButton.setChecked(true);
        } else {
            radioButton2.setChecked(true);
        }
        linearLayout.addView(radioGroup);
        builder.setView(linearLayout);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new StartUpCancelListener());
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // One button is always checked, since both sit in one RadioGroup and one was
                // preselected; the choice maps to 1 or 2 and never back to 0.
                if (radioButton.isChecked()) {
                    startUpPage = 1;
                    tvStartUpPage.setText(getResources().getString(R.string.home_page));
                } else {
                    startUpPage = 2;
                    tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private void initActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // set only when a bar exists.
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        llHomePageUrl = (LinearLayout) findViewById(R.id.ll_home_page_url);
        tvHomePageUrl = (TextView) findViewById(R.id.tv_home_page_url);
        llStartUpPage = (LinearLayout) findViewById(R.id.ll_start_up_page);
        tvStartUpPage = (TextView) findViewById(R.id.tv_start_up_page);
        llSaveHistory = (LinearLayout) findViewById(R.id.ll_save_history);
        swSaveHistory = (Switch) findViewById(R.id.sw_save_history);
        // The listener is attached before loadSettings first calls setChecked, so that call passes
        // through it too.
        swSaveHistory.setOnCheckedChangeListener(new SaveHistoryCheckedListener());
        llClearHistory = (LinearLayout) findViewById(R.id.ll_clear_history);
        llDownloads = (LinearLayout) findViewById(R.id.ll_downloads);
        llHomePageUrl.setOnClickListener(new HomePageUrlClickListener());
        llStartUpPage.setOnClickListener(new StartUpPageClickListener());
        llSaveHistory.setOnClickListener(new SaveHistoryClickListener());
        llClearHistory.setOnClickListener(new ClearHistoryClickListener());
    }

    private void loadSettings() {
        // The defaults match the field initialisers above.
        SharedPreferences sharedPreferences = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        strHomePageUrl = sharedPreferences.getString("settings_home_page_url", "about:blank");
        startUpPage = sharedPreferences.getInt("settings_start_up_page", 0);
        isSaveHistory = sharedPreferences.getInt("settings_save_history", 1);
        // The about:blank sentinel shows the prompt text rather than the URL.
        if (strHomePageUrl.equals("about:blank")) {
            tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
        } else {
            tvHomePageUrl.setText(strHomePageUrl);
        }
        if (startUpPage == 0) {
            tvStartUpPage.setText(getResources().getString(R.string.blank_page));
        } else if (startUpPage == 1) {
            tvStartUpPage.setText(getResources().getString(R.string.home_page));
        } else {
            tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));
        }
        if (isSaveHistory == 1) {
            swSaveHistory.setChecked(true);
        } else if (isSaveHistory == 0) {
            swSaveHistory.setChecked(false);
        }
    }

    private void saveSettings() {
        SharedPreferences.Editor edit = getSharedPreferences("video_downloader_settings", MODE_PRIVATE).edit();
        // clear removes every key in the file first, so only these three settings remain after
        // each save; commit writes synchronously and blocks until the write is done.
        edit.clear();
        edit.putString("settings_home_page_url", strHomePageUrl);
        edit.putInt("settings_start_up_page", startUpPage);
        edit.putInt("settings_save_history", isSaveHistory);
        edit.commit();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called here: the menu is started and this activity
        // finished directly, and onPause and onDestroy still save the settings.
        startActivity(new Intent(this, Menu_Activity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        initActionBar();
        // Settings are not loaded here; onPostResume loads them after every resume, so the screen
        // shows the stored values each time it returns to the foreground.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves again on destroy, although onPause has already run by then and saved the same
        // fields.
        saveSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow finishes without starting Menu_Activity, unlike the back button.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps edits if the process is killed in the background, because
        // onDestroy is not guaranteed to run.
        saveSettings();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume completes and overwrites the fields with the stored values, which
        // match what onPause last saved.
        loadSettings();
    }
}
