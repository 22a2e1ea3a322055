/*
 * Gets the system's screen-capture consent for FNCY_ScreenRecordService and passes the outcome
 * back through that service's static fields. onCreate chooses the mode from the "type" extra or
 * from the service's own TYPE, then launches the capture intent from the service's
 * mProjectionManager, which must already be set. On approval it stores the result in the service
 * and creates the media projection, then either sets up a one-image reader and virtual display for
 * a screenshot or starts recording. On refusal, or on an unknown request code, it brings back the
 * floating windows according to saved preferences. Every path ends with finishAffinity.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

public class FNCY_PermissionAskActivity extends Activity
{
    private static final String TAG = "PermissionAsk";
    private static final int REQUEST_CODE = 101;
    /**
     * Static and shared, and overwritten on every onCreate; the value "ScreenShot" selects the
     * screenshot path, and any other value selects recording.
     */
    public static String TYPE = "";
    private SharedPreferences mSharedPreferences;

    // shared key names
    private String SCREEN_RECORD_SERVICE = "SCREEN_RECORD_SETTINGS";
    /**
     * Of these key names only FLOATING_WINDOW and FLOATING_SS are read here; SCREEN_RECORD_SERVICE
     * is the name of the preferences file.
     */
    private String FLOATING_WINDOW = "FLOATING_WINDOW";
    private String FLOATING_SS = "FLOATING_SS";
    private String VIDEO_RESOLUTION = "VIDEO_RESOLUTION";
    private String VIDEO_QUALITY = "VIDEO_QUALITY";
    private String VIDEO_FRAMERATE = "VIDEO_FRAMERATE";
    private String RECORD_AUDIO = "RECORD_AUDIO";
    private String RECORD_AUDIO_FLAG = "RECORD_AUDIO_FLAG";
    private String RECORDING_MODE = "RECORDING_MODE";
    private String VIDEO_COUNTDOWN = "VIDEO_COUNTDOWN";
    private String VIDEO_COUNTDOWN_FLAG = "VIDEO_COUNTDOWN_FLAG";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

// Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If the extra is missing, the service's current TYPE is kept as the mode.
        if (getIntent().getStringExtra("type") != null)
        {
            TYPE = getIntent().getStringExtra("type");
        }
        else
        {
            TYPE = FNCY_ScreenRecordService.TYPE;
        }
        // The answer comes back in onActivityResult under REQUEST_CODE.
        startActivityForResult(FNCY_ScreenRecordService.mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }


    @Override
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Opened before the switch because both the refusal branch and the default branch read the
        // flags.
        mSharedPreferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);

        switch (requestCode)
        {
            case REQUEST_CODE:

                if (resultCode == RESULT_OK)
                {
                    // The raw result is kept in the service so it can be used there later.
                    FNCY_ScreenRecordService.RESULT_CODE = resultCode;
                    FNCY_ScreenRecordService.DATA = data;
                    FNCY_ScreenRecordService.mMediaProjection = FNCY_ScreenRecordService.mProjectionManager.getMediaProjection(resultCode, data);
                    // A null handler means the callback runs on the calling thread's looper.
                    FNCY_ScreenRecordService.mMediaProjection.registerCallback(FNCY_ScreenRecordService.mMediaProjectionCallback, null);
                    if (TYPE.equals("ScreenShot"))
                    {
                        // The reader holds at most one RGBA_8888 image at the service's display
                        // size; the virtual display draws into its surface, and a new service
                        // instance receives each available image.
                        FNCY_ScreenRecordService.mImageReader = ImageReader.newInstance(FNCY_ScreenRecordService.DISPLAY_WIDTH, FNCY_ScreenRecordService.DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 1);
                        FNCY_ScreenRecordService.mSSVirtualDisplay = FNCY_ScreenRecordService.mMediaProjection.createVirtualDisplay("screen-shot", FNCY_ScreenRecordService.DISPLAY_WIDTH, FNCY_ScreenRecordService.DISPLAY_HEIGHT, FNCY_ScreenRecordService.mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, FNCY_ScreenRecordService.mImageReader.getSurface(), null, null);
                        FNCY_ScreenRecordService.mImageReader.setOnImageAvailableListener(new FNCY_ScreenRecordService(), null);
                    }
                    else
                    {
                        FNCY_ScreenRecordService.onRecordClick();
                    }
                    // Closes this activity and the activities below it in the same task, so the
                    // capture runs with this screen gone.
                    finishAffinity();
                }
                else
                {
                    // If recording is refused, each floating control is re-created only when its
                    // saved flag is true, and both default to false; a refused screenshot brings
                    // nothing back.
                    if (!TYPE.equals("ScreenShot"))
                    {
                        if(mSharedPreferences.getBoolean(FLOATING_SS, false)) {
                            FNCY_ScreenRecordService.createSSWindow();
                        }
                        if(mSharedPreferences.getBoolean(FLOATING_WINDOW, false)) {
                            FNCY_ScreenRecordService.createFloatingWindow();
                        }
                    }
                    finishAffinity();
                }

                break;

            default:
                Log.e(TAG, "Unknown request code: " + requestCode);
                // For an unknown code both windows are restored from their flags whatever TYPE is,
                // in the reverse order of the refusal branch.
                if(mSharedPreferences.getBoolean(FLOATING_WINDOW, false)) {
                    FNCY_ScreenRecordService.createFloatingWindow();
                }
                if(mSharedPreferences.getBoolean(FLOATING_SS, false)) {
                    FNCY_ScreenRecordService.createSSWindow();
                }
                finishAffinity();
        }
    }
}
