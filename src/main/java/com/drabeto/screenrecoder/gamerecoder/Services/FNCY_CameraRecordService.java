/*
 * Adds a translucent, non-focusable overlay holding a SurfaceView when the service is created,
 * then opens a camera once the surface exists and streams its preview into it. The camera's
 * lifetime follows the surface: surfaceCreated opens it and surfaceDestroyed releases it.
 * onDestroy releases it again and removes the overlay. Binding is not offered, so the service is
 * only started and stopped.
 */
package com.drabeto.screenrecoder.gamerecoder.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import java.io.IOException;

/**
 * Shows the camera's preview in a small floating window over other apps while it runs. The
 * front camera is used where there is one.
 */
public class FNCY_CameraRecordService extends Service implements SurfaceHolder.Callback {

    private static final String TAG = "CameraRecord";
    private WindowManager mWindowManager;
    private View mCameraView;
    private Camera mCamera;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mCameraView = LayoutInflater.from(this).inflate(R.layout.fncy_camera_floating_layout, null);
        // From Android O on, an overlay must use TYPE_APPLICATION_OVERLAY, while older versions
        // take TYPE_PHONE; both need permission to draw over other apps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Attaching the view to a window is what lets the SurfaceView's surface be created and
        // surfaceCreated be called.
        mWindowManager.addView(mCameraView, params);
        SurfaceView preview = mCameraView.findViewById(R.id.camera_preview);
        // Sized as 300 x 400 on the 1080 x 1920 design, which relies on FNCY_Help.width and height
        // having been set by a screen first.
        FNCY_Help.setSize(preview, 300, 400, false);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera 0 is the fallback; the loop keeps the last front-facing camera it finds, so
            // with camera 0 at the back and camera 1 at the front it opens 1.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
            }
            mCamera = Camera.open(id);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "surfaceCreated: can't open the camera: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        // The null check lets both surfaceDestroyed and onDestroy call this, in either order,
        // without releasing twice.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        // removeViewImmediate detaches the overlay at once, before the service finishes being
        // destroyed.
        mWindowManager.removeViewImmediate(mCameraView);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
