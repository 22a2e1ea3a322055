/*
 * Shows a full-screen splash with an animated loader while it settles ad consent and loads an
 * interstitial. If consent was never recorded, the device is online and the user is in the EEA,
 * the consent dialog is shown first. The ad request is made only after that dialog's callback, or
 * straight away otherwise. After a fixed delay, a posted runnable shows the ad if it is loaded. It
 * then opens the main screen when both storage and camera permissions are granted, or the
 * permission screen when either is missing.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_HelperResizer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class FNCY_SplashActivity extends AppCompatActivity {

    private ImageView mMainBg;
    private ImageView mLoader;
    /**
     * Stays null until goToMain runs, which is why both delayed runnables test for null before
     * isLoaded.
     */
    InterstitialAd interstitialAd;
    // The delayed runnable is posted here, so onDestroy can cancel it while it is pending.
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen size goes into FNCY_Help's static fields before the resize calls below use these
        // helpers.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;
        FNCY_HelperResizer.getheightandwidth(getApplicationContext());
        setContentView(R.layout.fncy_activity_splash);

        // Must come before the check below, because checkConsent is called on the static
        // ConsentSDK.consentSDK that this builds.
        initConsentSDK(FNCY_SplashActivity.this);
        // Any failing test skips the dialog and loads the ad at once. The stored flag is checked
        // first, so returning users never trigger the network or location checks.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(FNCY_SplashActivity.this)) {
            ConsentSDK.consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Records consent before dismissing the dialog, so later launches take the
                    // else branch. The callback's boolean is not used.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }else{
            goToMain();
        }

        mMainBg = findViewById(R.id.splash_bg);
        mLoader = findViewById(R.id.splash_loader);

        FNCY_HelperResizer.setHeightByWidth(getApplicationContext(), mMainBg, 1271);
        FNCY_Help.setSize(mLoader, 500, 500, false);

        Glide.with(getApplicationContext())
                .load(R.raw.gif)
                .into(mLoader);

        // Both permissions must already be granted to go straight to the main screen. Either one
        // missing sends the user to the permission screen instead.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // At 10000 ms the splash stays at least 10 seconds, and the ad loaded by goToMain is
            // checked only then. While the consent dialog is still open no ad was asked for yet,
            // so the splash moves on without one.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (interstitialAd != null && interstitialAd.isLoaded()){
                        interstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                // FNCY_Help.loadInterstitial is called on every exit path just
                                // before the next screen starts, whether or not this splash ad was
                                // shown.
                                FNCY_Help.loadInterstitial(getApplicationContext());
                                startActivity(new Intent(getApplicationContext(), FNCY_MainActivity.class));
                                finish();
                            }
                        });
                        interstitialAd.show();
                    }else {
                        FNCY_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(getApplicationContext(), FNCY_MainActivity.class));
                        finish();
                    }
                }
            }, 10000);


        } else {
            // Same ad-then-navigate flow as above, with FNCY_PermissionActivity as the
            // destination.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (interstitialAd != null && interstitialAd.isLoaded()){
                        interstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                FNCY_Help.loadInterstitial(getApplicationContext());
                                startActivity(new Intent(getApplicationContext(), FNCY_PermissionActivity.class));
                                finish();
                            }
                        });
                        interstitialAd.show();
                    }else {
                        FNCY_Help.loadInterstitial(getApplicationContext());
                        startActivity(new Intent(getApplicationContext(), FNCY_PermissionActivity.class));
                        finish();
                    }
                }
            }, 10000);

        }

    }

    @Override
    protected void onDestroy() {
        // A splash that is left during its delay opens no further screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        // The request comes from ConsentSDK.getAdRequest, so it reflects whatever consent state
        // was stored.
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(FNCY_SplashActivity.this));
    }

    /**
     * The context parameter is not read; the builder takes this activity directly.
     */
    private void initConsentSDK(Context context) {
        ConsentSDK.consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Optional log tag.
                .addPrivacyPolicy(getString(R.string.privacy)) // Add your privacy policy url.
                .addPublisherId(getString(R.string.publisher_id)) // Add your admob publisher id.
                .build();

    }

    boolean isConsentDone() {
        // "isDone" is written only by setPref.
        SharedPreferences dialogpref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return dialogpref.getBoolean("isDone", false);
    }

    private void goToMain() {
        loadInterstitial();
    }

    /**
     * A null active network counts as offline, which makes the consent dialog be skipped.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * apply writes the flag asynchronously. isConsentDone reads the same "consentpreff" file and
     * "isDone" key.
     */
    void setPref() {
        SharedPreferences dialogPref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dialogPref.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

}
