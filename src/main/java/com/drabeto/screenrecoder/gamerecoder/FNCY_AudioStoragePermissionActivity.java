/*
 * Asks the system for whichever of storage and microphone access is still denied. When the answer
 * arrives, it either starts the recording through FNCY_ScreenRecordService or, if storage is still
 * refused, restores the floating windows that the preferences mark as on. The preference file and
 * the FLOATING_SS key are the same ones FNCY_SettingsActivity uses, so the names must stay in
 * step.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

import java.util.ArrayList;

/**
 * Asks for what a recording still lacks of storage and microphone. With storage granted the
 * microphone counts as asked and the recording goes on, without sound if it stays denied; a
 * refused storage gives the floating windows back and records nothing.
 */
public class FNCY_AudioStoragePermissionActivity extends Activity {

    /**
     * Tags this activity's own request, so onRequestPermissionsResult ignores answers that carry
     * any other code.
     */
    private static final int REQUEST_CODE = 1212;
    private String SCREEN_RECORD_SERVICE = "SCREEN_RECORD_SETTINGS";
    private String FLOATING_WINDOW = "FLOATING_WINDOW";
    private String FLOATING_SS = "FLOATING_SS";
    private String RECORD_AUDIO_FLAG = "RECORD_AUDIO_FLAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only permissions that are still denied go into the request; if both are already granted,
        // the array is empty.
        ArrayList<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            permissions.add(Manifest.permission.RECORD_AUDIO);
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) return;
        SharedPreferences preferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
        // Storage is checked afresh instead of read from grantResults, so it counts whether it was
        // granted now or earlier; the microphone's answer is not looked at here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // commit() writes synchronously, so the flag is stored before onRecordClick is called.
            preferences.edit().putBoolean(RECORD_AUDIO_FLAG, true).commit();
            FNCY_ScreenRecordService.onRecordClick();
        } else {
            // Without storage nothing is recorded, so the screenshot button and the floating
            // window come back only if their preferences are on.
            if (preferences.getBoolean(FLOATING_SS, false)) {
                FNCY_ScreenRecordService.createSSWindow();
            }
            if (preferences.getBoolean(FLOATING_WINDOW, false)) {
                FNCY_ScreenRecordService.createFloatingWindow();
            }
        }
        // Runs for every answer with this request code; other codes return early and leave the
        // activity open.
        finish();
    }
}
