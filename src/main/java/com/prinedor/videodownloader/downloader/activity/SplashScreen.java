/*
 * Shows a full-screen splash while an AdMob interstitial loads, then after four seconds opens
 * Menu_Activity, shows the ad if it has finished loading, and finishes itself. The ad object is
 * created once in onCreate and shared by the load and show methods. When a shown ad is closed,
 * SplashAdListener requests a fresh one.
 */
package com.prinedor.videodownloader.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prinedor.videodownloader.R;

public class SplashScreen extends AppCompatActivity {

    private InterstitialAd mInterstitialAdMob;

    class SplashAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            loadAdmobAd();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    }

    class DelayedMenuLaunchRunnable implements Runnable {
        @Override
        public void run() {
            startActivity(new Intent(SplashScreen.this, Menu_Activity.class));
            // The menu starts first and the ad shows over it; if loading has not finished within
            // 4000 ms, no ad appears.
            showAdmobInterstitial();
            finish();
        }
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private InterstitialAd createAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new SplashAdListener());
        return interstitialAd;
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        this.mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();
        // The delay is in milliseconds; the Handler is created on the main thread, so the runnable
        // runs there and can start activities.
        new Handler().postDelayed(new DelayedMenuLaunchRunnable(), 4000);
    }
}
