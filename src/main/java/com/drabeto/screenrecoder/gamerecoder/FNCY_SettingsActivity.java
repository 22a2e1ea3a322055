/*
 * Builds the settings screen from the SCREEN_RECORD_SETTINGS preferences. bindSwitch ties an
 * ImageView to a boolean key, and bindChoice ties a TextView to an int key that cycles through a
 * resource array. Every tap reads the stored value, writes the new one with commit() and redraws
 * the row, so the preference is the only state. Public static fields expose whether the screen
 * exists and is resumed, along with the camera switch view, and onDestroy clears them. The camera
 * row calls FNCY_ScreenRecordService directly and is redrawn only on resume.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

/**
 * Sets the preferences that FNCY_ScreenRecordService reads, switches the camera overlay and
 * opens the privacy policy. A switch flips on a tap; a value row steps to the next choice.
 */
public class FNCY_SettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and onResume and cleared in onPause and onDestroy, so other code can tell
     * whether this screen exists and is in front.
     */
    public static boolean SETTINGSISCREATED, SETTINGSISRESUME;
    /**
     * Public and static, and set to null in onDestroy, so any outside user must check it before
     * use.
     */
    public static ImageView mCameraSwitch;

    private String SCREEN_RECORD_SERVICE = "SCREEN_RECORD_SETTINGS";
    private String FLOATING_SS = "FLOATING_SS";
    private String HIDEVIEW = "HIDEVIEW";
    private String SSHIDEVIEW = "SSHIDEVIEW";
    private String SHAKINGIS = "SHAKINGIS";
    private String VIDEO_RESOLUTION = "VIDEO_RESOLUTION";
    private String VIDEO_QUALITY = "VIDEO_QUALITY";
    private String VIDEO_FRAMERATE = "VIDEO_FRAMERATE";
    private String VIDEO_COUNTDOWN = "VIDEO_COUNTDOWN";

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FNCY_Help.setSize scales by these static sizes, so they are stored before the back
        // button is sized below.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.fncy_activity_settings);
        SETTINGSISCREATED = true;
        mSharedPreferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);

        FNCY_Help.setSize(findViewById(R.id.back_button), 90, 90, false);
        bindSwitch(R.id.settings_floating_ss, FLOATING_SS);
        bindSwitch(R.id.settings_hide_view, HIDEVIEW);
        bindSwitch(R.id.settings_ss_hide_view, SSHIDEVIEW);
        bindSwitch(R.id.settings_shaking, SHAKINGIS);
        // The default applies only while the key has never been written; a default that is not in
        // the array still steps to the array's first value on the first tap.
        bindChoice(R.id.settings_resolution, VIDEO_RESOLUTION, R.array.resolutions, 720, "p");
        bindChoice(R.id.settings_quality, VIDEO_QUALITY, R.array.qualities, 5, " x 8 Mbps");
        bindChoice(R.id.settings_framerate, VIDEO_FRAMERATE, R.array.frame_rates, 30, " fps");
        bindChoice(R.id.settings_countdown, VIDEO_COUNTDOWN, R.array.countdowns, 3, " s");

        mCameraSwitch = findViewById(R.id.settings_camera);
        mCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the service's floating window isn't attached, only a toast is shown; the icon
                // is not changed here and is redrawn from FLAG_CAMERA in onResume.
                if (!FNCY_ScreenRecordService.attached) {
                    Toast.makeText(FNCY_SettingsActivity.this, "Turn the floating window on first", Toast.LENGTH_SHORT).show();
                } else if (FNCY_ScreenRecordService.FLAG_CAMERA) {
                    FNCY_ScreenRecordService.onStopCamera();
                } else {
                    FNCY_ScreenRecordService.onStartCamera();
                }
            }
        });
    }

    private void bindSwitch(int id, final String key) {
        final ImageView view = findViewById(id);
        view.setImageResource(mSharedPreferences.getBoolean(key, false) ? R.drawable.settings_on : R.drawable.settings_off);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is computed from the stored one, not from the icon, so the picture
                // and the preference can't drift apart over repeated taps.
                boolean on = !mSharedPreferences.getBoolean(key, false);
                mSharedPreferences.edit().putBoolean(key, on).commit();
                view.setImageResource(on ? R.drawable.settings_on : R.drawable.settings_off);
                // The floating screenshot button follows its switch at once while the service runs.
                if (key.equals(FLOATING_SS) && FNCY_ScreenRecordService.attached && Settings.canDrawOverlays(getApplicationContext())) {
                    // The screenshot window is created only when SSFLAG says it is absent and
                    // removed only when it is present, so a repeated state never adds or removes
                    // it twice.
                    if (on && !FNCY_ScreenRecordService.SSFLAG) FNCY_ScreenRecordService.createSSWindow();
                    if (!on && FNCY_ScreenRecordService.SSFLAG) FNCY_ScreenRecordService.removeSSWindow();
                }
            }
        });
    }

    private void bindChoice(int id, final String key, int arrayId, final int defaultValue, final String unit) {
        final TextView view = findViewById(id);
        // The row cycles through this integer resource array in order and wraps back to the first
        // entry.
        final int[] values = getResources().getIntArray(arrayId);
        view.setText(mSharedPreferences.getInt(key, defaultValue) + unit);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mSharedPreferences.getInt(key, defaultValue);
                // The loop finds the stored value and takes the one after it; the last value, and
                // any value not in the array, fall back to values[0]. For example, with 480, 720
                // and 1080, a stored 720 gives 1080 and 1080 gives 480; if a value appears twice,
                // the later match wins.
                int next = values[0];
                for (int i = 0; i < values.length - 1; i++) {
                    if (values[i] == current) next = values[i + 1];
                }
                mSharedPreferences.edit().putInt(key, next).commit();
                view.setText(next + unit);
            }
        });
    }

    public void onPrivacyClick(View view) {
        startActivity(new Intent(getApplicationContext(), FNCY_PrivacyPolicy.class));
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SETTINGSISRESUME = true;
        // The camera icon is redrawn from FLAG_CAMERA each time the screen returns, which also
        // catches toggles made by the service itself.
        mCameraSwitch.setImageResource(FNCY_ScreenRecordService.FLAG_CAMERA ? R.drawable.settings_on : R.drawable.settings_off);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SETTINGSISRESUME = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SETTINGSISCREATED = false;
        mCameraSwitch = null;
    }
}
