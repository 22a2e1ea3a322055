/*
 * Asks for a single runtime permission, chosen by a type string, and then finishes. A "storage"
 * type asks for external-storage write; any other value asks for the camera. Once storage is
 * granted, it either sends the user off to obtain screen-capture consent or builds the screenshot
 * pipeline into FNCY_ScreenRecordService's static fields. That pipeline is a MediaProjection, an
 * ImageReader and a virtual display, with the service as the image listener. Once camera is
 * granted, it starts the service's camera only if overlay drawing is also allowed.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

public class FNCY_StoragePermissionActivity extends Activity {

    /**
     * Static, so its value outlives this activity, but onCreate overwrites it each time.
     */
    public static String type = "";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra wins. Without one, the service's static type decides which permission
        // is requested.
        if (getIntent().getStringExtra("type") != null)
            type = getIntent().getStringExtra("type");
        else
            type = FNCY_ScreenRecordService.type;
        // Request code 1111 means storage and 11111 means camera; onRequestPermissionsResult
        // branches on these same values.
        if (type.equals("storage"))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11111);
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1111) {
            // A cancelled request gives an empty grantResults, which the length check routes to
            // the denial toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Taken only when both the stored result code is 0 and no projection data is
                // stored. The user is then sent to FNCY_PermissionAskActivity in a cleared new
                // task to obtain that consent for a screenshot.
                if (FNCY_ScreenRecordService.RESULT_CODE == 0 && FNCY_ScreenRecordService.DATA == null) {
                    FNCY_ScreenRecordService.TYPE = "ScreenShot";
                    startActivity(new Intent(getApplicationContext(), FNCY_PermissionAskActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "ScreenShot"));
                    finish();
                } else {
                    // An existing projection is reused. A new one is built from the stored result
                    // code and data only when none exists yet.
                    if (FNCY_ScreenRecordService.mMediaProjection == null) {
                        FNCY_ScreenRecordService.mMediaProjection = FNCY_ScreenRecordService.mProjectionManager.getMediaProjection(FNCY_ScreenRecordService.RESULT_CODE, FNCY_ScreenRecordService.DATA);
                        FNCY_ScreenRecordService.mImageReader = ImageReader.newInstance(
                                FNCY_ScreenRecordService.DISPLAY_WIDTH,
                                FNCY_ScreenRecordService.DISPLAY_HEIGHT,
                                PixelFormat.RGBA_8888,    //此处相当于设置截图效果
                                2); //最大的明显允许的Image数量
                        // The virtual display renders the screen into the ImageReader's surface.
                        // With a null handler, the listener set below is called on this thread's
                        // Looper.
                        FNCY_ScreenRecordService.mSSVirtualDisplay = FNCY_ScreenRecordService.mMediaProjection.createVirtualDisplay("screen-shot",
                                FNCY_ScreenRecordService.DISPLAY_WIDTH,
                                FNCY_ScreenRecordService.DISPLAY_HEIGHT,
                                FNCY_ScreenRecordService.mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                                FNCY_ScreenRecordService.mImageReader.getSurface(), null, null);    //此处需要传入一个Surface
                        //设置图片可用时监听
                        FNCY_ScreenRecordService.mImageReader.setOnImageAvailableListener(FNCY_ScreenRecordService.FNCYScreenRecordService, null);

                        finish();
                    } else {


                        // The projection is reused here, but a new reader and virtual display
                        // still replace whatever the service's static fields held before.
                        FNCY_ScreenRecordService.mImageReader = ImageReader.newInstance(
                                FNCY_ScreenRecordService.DISPLAY_WIDTH,
                                FNCY_ScreenRecordService.DISPLAY_HEIGHT,
                                PixelFormat.RGBA_8888,    //此处相当于设置截图效果
                                2); //最大的明显允许的Image数量
                        FNCY_ScreenRecordService.mSSVirtualDisplay = FNCY_ScreenRecordService.mMediaProjection.createVirtualDisplay("screen-shot",
                                FNCY_ScreenRecordService.DISPLAY_WIDTH,
                                FNCY_ScreenRecordService.DISPLAY_HEIGHT,
                                FNCY_ScreenRecordService.mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                                FNCY_ScreenRecordService.mImageReader.getSurface(), null, null);    //此处需要传入一个Surface
                        //设置图片可用时监听
                        FNCY_ScreenRecordService.mImageReader.setOnImageAvailableListener(FNCY_ScreenRecordService.FNCYScreenRecordService, null);

                        finish();


                    }

                }
            } else {
                Toast.makeText(this, "grant permission first", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (requestCode == 11111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Both tests must pass to start the camera. Below API 23 the version test fails,
                // so the overlay toast is shown even when camera permission was granted.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(getApplicationContext())) {
                    FNCY_ScreenRecordService.onStartCamera();

                } else
                    Toast.makeText(this, "Please Give Draw Overlay Permission", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "please grant permission first", Toast.LENGTH_SHORT).show();
            // The activity closes whether the camera permission was granted or refused.
            finish();
        }


    }
}
