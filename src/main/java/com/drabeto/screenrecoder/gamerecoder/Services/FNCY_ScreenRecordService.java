/*
 * Runs a foreground service that keeps a custom notification and optional overlay windows on
 * screen, and uses them to drive screen recording, screenshots, a separate camera service and an
 * on-screen drawing layer. Notification buttons send package-scoped broadcasts to one receiver,
 * while the floating bubble, the screenshot bubble and their expanded buttons go through onTouch
 * and onClick; both paths call the same static helpers. Nearly all state is static: the media
 * projection, recorder, virtual displays, overlay views, their layout params, and flags such as
 * FLOATINGFLAG and SSFLAG that say which overlays are attached. Static methods reach a Context
 * through FNCYScreenRecordService, which onCreate sets. A recording needs a stored projection
 * grant in RESULT_CODE and DATA, then runs initRecorder, an optional countdown, prepare and
 * shareScreen, and ends in onStopRecordClick, which shows a result card once the file exists.
 */
package com.drabeto.screenrecoder.gamerecoder.Services;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.drabeto.screenrecoder.gamerecoder.FNCY_AudioStoragePermissionActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_EditorActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_PermissionAskActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_PlayerActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_SettingsActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_SliderActivity;
import com.drabeto.screenrecoder.gamerecoder.FNCY_StoragePermissionActivity;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_MainDrawingView;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_ShakeDetector;
import com.google.gson.Gson;
import com.snatik.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FNCY_ScreenRecordService extends Service implements View.OnTouchListener, View.OnClickListener, ImageReader.OnImageAvailableListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * A single shared callback. Every record action registers it on the projection before
     * recording starts, and its onStop releases the recorder when the capture ends from outside.
     * destroyMediaProjection unregisters it before stopping the projection itself.
     */
    public static MediaProjectionCallback mMediaProjectionCallback = new MediaProjectionCallback();
    /**
     * Set to the running instance in onCreate. Every static method below uses it as its Context,
     * so they all depend on onCreate having run; only createFloatingWindow and createSSWindow
     * return early when it is null.
     */
    public static FNCY_ScreenRecordService FNCYScreenRecordService = null;
    private static final String TAG = "ScreenRecord";
    private static final String TAG1 = "RecordingTest";
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Placeholder sizes until onCreate overwrites both from the display metrics. After that the
     * recording and screenshot virtual displays, the ImageReader and the initial overlay positions
     * all use them.
     */
    public static int DISPLAY_HEIGHT = 1280;
    public static int DISPLAY_WIDTH = 720;
    /**
     * Set to "jhj" or "ScreenShot" just before the permission activity is opened, the same value
     * that is passed to it as the "type" extra.
     */
    public static String TYPE = "";
    /**
     * True while the bubble shows its expanded button rows. showButtons flips it, and
     * mButtonRunnable collapses the rows and clears it 3,000 ms after they were opened.
     */
    private static boolean VISIBLE;
    private static WindowManager mWindowManager;
    /**
     * onCreate sets it true. The Exit Screen action clears it before stopSelf, which is the only
     * way in this class to destroy the service without onDestroy starting it again.
     */
    public static boolean attached;
    /**
     * Together with DATA, this is the stored projection grant. While RESULT_CODE is 0 and DATA is
     * null, every record and screenshot path opens the permission activity instead of calling
     * getMediaProjection.
     */
    public static int RESULT_CODE = 0;
    public static Intent DATA = null;
    /**
     * Each flag is true while its overlay or service is up: FLOATINGFLAG for the bubble,
     * FLAG_CAMERA for the camera service, DRAWINGFLAG for the drawing windows, SSFLAG for the
     * screenshot bubble, and the two NOTIFIER flags for the result cards. The matching remove or
     * stop methods clear them.
     */
    public static boolean FLOATINGFLAG;
    public static boolean FLAG_CAMERA;
    public static boolean DRAWINGFLAG;
    public static boolean SSFLAG;
    public static boolean SSNOTIFIERFLAG;
    public static boolean SRNOTIFIERFLAG;
    public static int mScreenDensity;
    public static MediaProjectionManager mProjectionManager;
    /**
     * Set to "storage" just before the storage permission activity is opened for a screenshot.
     */
    public static String type = "";
    public static MediaProjection mSSMediaProjection;
    /**
     * Shared by screenshots and recording. Each path creates it from RESULT_CODE and DATA when it
     * is null and reuses it otherwise. destroyMediaProjection stops it and sets it to null only
     * when no recorder exists.
     */
    public static MediaProjection mMediaProjection;
    /**
     * mVirtualDisplay mirrors the screen into the recorder's input surface. mSSVirtualDisplay
     * mirrors it into the screenshot ImageReader and is released as soon as the first frame
     * arrives.
     */
    public static VirtualDisplay mVirtualDisplay;
    public static VirtualDisplay mSSVirtualDisplay;
    /**
     * Each overlay window keeps its layout params so that drags, snaps and delayed re-centering
     * can change x and y and pass them to updateViewLayout.
     */
    private static WindowManager.LayoutParams params;
    private static WindowManager.LayoutParams SSparams;
    private static WindowManager.LayoutParams closeparams;
    private static WindowManager.LayoutParams timerparams;
    private static WindowManager.LayoutParams SSNotifierparams;
    private static WindowManager.LayoutParams SRNotifierparams;
    private static WindowManager.LayoutParams Drawingparams;
    private static WindowManager.LayoutParams DrawingControlparams;
    /**
     * Output file of the current recording. initRecorder sets it. The stop poller clears it once
     * the result card is shown, and it is also emptied when prepare fails.
     */
    private static String path = "";
    public static View mFloatingView;
    public static TextView mMainTimer;
    public static View mTimerView;
    public static LinearLayout mLayout1;
    public static LinearLayout mLayoutR1;
    public static LinearLayout mLayoutR4;
    public static LinearLayout mLayout2;
    public static RelativeLayout mainButton;
    private static RelativeLayout mSSMainNotifierBox;
    private static RelativeLayout mSRMainNotifierBox;
    private static LinearLayout mSSBottomNotifierBox;
    private static LinearLayout mSRBottomNotifierBox;
    /**
     * Keys in the SCREEN_RECORD_SETTINGS preferences. The two _FLAG keys act as one-shot latches:
     * record actions write RECORD_AUDIO_FLAG and VIDEO_COUNTDOWN_FLAG as false, and the countdown
     * writes VIDEO_COUNTDOWN_FLAG as true so that the second pass through initRecorder skips the
     * timer.
     */
    private static String SCREEN_RECORD_SERVICE="SCREEN_RECORD_SETTINGS";
    private static String FLOATING_WINDOW="FLOATING_WINDOW";
    private static String SSHIDEVIEW="SSHIDEVIEW";
    private static String HIDEVIEW="HIDEVIEW";
    private static String SHAKINGIS="SHAKINGIS";
    private static String FLOATING_SS="FLOATING_SS";
    private static String VIDEO_RESOLUTION="VIDEO_RESOLUTION";
    private static String VIDEO_QUALITY="VIDEO_QUALITY";
    private static String VIDEO_FRAMERATE="VIDEO_FRAMERATE";
    private static String RECORD_AUDIO="RECORD_AUDIO";
    private static String RECORD_AUDIO_FLAG="RECORD_AUDIO_FLAG";
    private static String RECORDING_MODE="RECORDING_MODE";
    private static String VIDEO_COUNTDOWN="VIDEO_COUNTDOWN";
    private static String VIDEO_COUNTDOWN_FLAG="VIDEO_COUNTDOWN_FLAG";
    private static ColorSeekBar mColorSeekbar;
    private static LinearLayout mMenuLayout;
    private static LinearLayout mBrushLayout;
    private static LinearLayout mShapeLayout;
    private static SeekBar mSeekbar;
    private static ImageView mPlayButton;
    private static ImageView mPauseButton;
    private static ImageView mStopButton;
    public static ImageView mMainImage;
    private static ImageView mRecordButton;
    private static ImageView mCameraButton;
    private static ImageView mSettingsButton;
    private static ImageView mDrawButton;
    private static ImageView mMainCloseView;
    private static ImageView mCloseButton;
    private static ImageView mSSButton;
    /**
     * Filled from the display metrics in the bubble's screenshot click case. The capture itself is
     * sized from DISPLAY_WIDTH and DISPLAY_HEIGHT.
     */
    public static int mWidth = 0;
    public static int mHeight = 0;
    public static int mDensity = 0;
    /**
     * Holds the last frame read in onImageAvailable, which closes it and sets it back to null
     * after copying it into a bitmap.
     */
    public static Image image;
    /**
     * Text placed on the bubble timer when createFloatingWindow runs while a recorder exists.
     */
    public static String mRecordTime = "00:00";
    public static View mSSNotifierView;
    public static View mSRNotifierView;
    private static ImageView mSSImage;
    private static ImageView mSRImage;
    private static ImageView mSSEditButton;
    private static ImageView mSRPlayButton;
    private static ImageView mSSCloseButton;
    private static ImageView mSRCloseButton;
    private static ImageView mSSDeleteButton;
    private static ImageView mSRDeleteButton;
    private static ImageView mSSShareButton;
    private static ImageView mSRShareButton;
    public static View mSSView;
    public static View mCloseView;
    public static Display mDisplay;
    public static View mDrawingView;
    public static View mDrawingControlView;
    private static FNCY_MainDrawingView mFNCYMainDrawingView;
    private static ImageView mSquare;
    private static ImageView mOval;
    private static ImageView mRect;
    private static ImageView mCircle;
    private static ImageView mArrow;
    private static ImageView mCurve;
    private static ImageView mLine;
    private static ImageView mBrushClose;
    private static ImageView mShapeClose;
    private static ImageView mMainClose;
    private static ImageView mShape;
    private static ImageView mBrush;
    private static ImageView mRedo;
    private static ImageView mUndo;
    private static ImageView mErase;
    private static ImageView mClear;
    private static ImageView mHide;
    /**
     * Countdown state. showTimer loads countdownLeft from VIDEO_COUNTDOWN and posts a runnable on
     * a new mHandler that lowers it by one each second.
     */
    private static Handler mHandler;
    private static int countdownLeft;
    /**
     * Shared preferences handle. Many methods assign it again from getSharedPreferences before
     * reading it, so it is always the same named file.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Registered on the accelerometer in onCreate and unregistered in onDestroy. Its listener
     * either takes a screenshot or stops a running recording.
     */
    private FNCY_ShakeDetector mFNCYShakeDetector;
    private static final int SHAKE_THRESHOLD = 800;
    private static SensorManager mSensorManager;
    private static Sensor mAcceleroMeter;
    /**
     * Channel id and visible channel name for the foreground notification built in
     * startMyOwnForeground.
     */
    String NOTI_ID="ScreenRecorder";
    String channelName="ScreenRecorderService";
    NotificationCompat.Builder notificationBuilder;
    NotificationChannel channel;
    /**
     * Static so that static methods can change button visibility in notificationLayout and repost
     * the notification under id 121 from anywhere in the class.
     */
    static NotificationManager manager;
    static Notification notification;
    static RemoteViews notificationLayout;
    private static final int REQUEST_CODE = 1000;
    private static final int REQUEST_PERMISSIONS = 10;
    /**
     * Drag state recorded on ACTION_DOWN: the window's start x and y and the raw finger position.
     * ACTION_MOVE adds the finger's travel since then to the start position.
     */
    int initialX=0;
    int initialY=0;
    float initialTouchX=0;
    float initialTouchY=0;
    private static float x, y, z;
    private static float last_x, last_y, last_z;
    private static long lastUpdate;
    /**
     * One-shot latch so that dragging a bubble onto the close target vibrates once on entry. It is
     * cleared when the drag leaves the target.
     */
    private boolean VIBRATE=false;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    /**
     * Runs mButtonRunnable to collapse the expanded bubble. showButtons posts it when expanding
     * and removes it when collapsing by hand.
     */
    public static Handler mButtonHandler = new Handler();
    /**
     * Carries only the keep-alive runnable from always_on. onDestroy removes everything queued on
     * it.
     */
    private Handler handler = new Handler();
    private float dX;
    private float dY;

    /**
     * Sets up everything the static helpers rely on, in order. It sets the instance, preferences
     * and window manager, registers the action receiver, reads the display size, goes foreground
     * (which may add bubbles), gets the projection manager, and starts shake detection.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Marks the service as wanted, so onDestroy starts it again unless Exit Screen has cleared
        // this flag.
        attached=true;
        // Must come first: startMyOwnForeground and the overlay builders it calls use this
        // instance as their Context.
        FNCYScreenRecordService = this;
        // Loaded before startMyOwnForeground, which reads FLOATING_WINDOW and FLOATING_SS from it
        // to decide which bubbles to add.
        mSharedPreferences = FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
        mWindowManager = (WindowManager) FNCYScreenRecordService.getSystemService(WINDOW_SERVICE);
        // These nine action strings must match the ones set on the notification PendingIntents in
        // startMyOwnForeground.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("Record Screen");
        intentFilter.addAction("Pause Screen");
        intentFilter.addAction("Play Screen");
        intentFilter.addAction("Stop Screen");
        intentFilter.addAction("Draw Screen");
        intentFilter.addAction("Camera Screen");
        intentFilter.addAction("Screenshot Screen");
        intentFilter.addAction("Settings Screen");
        intentFilter.addAction("Exit Screen");
        // Registered as not exported. The notification PendingIntents are built with this package
        // set on the Intent, so their broadcasts are aimed at this app.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenDensity = metrics.densityDpi;
        // The metrics at creation size every virtual display and the screenshot reader for as long
        // as this service lives. FNCY_Help gets the same values.
        DISPLAY_HEIGHT = metrics.heightPixels;
        DISPLAY_WIDTH = metrics.widthPixels;
        FNCY_Help.height = metrics.heightPixels;
        FNCY_Help.width = metrics.widthPixels;
        // Posts the ongoing notification and may add the bubbles, so mWindowManager and
        // mSharedPreferences must already be set.
        startMyOwnForeground();
        // Every later getMediaProjection call, in the receiver, onClick, onTouch and the shake
        // listener, uses this manager.
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAcceleroMeter = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mFNCYShakeDetector = new FNCY_ShakeDetector();
        // SENSOR_DELAY_GAME gives the detector frequent samples. The registration lasts until
        // onDestroy unregisters the same detector.
        mSensorManager.registerListener(mFNCYShakeDetector, mAcceleroMeter, SensorManager.SENSOR_DELAY_GAME);

        // Acts only when SHAKINGIS is on and the detector reports a count of 1. With no recorder
        // it takes the screenshot path: storage permission, then the projection grant, then a new
        // ImageReader and virtual display whose first frame arrives in onImageAvailable. With a
        // recorder active, a shake stops the recording instead.
        mFNCYShakeDetector.setOnShakeListener(new FNCY_ShakeDetector.OnShakeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onShake(int count) {
                Log.d(TAG, "onShake: Shaked: " + count);
                if (mSharedPreferences.getBoolean(SHAKINGIS, false)) {
                    if (count == 1) {
                        if (mMediaRecorder == null) {
                            if (ActivityCompat.checkSelfPermission(FNCYScreenRecordService, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a service Context rather than from an activity.
                                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_StoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("type", "storage"));
                            } else {

                                if (RESULT_CODE == 0 && DATA == null) {
                                    Log.d(TAG, "onClick: startactivity");
                                    startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "ScreenShot"));
                                } else {
                                    if (mMediaProjection == null) {
                                        Log.d(TAG, "onClick: mprojectionnull");
                                        mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                                        // RGBA_8888 with at most 2 queued images. onImageAvailable
                                        // decodes it assuming plane 0 holds the pixels at
                                        // DISPLAY_WIDTH by DISPLAY_HEIGHT.
                                        mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                        // VIRTUAL_DISPLAY_FLAG_PUBLIC mirrors the screen into the
                                        // reader's surface at the onCreate size and density. No
                                        // display callback or handler is given.
                                        mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                        // A null Handler makes onImageAvailable run on the Looper
                                        // of the thread that sets the listener.
                                        mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);

                                    } else {
                                        Log.d(TAG, "onClick: mprojection is not null");
                                        mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                        mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                        mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);
                                    }
                                }
                            }
                        } else {
                            // While recording, the same shake gesture ends the recording instead
                            // of taking a screenshot.
                            onStopRecordClick();
                        }
                    }
                }
            }
        });
    }
    /**
     * Handles the notification buttons. Each action string maps to one case, and most cases do the
     * same work as the matching bubble button in onClick.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to collapse the notification shade
            // before the chosen action runs.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            switch (intent.getAction()){
                case "Record Screen":
                    // Both bubbles are removed before recording starts. shareScreen adds them back
                    // later unless the HIDEVIEW or SSHIDEVIEW preferences keep them hidden while
                    // recording.
                    if(FLOATINGFLAG) removeFloatingWindow();
                    if(SSFLAG) removeSSWindow();
                    mSharedPreferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor =  mSharedPreferences.edit();
                    // Resetting both latches to false means the audio permission prompt and the
                    // countdown run again on this record press if their conditions hold in
                    // initRecorder.
                    editor.putBoolean(RECORD_AUDIO_FLAG,false);
                    editor.putBoolean(VIDEO_COUNTDOWN_FLAG,false);
                    // commit writes synchronously, so initRecorder, which reads the preferences
                    // again, already sees the reset values.
                    editor.commit();
                    // No stored grant yet: the permission activity is opened with type "jhj" and
                    // nothing is recorded on this press.
                    if (RESULT_CODE == 0 && DATA == null) {
                        TYPE="jhj";
                        startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "jhj"));
                    } else {
                        if (mMediaProjection == null) {
                            mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                            // Registering the callback lets MediaProjectionCallback.onStop release
                            // the recorder if the projection is stopped while recording.
                            mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                            onRecordClick();

                        } else {
                            mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                            onRecordClick();

                        }
                    }
                    break;
                case "Pause Screen":
                    onPauseClick();
                    break;
                case "Stop Screen":
                    onStopRecordClick();
                    break;
                case "Play Screen":
                    onResumeClick();
                    break;
                case "Draw Screen":
                    // Overlays need the draw-over-apps permission from API 23. Below 23 the SDK
                    // check fails too, so this action only shows the toast there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(FNCYScreenRecordService)) {
                        // The first press builds both drawing windows. Later presses only toggle
                        // the inner canvas view and swap the hide button icon.
                        if(!DRAWINGFLAG){
                            createDrawingWindow();
                        }else {
                            if(mFNCYMainDrawingView.getVisibility()==View.VISIBLE){
                                mFNCYMainDrawingView.setVisibility(View.GONE);
                                mHide.setImageResource(R.drawable.folating_show_press);
                            }
                            else {
                                mFNCYMainDrawingView.setVisibility(View.VISIBLE);
                                mHide.setImageResource(R.drawable.folating_show_unpress);
                            }
                        }
                    }else {
                        Toast.makeText(FNCYScreenRecordService, "Please Give Overlay Permission first ", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "Camera Screen":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(FNCYScreenRecordService)) {

                        // FLAG_CAMERA records whether the camera service was started, so the same
                        // button toggles it on and off.
                        if (FLAG_CAMERA) {
                            onStopCamera();
                        } else {
                            onStartCamera();
                        }

                    } else {
                        Toast.makeText(FNCYScreenRecordService, "Please Give Overlay Permission first", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "Screenshot Screen":
                    // Same screenshot path as the shake listener and the screenshot bubble tap:
                    // storage permission, projection grant, then a new reader and virtual display.
                    if (ActivityCompat.checkSelfPermission(FNCYScreenRecordService, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        type="storage";
                        FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_StoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("type", "storage"));
                    } else {

                        if (RESULT_CODE == 0 && DATA == null) {
                            Log.d(TAG, "onClick: startactivity");
                            TYPE="ScreenShot";
                            startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "ScreenShot"));
                        } else {
                            if (mMediaProjection == null) {
                                Log.d(TAG, "onClick: mprojectionnull");
                                mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                                mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);

                            } else {
                                Log.d(TAG, "onClick: mprojection is not null");
                                mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);
                            }
                        }
                    }
                    break;
                case "Settings Screen":
                    // SETTINGSISCREATED and SETTINGSISRESUME are static flags of the settings
                    // activity. An instance that exists but is not resumed is brought forward with
                    // REORDER_TO_FRONT. A resumed one is left alone, and a new one is started when
                    // none exists.
                    if (FNCY_SettingsActivity.SETTINGSISCREATED) {
                        if (!FNCY_SettingsActivity.SETTINGSISRESUME) {
                            startActivity(new Intent(FNCYScreenRecordService, FNCY_SettingsActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                    } else {
                        startActivity(new Intent(FNCYScreenRecordService, FNCY_SettingsActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "Exit Screen":
                    // Clearing attached before stopSelf is what keeps onDestroy from starting the
                    // service again.
                    attached=false;
                    stopSelf();

                    break;
            }
        }
    };

    /**
     * Removes the overlays that are attached, stops the camera service, unregisters the receiver
     * and the shake listener, finalizes any running recording, and releases the projection. If
     * attached is still true, it starts the service again.
     */
    @Override
    public void onDestroy() {
        // Every step sits in one try. An exception skips the steps after it and is only logged,
        // while the handler cleanup after the catch still runs.
        try {
            if (mFloatingView != null && mWindowManager != null) {
                // isAttachedToWindow guards removeViewImmediate, which throws for a view the
                // window manager does not hold.
                if(mFloatingView.isAttachedToWindow())
                    removeFloatingWindow();
            }
            if (mSSView != null && mWindowManager != null) {
                if(mSSView.isAttachedToWindow())
                    removeSSWindow();
            }
            onStopCamera();
            unregisterReceiver(broadcastReceiver);
            mSensorManager.unregisterListener(mFNCYShakeDetector);
            // A running recording is stopped here so that its file is finalized before
            // stopScreenSharing releases the display and projection.
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            stopScreenSharing();
            // True on any destroy other than Exit Screen, so the service starts itself again. From
            // API 26 it must use startForegroundService, and the new instance's onCreate calls
            // startForeground.
            if(attached) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getBaseContext(), FNCY_ScreenRecordService.class));
                } else {
                    startService(new Intent(getBaseContext(), FNCY_ScreenRecordService.class));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onDestroy: " + e.getMessage());
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        attached=false;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Every start command
     * also resets the keep-alive runnable.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        always_on();

        return START_STICKY;
    }

    /**
     * The posted runnable does no work besides reposting itself. Clearing the handler first keeps
     * repeated start commands from stacking copies, and onDestroy removes it with
     * removeCallbacksAndMessages.
     */
    void always_on() {

        Log.d("Sss", "alwayss_on: Service is on");
        // keeps one self-rescheduling task alive every 12 seconds
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 12000);
            }
        }, 12000);
    }
    /**
     * Start-only service: binding is not supported and returns null.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * When the app's task is swiped away, the service is started again with a plain startService.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent){
        startService(new Intent(getApplicationContext(), FNCY_ScreenRecordService.class));
    }
    /**
     * Creates the notification channel on API 26 and up, then builds a RemoteViews notification
     * whose nine buttons fire the broadcasts handled by broadcastReceiver. It calls
     * startForeground with id 121 and finally adds the bubbles the preferences ask for.
     */
    private void startMyOwnForeground(){
    manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from API 26. This one is high importance, and its lockscreen
        // visibility is private.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
       channel = new NotificationChannel(NOTI_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
         channel.setLightColor(Color.BLUE);
         channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
         channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
       manager.createNotificationChannel(channel);
     }
        // One Intent is reused, and setAction changes it in place before each getBroadcast. All
        // nine PendingIntents share request code 1 but stay distinct because Intent equality
        // compares the action.
        Intent mIntent=new Intent();
        // setPackage makes each broadcast explicit to this app, matching the not-exported receiver
        // registered in onCreate.
        mIntent.setPackage(getPackageName());
        PendingIntent mRecordIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Record Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mPlayIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Play Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mPauseIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Pause Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mStopIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Stop Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mDrawIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Draw Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mCameraIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Camera Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mSSIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Screenshot Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mSettingsIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Settings Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent mExitIntent=PendingIntent.getBroadcast(getApplicationContext(),1,mIntent.setAction("Exit Screen"),PendingIntent.FLAG_UPDATE_CURRENT);
        // The same button ids are shown and hidden later by shareScreen, onPauseClick,
        // onResumeClick and onStopRecordClick, each of which reposts id 121 after the change.
        notificationLayout=new RemoteViews(getPackageName(), R.layout.fncy_notification_layout);
        notificationLayout.setOnClickPendingIntent(R.id.record_btn,mRecordIntent);
        notificationLayout.setOnClickPendingIntent(R.id.play_btn,mPlayIntent);
        notificationLayout.setOnClickPendingIntent(R.id.pause_btn,mPauseIntent);
        notificationLayout.setOnClickPendingIntent(R.id.stop_btn,mStopIntent);
        notificationLayout.setOnClickPendingIntent(R.id.draw_btn,mDrawIntent);
        notificationLayout.setOnClickPendingIntent(R.id.camera_btn,mCameraIntent);
        notificationLayout.setOnClickPendingIntent(R.id.screenshot_btn,mSSIntent);
        notificationLayout.setOnClickPendingIntent(R.id.setting_btn,mSettingsIntent);
        notificationLayout.setOnClickPendingIntent(R.id.exit_btn,mExitIntent);
        notificationBuilder = new NotificationCompat.Builder(this,NOTI_ID);
    // setOngoing keeps the notification from being swiped away while the service runs, and
    // setAutoCancel(false) keeps a tap from dismissing it.
    notification = notificationBuilder
       .setOngoing(true)
       .setSmallIcon(R.mipmap.ic_launcher)
       .setPriority(NotificationCompat.PRIORITY_HIGH)
       .setAutoCancel(false)
                .setCustomContentView(notificationLayout)
       .build();

     // starting the service in the foreground with the identifier 121
        startForeground(121, notification);
        // Runs after startForeground. Both builders need mWindowManager and the
        // FNCYScreenRecordService instance, which onCreate set earlier.
        if(mSharedPreferences.getBoolean(FLOATING_WINDOW,false)) createFloatingWindow();
        if(mSharedPreferences.getBoolean(FLOATING_SS,false)) createSSWindow();
    }
    /**
     * Drag handler for both bubbles. ACTION_DOWN records the start and, when idle, shows the close
     * target. ACTION_MOVE follows the finger and vibrates once over the target. ACTION_UP removes
     * a bubble dropped on the target or snaps it to the nearer side edge, and treats a travel
     * under 10 px as a tap.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.mainButton:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "onTouch: down");
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;
                        // The close target is created only when no recorder exists, and the later
                        // MOVE and UP branches check the same condition before using mCloseView
                        // and closeparams.
                        if (mMediaRecorder == null) {
                            createClosingWindow();
                        }
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning true on DOWN keeps the following MOVE and UP events coming to
                        // this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "onTouch: up");
                        if (mMediaRecorder == null) {
                            // Hit test of the bubble's top-left corner against the target box
                            // grown by 50 px on every side. For example, with the target at x 300
                            // and 134 px wide, a release with x from 250 to 484 counts, and y is
                            // tested the same way.
                            if (params.x >= closeparams.x - 50 && params.x <= closeparams.x + mCloseView.getWidth() + 50 && params.y >= closeparams.y - 50 && params.y <= closeparams.y + mCloseView.getHeight() + 50) {
                                removeFloatingWindow();
                                // While idle, the target window is removed on every release,
                                // whether or not the bubble was dropped on it.
                                mWindowManager.removeViewImmediate(mCloseView);
                                return true;
                            } else {
                                mWindowManager.removeViewImmediate(mCloseView);
                            }
                        }
                        // Negative positions are clamped to 0 before the edge snap decides the
                        // side.
                        if (params.x < 0) {
                            params.x = 0;
                        }
                        if (params.y < 0) {
                            params.y = 0;
                        }
                        // Snaps to an edge by the bubble's left x. On a 1080 px wide screen, x up
                        // to 540 snaps to 0; x 541 snaps to 1080 minus the bubble width, so a 200
                        // px bubble lands at 880.
                        if (params.x <= getResources().getDisplayMetrics().widthPixels / 2) {
                            params.x = 0;
                            //********************************** here set the view constraints***********************************
                            ConstraintLayout.LayoutParams layoutR1Params=(ConstraintLayout.LayoutParams) mLayoutR1.getLayoutParams();
                            // The main button is pinned to the side it snapped to, and the
                            // expanded buttons open toward the middle of the screen.
                            layoutR1Params.leftToLeft=ConstraintLayout.LayoutParams.PARENT_ID;
                            layoutR1Params.rightToRight=ConstraintLayout.LayoutParams.UNSET;
                            mLayoutR1.setLayoutParams(layoutR1Params);

                            ConstraintLayout.LayoutParams layout2Params=(ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
                            layout2Params.leftToRight = R.id.layout3;
                            layout2Params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                            layout2Params.leftMargin = 50;
                            layout2Params.rightMargin = -1;
                            mLayout2.setLayoutParams(layout2Params);

                            ConstraintLayout.LayoutParams drawButtonParams=(ConstraintLayout.LayoutParams) mDrawButton.getLayoutParams();
                            drawButtonParams.leftToRight = R.id.layout3;
                            drawButtonParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                            drawButtonParams.leftMargin = 50;
                            drawButtonParams.rightMargin = -1;
                            mDrawButton.setLayoutParams(drawButtonParams);

                            updateView(params.x, params.y, true);
                        } else {
                            params.x = getResources().getDisplayMetrics().widthPixels - mFloatingView.getWidth();
                            //********************************** here set the view constraints***********************************
                            ConstraintLayout.LayoutParams layoutR1Params=(ConstraintLayout.LayoutParams) mLayoutR1.getLayoutParams();
                            layoutR1Params.leftToLeft=ConstraintLayout.LayoutParams.UNSET;
                            layoutR1Params.rightToRight=ConstraintLayout.LayoutParams.PARENT_ID;
                            mLayoutR1.setLayoutParams(layoutR1Params);
                            ConstraintLayout.LayoutParams layout2Params=(ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
                            layout2Params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                            layout2Params.rightToLeft = R.id.layout3;
                            layout2Params.leftMargin = -1;
                            layout2Params.rightMargin = 50;
                            mLayout2.setLayoutParams(layout2Params);

                            ConstraintLayout.LayoutParams drawButtonParams=(ConstraintLayout.LayoutParams) mDrawButton.getLayoutParams();
                            drawButtonParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                            drawButtonParams.rightToLeft = R.id.layout3;
                            drawButtonParams.leftMargin = -1;
                            drawButtonParams.rightMargin = 50;
                            mDrawButton.setLayoutParams(drawButtonParams);

                            updateView(params.x, params.y, true);
                        }

                        // Tap detection uses the raw finger travel since DOWN, not the snapped
                        // position. A finger that moved 6 px right and 4 px down still counts as a
                        // tap.
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);


                        //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                        //So that is click event.
                        if (Xdiff < 10 && Xdiff > -10 && Ydiff < 10 && Ydiff > -10) {
                            showButtons();
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "onTouch: move");
                        //Calculate the X and Y coordinates of the view.
                        int x = (int) (event.getRawX() - initialTouchX);
                        int y = (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinate
                        int mainboxtotalx = x + initialX;
                        int mainboxtotaly = y + initialY;
                        // Vibrates once when the bubble's projected position enters the close box,
                        // using the same 50 px margin as the drop test on release.
                        if (mMediaRecorder == null) {
                            if (mainboxtotalx >= (closeparams.x - 50) && mainboxtotalx <= (closeparams.x + mCloseView.getWidth() + 50) && mainboxtotaly >= (closeparams.y - 50) && mainboxtotaly <= (closeparams.y + mCloseView.getHeight() + 50)) {
                                Log.d(TAG, "onTouch: if");
                                if(!VIBRATE){
                                    Vibrator vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(100);
                                    VIBRATE=true;
                                    Log.d(TAG, "onTouch: vibrate");
                                }
                            } else {
                                VIBRATE=false;
                                Log.d(TAG, "onTouch: novibrate");
                            }
                        }

                        // Moves the bubble to the start position plus the finger travel. The
                        // return value of false is the only difference from DOWN and UP.
                        updateView(mainboxtotalx, mainboxtotaly, true);
                        return false;
                }

            break;
            // Same drag logic for the screenshot bubble. Here a tap takes a screenshot instead of
            // expanding buttons, and no layout constraints are changed on the snap.
            case R.id.screenshot_floating_btn:

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "onTouch: down");
                        //remember the initial position.
                        initialX = SSparams.x;
                        initialY = SSparams.y;
                        if (mMediaRecorder == null) {
                            createClosingWindow();
                        }
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "onTouch: up");
                        // Unlike the main bubble's release, the vibrate latch is reset on every
                        // release here.
                        VIBRATE=false;
                        if (mMediaRecorder == null) {
                            if (SSparams.x >= closeparams.x - 50 && SSparams.x <= closeparams.x + mCloseView.getWidth() + 50 && SSparams.y >= closeparams.y - 50 && SSparams.y <= closeparams.y + mCloseView.getHeight() + 50) {
                                removeSSWindow();
                                mWindowManager.removeViewImmediate(mCloseView);
                                return true;
                            } else {
                                mWindowManager.removeViewImmediate(mCloseView);
                            }
                        }

                        if (SSparams.x < 0) {
                            SSparams.x = 0;
                        }
                        if (SSparams.y < 0) {
                            SSparams.y = 0;
                        }
                        if (SSparams.x <= getResources().getDisplayMetrics().widthPixels / 2) {
                            SSparams.x = 0;
                            updateView(SSparams.x, SSparams.y, false);
                        } else {
                            SSparams.x = getResources().getDisplayMetrics().widthPixels - mSSView.getWidth();
                            updateView(SSparams.x, SSparams.y, false);
                        }
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);


                        //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                        //So that is click event.
                        if (Xdiff < 10 && Xdiff > -10 && Ydiff < 10 && Ydiff > -10) {
                            // Tap: storage permission first, then the projection grant, then a new
                            // 2-image reader and virtual display. The picture itself is saved in
                            // onImageAvailable.
                            if (ActivityCompat.checkSelfPermission(FNCYScreenRecordService, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                type="storage";
                                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_StoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("type", "storage"));
                            } else {

                                if (RESULT_CODE == 0 && DATA == null) {
                                    Log.d(TAG, "onClick: startactivity");
                                    TYPE="ScreenShot";
                                    startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "ScreenShot"));
                                } else {
                                    if (mMediaProjection == null) {
                                        Log.d(TAG, "onClick: mprojectionnull");
                                        mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                                        mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                        mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                        mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);

                                    } else {
                                        Log.d(TAG, "onClick: mprojection is not null");
                                        mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 2);
                                        mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                                        mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);
                                    }
                                }
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "onTouch: move");
                        //Calculate the X and Y coordinates of the view.
                        int xd = (int) (event.getRawX() - initialTouchX);
                        int yd = (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinate
                        int mainboxtotalx = xd + initialX;
                        int mainboxtotaly = yd + initialY;
                        if (mMediaRecorder == null) {
                            if (mainboxtotalx >= (closeparams.x - 50) && mainboxtotalx <= (closeparams.x + mCloseView.getWidth() + 50) && mainboxtotaly >= (closeparams.y - 50) && mainboxtotaly <= (closeparams.y + mCloseView.getHeight() + 50)) {
                                Log.d(TAG, "onTouch: if");
                                if(!VIBRATE){
                                    Vibrator vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(100);
                                    VIBRATE=true;
                                    Log.d(TAG, "onTouch: vibrate");
                                }
                            } else {
                                VIBRATE=false;
                                Log.d(TAG, "onTouch: novibrate");
                            }
                        }
                        updateView(mainboxtotalx, mainboxtotaly,false);
                        return false;
                }

                break;
        }

        return false;
    }


    //function for update view
    private void updateView(int mainboxtotalx, int mainboxtotaly,boolean isMainButton) {
        // Moves one bubble to the requested position but keeps it within the right and bottom
        // limits. Past the right limit only y changes, past the bottom limit only x changes, and
        // past both nothing changes. With a 1080 x 2220 screen and a 200 x 200 bubble, a request
        // of (900, 500) keeps the old x and sets y to 500. Negative values pass through, and only
        // ACTION_UP clamps them.
        if(isMainButton) {
            //Set The new Main Box Position
            if (mainboxtotalx >= (getResources().getDisplayMetrics().widthPixels - mFloatingView.getWidth())) {
                if (mainboxtotaly >= (getResources().getDisplayMetrics().heightPixels - mFloatingView.getHeight()))
                    return;
                params.y = mainboxtotaly;
                mWindowManager.updateViewLayout(mFloatingView, params);
            } else if (mainboxtotaly >= (getResources().getDisplayMetrics().heightPixels - mFloatingView.getHeight())) {
                params.x = mainboxtotalx;
                mWindowManager.updateViewLayout(mFloatingView, params);
            } else {
                params.x = mainboxtotalx;
                params.y = mainboxtotaly;
                mWindowManager.updateViewLayout(mFloatingView, params);
            }
        }else {
            //Set The new Main Box Position
            if (mainboxtotalx >= (getResources().getDisplayMetrics().widthPixels - mSSView.getWidth())) {
                if (mainboxtotaly >= (getResources().getDisplayMetrics().heightPixels - mSSView.getHeight()))
                    return;
                SSparams.y = mainboxtotaly;
                mWindowManager.updateViewLayout(mSSView, SSparams);
            } else if (mainboxtotaly >= (getResources().getDisplayMetrics().heightPixels - mSSView.getHeight())) {
                SSparams.x = mainboxtotalx;
                mWindowManager.updateViewLayout(mSSView, SSparams);
            } else {
                SSparams.x = mainboxtotalx;
                SSparams.y = mainboxtotaly;
                mWindowManager.updateViewLayout(mSSView, SSparams);
            }
        }
    }

    /**
     * Toggles the bubble between collapsed, where the main button shows the timer or the record
     * icon depending on whether a recorder exists, and expanded, with the button rows and close
     * button. Expanding schedules mButtonRunnable to collapse again after 3,000 ms, and collapsing
     * by hand cancels it.
     */
    private void showButtons() {
        // Does nothing once the bubble window has been removed, so a late tap cannot touch
        // detached views.
        if(mFloatingView.isAttachedToWindow()) {
            if (VISIBLE) {
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.GONE);
                mDrawButton.setVisibility(View.GONE);
                mCameraButton.setVisibility(View.GONE);
                mainButton.setVisibility(View.VISIBLE);
                if(mMediaRecorder!=null){
                    mMainImage.setImageResource(R.drawable.blank_selector);
                    mMainTimer.setVisibility(View.VISIBLE);
                    mMainTimer.setText(msToTime(mTimer));
                }else {
                    mMainTimer.setVisibility(View.GONE);
                    mMainImage.setImageResource(R.drawable.floating_video_selector);
                }
                mCloseButton.setVisibility(View.GONE);
                VISIBLE = false;
                mButtonHandler.removeCallbacks(mButtonRunnable);
            } else {
                mLayout1.setVisibility(View.VISIBLE);
                mLayout2.setVisibility(View.VISIBLE);
                mDrawButton.setVisibility(View.VISIBLE);
                mCameraButton.setVisibility(View.VISIBLE);
                mainButton.setVisibility(View.GONE);
                mCloseButton.setVisibility(View.VISIBLE);
                VISIBLE = true;
                mButtonHandler.postDelayed(mButtonRunnable, 3000);
            }
        }
    }

    /**
     * Builds the bubble fresh on every call, replacing any existing one, and places it at the left
     * edge. It connects every button to this service's onClick and the main button to onTouch,
     * then sets FLOATINGFLAG. It returns without doing anything when the service instance is not
     * yet set.
     */
    public static void createFloatingWindow() {

        if (FNCYScreenRecordService == null) return;
        if (FLOATINGFLAG) {
            removeFloatingWindow();
        }

        // The new view starts collapsed, so VISIBLE is reset to match. Otherwise the first tap
        // would try to collapse it.
        VISIBLE = false;
        mFloatingView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_floating_layout, null);
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26, and older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input reach the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // The view's height is unknown until layout, so it is first placed at half the display
        // height. The posted runnable then centers it vertically: a 2220 px display and a 200 px
        // view give y 1010.
        params.y = DISPLAY_HEIGHT / 2;
        mWindowManager.addView(mFloatingView, params);
        mFloatingView.post(() -> {
            params.x = 0;
            params.y = DISPLAY_HEIGHT / 2 - (mFloatingView.getHeight() / 2);
            mWindowManager.updateViewLayout(mFloatingView, params);
        });

        // The starting constraints match the left-edge snap in onTouch, because the bubble always
        // starts at x 0.
        mLayoutR1 = mFloatingView.findViewById(R.id.layout3);
        ConstraintLayout.LayoutParams layoutR1Params=(ConstraintLayout.LayoutParams) mLayoutR1.getLayoutParams();
        layoutR1Params.leftToLeft=ConstraintLayout.LayoutParams.PARENT_ID;
        layoutR1Params.rightToRight=ConstraintLayout.LayoutParams.UNSET;
        mLayoutR1.setLayoutParams(layoutR1Params);
        mLayout1 = mFloatingView.findViewById(R.id.layout1);
        mLayout2 = mFloatingView.findViewById(R.id.layout2);
        ConstraintLayout.LayoutParams layout2Params=(ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
        layout2Params.leftToRight=R.id.layout3;
        layout2Params.rightToLeft=ConstraintLayout.LayoutParams.UNSET;
        layout2Params.leftMargin = 50;
        layout2Params.rightMargin = -1;
        mLayout2.setLayoutParams(layout2Params);
        mDrawButton=mFloatingView.findViewById(R.id.draw_floating_btn);
        ConstraintLayout.LayoutParams drawButtonParams=(ConstraintLayout.LayoutParams) mDrawButton.getLayoutParams();
        drawButtonParams.leftToRight=R.id.layout3;
        drawButtonParams.rightToLeft=ConstraintLayout.LayoutParams.UNSET;
        drawButtonParams.leftMargin = 50;
        drawButtonParams.rightMargin = -1;
        mDrawButton.setLayoutParams(drawButtonParams);

        mainButton = mFloatingView.findViewById(R.id.mainButton);
        FNCY_Help.setSize(mainButton, 134, 134, false);
        mMainImage = mFloatingView.findViewById(R.id.main_view);
        mMainTimer = mFloatingView.findViewById(R.id.main_timer);

        // When the bubble is rebuilt during a recording, it shows the timer text instead of the
        // record icon.
        if(mMediaRecorder!=null){
            mMainImage.setImageResource(R.drawable.blank_selector);
            mMainTimer.setVisibility(View.VISIBLE);
            mMainTimer.setText(mRecordTime);
        }else {
            mMainTimer.setVisibility(View.GONE);
            mMainImage.setImageResource(R.drawable.floating_video_selector);
        }
        mRecordButton = mFloatingView.findViewById(R.id.record_floating_btn);
        FNCY_Help.setSize(mRecordButton, 95, 94, false);
        mRecordButton.setOnClickListener(FNCYScreenRecordService);
        mCameraButton = mFloatingView.findViewById(R.id.camera_floating_btn);
        FNCY_Help.setSize(mCameraButton, 95, 94, false);
        mCameraButton.setOnClickListener(FNCYScreenRecordService);
        mSettingsButton = mFloatingView.findViewById(R.id.setting_floating_btn);
        FNCY_Help.setSize(mSettingsButton, 95, 94, false);
        mSettingsButton.setOnClickListener(FNCYScreenRecordService);
        FNCY_Help.setSize(mDrawButton, 95, 94, false);
        mDrawButton.setOnClickListener(FNCYScreenRecordService);
        mCloseButton = mFloatingView.findViewById(R.id.close_floating_btn);
        FNCY_Help.setSize(mCloseButton, 134, 134, false);
        mCloseButton.setOnClickListener(FNCYScreenRecordService);
        mPlayButton = mFloatingView.findViewById(R.id.play_floating_btn);
        FNCY_Help.setSize(mPlayButton, 95, 94, false);
        mPlayButton.setOnClickListener(FNCYScreenRecordService);
        mPauseButton = mFloatingView.findViewById(R.id.pause_floating_btn);
        FNCY_Help.setSize(mPauseButton, 95, 94, false);
        mPauseButton.setOnClickListener(FNCYScreenRecordService);
        mStopButton = mFloatingView.findViewById(R.id.stop_floating_btn);
        FNCY_Help.setSize(mStopButton, 95, 94, false);
        mStopButton.setOnClickListener(FNCYScreenRecordService);
        // Only the main button takes the drag listener. Taps on it are detected in onTouch, while
        // the other buttons use plain clicks.
        mainButton.setOnTouchListener(FNCYScreenRecordService);
        FLOATINGFLAG = true;

    }

    /**
     * Click handler for the expanded bubble buttons. Each case mirrors a notification action in
     * broadcastReceiver, except the draw case, which skips the overlay permission check.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_floating_btn:
                onStopRecordClick();
                break;
            case R.id.pause_floating_btn:
                onPauseClick();
                break;
            case R.id.camera_floating_btn:
                if (FLAG_CAMERA) {
                    onStopCamera();
                } else {
                    onStartCamera();
                }

                break;
            case R.id.close_floating_btn:
                showButtons();
                break;
            case R.id.play_floating_btn:
                onResumeClick();
                break;
            case R.id.record_floating_btn:

                // Same record sequence as the Record Screen action: remove both bubbles, reset
                // both latches with commit, then either ask for the grant or start through
                // onRecordClick.
                if(FLOATINGFLAG) removeFloatingWindow();
                if(SSFLAG) removeSSWindow();
                mSharedPreferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor =  mSharedPreferences.edit();
                editor.putBoolean(VIDEO_COUNTDOWN_FLAG,false);
                editor.putBoolean(RECORD_AUDIO_FLAG,false);
                editor.commit();
                if (RESULT_CODE == 0 && DATA == null) {
                    TYPE="jhj";
                    startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "jhj"));
                } else {
                    if (mMediaProjection == null) {
                        mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                        onRecordClick();

                    } else {
                        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                        onRecordClick();

                    }
                }
                break;

            case R.id.screenshot_floating_btn:
                // Stores the current metrics in mWidth, mHeight and mDensity. The reader and
                // display below are still sized from DISPLAY_WIDTH and DISPLAY_HEIGHT.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mDensity = metrics.densityDpi;
                mWidth = metrics.widthPixels;
                mHeight = metrics.heightPixels;
                Log.d("mwidthmHeight", "onClick: " + mWidth + "," + mHeight);
                if (ActivityCompat.checkSelfPermission(FNCYScreenRecordService, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    type="storage";
                    FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_StoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("type", "storage"));
                } else {

                    if (RESULT_CODE == 0 && DATA == null) {
                        Log.d(TAG, "onClick: startactivity");
                        TYPE="ScreenShot";
                        startActivity(new Intent(FNCYScreenRecordService, FNCY_PermissionAskActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK).putExtra("type", "ScreenShot"));
                    } else {
                        if (mMediaProjection == null) {
                            Log.d(TAG, "onClick: mprojectionnull");
                            mMediaProjection = mProjectionManager.getMediaProjection(RESULT_CODE, DATA);
                            // This case builds a reader holding 1 image, while the other
                            // screenshot paths allow 2. Either way only the first frame is used.
                            mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 1);
                            mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                            mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);

                        } else {
                            Log.d(TAG, "onClick: mprojection is not null");
                            mImageReader = ImageReader.newInstance(DISPLAY_WIDTH, DISPLAY_HEIGHT, PixelFormat.RGBA_8888, 1);
                            mSSVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-shot", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
                            mImageReader.setOnImageAvailableListener(FNCYScreenRecordService, null);
                        }
                    }

                }
                break;
            case R.id.setting_floating_btn:

                if (FNCY_SettingsActivity.SETTINGSISCREATED) {
                    if (!FNCY_SettingsActivity.SETTINGSISRESUME) {
                        startActivity(new Intent(FNCYScreenRecordService, FNCY_SettingsActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                } else {
                    startActivity(new Intent(FNCYScreenRecordService, FNCY_SettingsActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case R.id.draw_floating_btn:
                // The first press builds the drawing windows, and later presses toggle only the
                // canvas view and the hide icon.
                if(!DRAWINGFLAG){
                    createDrawingWindow();
                }else {
                    if(mFNCYMainDrawingView.getVisibility()==View.VISIBLE){
                        mFNCYMainDrawingView.setVisibility(View.GONE);
                        mHide.setImageResource(R.drawable.folating_show_press);
                    }
                    else {
                        mFNCYMainDrawingView.setVisibility(View.VISIBLE);
                        mHide.setImageResource(R.drawable.folating_show_unpress);
                    }
                }
                break;
        }
    }

    /**
     * Starts the camera service only on API 23 and up, with both overlay and camera permission.
     * Without camera permission it opens the permission activity with type "camera". Without
     * overlay permission, or below API 23, it does nothing. The settings screen's switch icon is
     * updated when that screen holds one.
     */
    public static void onStartCamera() {
        if (FLAG_CAMERA) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(FNCYScreenRecordService)) {
                if (ActivityCompat.checkSelfPermission(FNCYScreenRecordService, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    FNCYScreenRecordService.startService(new Intent(FNCYScreenRecordService, FNCY_CameraRecordService.class));
                    FLAG_CAMERA = true;
                    if (FNCY_SettingsActivity.mCameraSwitch != null) {
                        FNCY_SettingsActivity.mCameraSwitch.setImageResource(R.drawable.settings_on);
                    }
                } else {
                    FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_StoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("type", "camera"));
                }
            }
        }
    }

    /**
     * Stops the camera service and clears FLAG_CAMERA. It returns at once when the flag is already
     * false, which lets onDestroy call it whether or not the camera runs.
     */
    public static void onStopCamera() {
        if (!FLAG_CAMERA) return;
        FNCYScreenRecordService.stopService(new Intent(FNCYScreenRecordService, FNCY_CameraRecordService.class));
        FLAG_CAMERA = false;
        if (FNCY_SettingsActivity.mCameraSwitch != null) {
            FNCY_SettingsActivity.mCameraSwitch.setImageResource(R.drawable.settings_off);
        }
    }

    /**
     * Formats elapsed milliseconds as MM:SS, with minutes wrapping at 60 and hours left out. For
     * example, 754,000 ms is 754 s, so 12 minutes and 34 seconds, "12:34"; 3,725,000 ms gives
     * "02:05". Integer division runs before Math.floor, so the floor changes nothing.
     */
    public static String msToTime(long mTime) {


        int seconds = (int) Math.floor((mTime / 1000) % 60);
        int minutes = (int) Math.floor((mTime / (60 * 1000)) % 60);
        int hours = (int) Math.floor((mTime / (60 * 60 * 1000)) % 24);
        return (((minutes < 10) ? "0" + minutes : minutes) + ":" + ((seconds < 10) ? "0" + seconds : seconds)
        );
    }
/*
* *****************************************************************************************************
 * Timer floating window
*********************************************************************************************************
*
* */
    public static TextView mTimerText;

    /**
     * Shows a centered, non-focusable countdown overlay and starts showTimer. When the count
     * reaches 0, showTimer removes this window and calls onRecordClick again.
     */
    private static void createTimerWindow() {
        mTimerView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_timer_floating_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            timerparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            timerparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        timerparams.gravity = Gravity.CENTER;
        mWindowManager.addView(mTimerView, timerparams);
       // mTimerText must be found before showTimer runs, because the first countdown tick writes
       // to it.
       mTimerText=mTimerView.findViewById(R.id.timer_textview);
        showTimer();
    }

    /*
     * *****************************************************************************************************
     * Screenshot floating window
     *********************************************************************************************************
     *
     * */

    public static void createSSWindow() {
        // Replaces any existing screenshot bubble. It is first placed at x DISPLAY_WIDTH, past the
        // right edge, and after layout moved to DISPLAY_WIDTH minus its width and centered
        // vertically. A 1080 px display and a 150 px view give x 930.
        if (FNCYScreenRecordService == null) return;
        if (SSFLAG) {
            removeSSWindow();
        }
        mSSView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_ss_floating_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SSparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            SSparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        SSparams.gravity = Gravity.TOP | Gravity.LEFT;
        SSparams.x = DISPLAY_WIDTH;
        SSparams.y = DISPLAY_HEIGHT / 2;
        mWindowManager.addView(mSSView, SSparams);
        mSSView.post(() -> {
            SSparams.x = DISPLAY_WIDTH - mSSView.getWidth();
            SSparams.y = DISPLAY_HEIGHT / 2 - (mSSView.getHeight() / 2);
            Log.d(TAG, "createSSWindow: heaightWidth: " + mSSView.getHeight() + ", " + mSSView.getWidth());
            mWindowManager.updateViewLayout(mSSView, SSparams);
        });

        mSSButton = mSSView.findViewById(R.id.screenshot_floating_btn);
        FNCY_Help.setSize(mSSButton, 134, 134, false);
        // Touch listener only: onTouch detects taps by the small-movement test and takes the
        // screenshot there.
        mSSButton.setOnTouchListener(FNCYScreenRecordService);
        SSFLAG = true;

    }


/**
 * Adds the drag-to-remove target each time a drag starts while idle, and onTouch removes it on
 * release. After layout it is centered horizontally, a quarter of the display height below center.
 * A 1080 x 2220 display and a 134 x 134 view give x 540 - 67 = 473 and y 1110 - 67 + 555 = 1598.
 */
public static void createClosingWindow() {
        mCloseView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_close_floating_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            closeparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        closeparams.gravity = Gravity.TOP | Gravity.LEFT;
        closeparams.x = DISPLAY_WIDTH;
        closeparams.y = DISPLAY_HEIGHT / 2;
        mWindowManager.addView(mCloseView, closeparams);
   mMainCloseView=mCloseView.findViewById(R.id.main_close_view);
       FNCY_Help.setSize(mMainCloseView,134,134,false);
        mCloseView.post(() -> {
            closeparams.x = DISPLAY_WIDTH/2 - (mCloseView.getWidth() / 2);
            closeparams.y = (DISPLAY_HEIGHT /2)- (mCloseView.getHeight()/2)+(DISPLAY_HEIGHT/4);
            // The posted update runs after layout. A quick release may already have removed the
            // target, and updateViewLayout on a detached view throws, hence the check.
            if(mCloseView.isAttachedToWindow())
            mWindowManager.updateViewLayout(mCloseView, closeparams);
        });
}
/**
 * removeViewImmediate throws for a view the window manager does not hold. Callers in this class
 * check SSFLAG, FLOATINGFLAG or isAttachedToWindow first, or remove a view they know is shown.
 */
public static void removeSSWindow(){
        mWindowManager.removeViewImmediate(mSSView);
        SSFLAG=false;
}
    public static void removeFloatingWindow() {
        mWindowManager.removeViewImmediate(mFloatingView);
        FLOATINGFLAG = false;
    }

    /**
     * Public entry for starting a recording. All permission, countdown and recorder checks happen
     * in initRecorder.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void onRecordClick() {
        initRecorder();
    }

    /**
     * MediaRecorder pause and resume exist only from API 24, so older versions just log. On
     * success the timer ticks restart and the notification and shown bubble swap play for pause.
     * When resume throws, for example because mMediaRecorder is null, the error is logged and
     * nothing else changes.
     */
    private void onResumeClick() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mMediaRecorder.resume();
                // Posting the tick again continues adding 1000 ms per second to mTimer from where
                // the pause stopped it.
                mRecordHandler.post(FNCYScreenRecordService.mRecordRunnable);
                Log.d(TAG, "onResumeClick: resume");
            } catch (Exception e) {
                Log.d(TAG, "onResumeClick: Can't resume");
                e.printStackTrace();
                return;
            }


            notificationLayout.setViewVisibility(R.id.play_btn, View.GONE);
            notificationLayout.setViewVisibility(R.id.pause_btn, View.VISIBLE);
            manager.notify(121, notification);
            if (mFloatingView != null && mFloatingView.isAttachedToWindow()) {
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "onResumeClick: Can't resume");
        }
    }

    /**
     * mRecordHandler runs mRecordRunnable. mTimer is the recorded time in milliseconds, and the
     * bubble shows it through msToTime.
     */
    public static Handler mRecordHandler = new Handler();
    public static long mTimer = 0;

    /**
     * Pauses the recorder and removes the pending tick, so mTimer stops growing while paused. The
     * notification and shown bubble then offer play instead of pause.
     */
    private void onPauseClick() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mMediaRecorder.pause();
                mRecordHandler.removeCallbacks(FNCYScreenRecordService.mRecordRunnable);
                Log.d(TAG, "onPauseClick: pause");
            } catch (Exception e) {
                Log.d(TAG, "onPauseClick: Can't pause");
                e.printStackTrace();
                return;
            }

            notificationLayout.setViewVisibility(R.id.play_btn, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.pause_btn, View.GONE);
            manager.notify(121, notification);
            if (mFloatingView != null && mFloatingView.isAttachedToWindow()) {
                mPauseButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "onPauseClick: Can't pause");
        }
    }

    public static void onStopRecordClick() {

        // The recorder is null when the system already ended the capture, and it was never
        // started when prepare() failed; stop() then throws, and the recorder is still released.
        // stop() finalizes the file, then reset() and release() free the encoder. Setting
        // mMediaRecorder to null marks the service as idle for every other check.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // From here on the recorder is null, so every check below treats the service as idle.
        Log.d(TAG, "onStopRecordClick: Stop Record");
        mSharedPreferences = FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
        // A bubble that was hidden during recording because of HIDEVIEW or SSHIDEVIEW is brought
        // back now. Bubbles that stayed visible while recording are left as they are.
        if(mSharedPreferences.getBoolean(FLOATING_WINDOW,false)&&mSharedPreferences.getBoolean(HIDEVIEW,false)) {
            FNCY_ScreenRecordService.createFloatingWindow();
        }
        if(mSharedPreferences.getBoolean(FLOATING_SS,false) && mSharedPreferences.getBoolean(SSHIDEVIEW,false)) {
            FNCY_ScreenRecordService.createSSWindow();
        }
        // The result card waits for the output file. While path is set but the file is missing, it
        // shows a toast and checks again every 500 ms. Once the file exists, with overlay
        // permission, it replaces any previous card and closes the drawing windows; it then clears
        // path so the runnable stops.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(path!="") {
                    File file = new File(path);
                    if (file.exists()) {

                        Log.d(TAG1, "run: file saved");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(FNCYScreenRecordService)) {
                                if (SRNOTIFIERFLAG){
                                    removeSRNotifierWindow();
                                }
                                FNCY_ScreenRecordService.createSRNotifierWindow(file.getAbsolutePath());
                                if (FNCY_ScreenRecordService.DRAWINGFLAG) {
                                    removeDrawingWindow();
                                }
                            }
                        }
                        path = "";
                    } else {
                        Toast.makeText(FNCYScreenRecordService, "File not Saved", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(this, 500);
                    }
                }
            }
        });
        // Releases the recording display. Because the recorder is already null,
        // destroyMediaProjection then stops and drops the projection.
        stopScreenSharing();

        // The notification returns to its idle buttons: record, settings and exit visible; play,
        // pause, stop and draw hidden.
        notificationLayout.setViewVisibility(R.id.record_btn, View.VISIBLE);
        notificationLayout.setViewVisibility(R.id.play_btn, View.GONE);
        notificationLayout.setViewVisibility(R.id.pause_btn, View.GONE);
        notificationLayout.setViewVisibility(R.id.stop_btn, View.GONE);
        notificationLayout.setViewVisibility(R.id.setting_btn, View.VISIBLE);
        notificationLayout.setViewVisibility(R.id.exit_btn, View.VISIBLE);
        notificationLayout.setViewVisibility(R.id.draw_btn, View.GONE);
        manager.notify(121, notification);

        // When the bubble is shown, its controls return to idle as well: record and settings
        // visible; play, pause and stop hidden.
        if (mFloatingView != null && mFloatingView.isAttachedToWindow()) {
            mRecordButton.setVisibility(View.VISIBLE);

            if(mMediaRecorder!=null){
                mMainImage.setImageResource(R.drawable.blank_selector);
                mMainTimer.setVisibility(View.VISIBLE);
                mMainTimer.setText(msToTime(mTimer));
            }else {
                mMainTimer.setVisibility(View.GONE);
                mMainImage.setImageResource(R.drawable.floating_video_selector);
            }
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            mStopButton.setVisibility(View.GONE);
            mSettingsButton.setVisibility(View.VISIBLE);
        }
    }
    /*
     * *****************************************************************************************************
     * Screenshot Work
     *********************************************************************************************************
     *
     * */
    public static ImageReader mImageReader;

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Takes one frame and then tears down. The screenshot display is released and, when no
        // recording runs, the projection is stopped before the image is read, so this request
        // delivers no further frames.
        try {
            mSSVirtualDisplay.release();
        destroyMediaProjection();
            // acquireLatestImage returns null when no frame is queued. getPlanes then throws, and
            // the catch below only logs it.
            image = reader.acquireLatestImage();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // rowStride can be larger than width * pixelStride. The bitmap is widened by the
            // padding so copyPixelsFromBuffer consumes whole rows, and then cropped. For example,
            // width 720, pixelStride 4 and rowStride 2944 give 64 bytes of padding, so the bitmap
            // is 736 pixels wide before the crop.
            int rowPadding = rowStride - pixelStride * DISPLAY_WIDTH;

            // create bitmap
            Bitmap bmp = Bitmap.createBitmap(DISPLAY_WIDTH + rowPadding / pixelStride, DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            // The padding columns are cut off again, so the saved image is the display's width.
            bmp = Bitmap.createBitmap(bmp, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
            // Closing the Image returns its buffer to the reader. The bitmap already holds a copy
            // of the pixels.
            image.close();
            image=null;
            // Each screenshot makes a new reader, so this one is done with.
            reader.close();
            if(bmp==null){
                Log.d(TAG, "onImageAvailable: bmp is null");
                return;
            }
           // The picture is saved as a timestamp-named .jpeg in the ScreenShots folder returned by
           // FNCY_Help.createDirs. A null uri leaves only a toast and shows no card.
           Uri uri= FNCY_Help.getUriFromBitmap(bmp,new File(FNCY_Help.createDirs(FNCYScreenRecordService,"ScreenRecoder","ScreenShots")+File.separator+System.currentTimeMillis()+".jpeg"),FNCYScreenRecordService);
            if(uri==null){
                Log.d(TAG, "onImageAvailable: uri null");
                Toast.makeText(FNCYScreenRecordService,"can't Save Image",Toast.LENGTH_LONG).show();
            }else {
                Log.d(TAG, "onImageAvailable: uri is avai");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(FNCYScreenRecordService)) {
                        // Only one screenshot card is shown at a time: an existing one is removed
                        // before the new one is added.
                        if (SSNOTIFIERFLAG){
                            removeSSNotifierWindow();
                        }
                        createSSNotifierWindow(uri);
                    }
                }
            }
        }catch (Exception e){
            Log.d(TAG, "onImageAvailable: Failed To Read Image");
            e.printStackTrace();
        }
    }

    /*
     * *****************************************************************************************************
     * Screenrecoder Work
     *********************************************************************************************************
     *
     * */
    private static void initRecorder() {

        // Checks conditions and sets up one recording. Missing storage permission, or missing
        // audio permission while RECORD_AUDIO_FLAG is false, opens the permission activity and
        // stops here. A nonzero VIDEO_COUNTDOWN with its latch unset shows the countdown and
        // stops; showTimer later calls back with the latch set. Otherwise a new recorder is
        // configured, prepared and started through shareScreen.
        mSharedPreferences =  FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
        if(ActivityCompat.checkSelfPermission(FNCYScreenRecordService,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
            FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_AudioStoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK));
        return;
        }
        if(ActivityCompat.checkSelfPermission(FNCYScreenRecordService,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED
                && !mSharedPreferences.getBoolean(RECORD_AUDIO_FLAG, true)){
            FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_AudioStoragePermissionActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The countdown needs overlay permission on API 23 and up. Without it a toast is shown,
        // even when no countdown is set, and recording starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(FNCYScreenRecordService)) {
            if(mSharedPreferences.getInt(VIDEO_COUNTDOWN, 0)!=0){
                if(!mSharedPreferences.getBoolean(VIDEO_COUNTDOWN_FLAG, true)){
                    createTimerWindow();
                    return;
                }

            }

        }
        else {
            Toast.makeText(FNCYScreenRecordService, "Please Give Overlay Permission First to Show Timer", Toast.LENGTH_LONG).show();
        }
            // A new recorder for every recording. onStopRecordClick, the shareScreen failure path
            // and the projection stop callback release it and set the field to null.
            mMediaRecorder = new MediaRecorder();
            // Output path: SR-<current millis>.mp4 inside the ScreenRecordings folder returned by
            // FNCY_Help.createDirs.
            path = FNCY_Help.createDirs(FNCYScreenRecordService, "ScreenRecoder", "ScreenRecordings") + File.separator + "SR-" + System.currentTimeMillis() + ".mp4";

            try {
                // MediaRecorder setters follow its required order: sources, then output format and
                // file, then size and encoders, then rates, then prepare. The audio source is set
                // only with the permission, and getResolution applies the same check to the audio
                // encoder.
                if(ActivityCompat.checkSelfPermission(FNCYScreenRecordService,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                }
                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setOutputFile(path);
                try {
                    DisplayMetrics metrics = FNCYScreenRecordService.getResources().getDisplayMetrics();
                    int dW = metrics.widthPixels;
                    int dH = metrics.heightPixels;
                    Log.d(TAG, "initRecorder: height: " + dH + ", " + dW);
                    // Odd dimensions are rounded down to even for the H.264 encoder. For example,
                    // 1080 x 2341 becomes 1080 x 2340.
                    if (dW % 2 != 0) dW = dW - 1;
                    if (dH % 2 != 0) dH = dH - 1;
                    // The encoded frame size comes from the current metrics, while the virtual
                    // display that feeds it uses DISPLAY_WIDTH and DISPLAY_HEIGHT from onCreate.
                    mMediaRecorder.setVideoSize(dW, dH);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fixed fallback size, used only when reading the metrics throws.
                    mMediaRecorder.setVideoSize(720, 1280);
                }
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // Sets the audio encoder, bit rate and frame rate. It must run after
                // setVideoEncoder and before prepare.
                getResolution();
                mMediaRecorder.prepare();
                // Runs only after prepare succeeded, because the recorder's input surface is valid
                // only on a prepared recorder.
                shareScreen();

                Log.d(TAG1, "initRecorder: Recoder init");
            } catch (IOException e) {
                Log.d(TAG1, "initRecorder: Recoder Not init");
                Log.d(TAG1, "initRecorder: exception: " + e.getMessage());
                Log.d(TAG1, "initRecorder: Lerror: " + e.getLocalizedMessage());
                // Nothing was recorded: the empty output file goes, and with path cleared the
                // stop below shows no result window for it.
                new File(path).delete();
                path = "";
                // Stopping resets the notification and bubble controls to idle. The two create
                // calls below then restore the bubbles enabled in settings, replacing any that the
                // stop had already added.
                onStopRecordClick();
                if(mSharedPreferences.getBoolean(FLOATING_SS,false)) createSSWindow();
                if(mSharedPreferences.getBoolean(FLOATING_WINDOW,false)) createFloatingWindow();
                e.printStackTrace();
            }

    }
    /**
     * Each handler runs the auto-dismiss runnable of one result card, 5,000 ms after the card
     * appears.
     */
    public static Handler mSSNotifierHandler = new Handler();
    public static Handler mSRNotifierHandler = new Handler();
private static void showTimer(){
    // Reads the countdown length from preferences on each run and creates a new Handler on the
    // Looper of the calling thread.
    mSharedPreferences =  FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
countdownLeft= mSharedPreferences.getInt(VIDEO_COUNTDOWN, 0);
mHandler = new Handler();
    // One animation instance is loaded once and restarted on the text for every number shown.
    Animation anim = AnimationUtils.loadAnimation(FNCYScreenRecordService,R.anim.timer_anim);
// The countdown shows countdownLeft, then countdownLeft - 1, down to 1, one per second. For
// example, VIDEO_COUNTDOWN 3 shows 3, 2, 1, and recording begins about 3 s after the window
// appears. At 0 the latch is set, the window removed and recording restarted.
mHandler.post(new Runnable() {
   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
    if(countdownLeft!=0) {
        mTimerText.setText("" + countdownLeft);
        mTimerText.startAnimation(anim);
        countdownLeft--;
        mHandler.postDelayed(this, 1000);
    }
    else {
        SharedPreferences.Editor editor =  mSharedPreferences.edit();
        // commit is synchronous, so the onRecordClick call below already reads the latch as true
        // and skips the countdown.
        editor.putBoolean(VIDEO_COUNTDOWN_FLAG,true);
        editor.commit();
        mWindowManager.removeViewImmediate(mTimerView);
        onRecordClick();

    }
    }
});
}
    /**
     * Non-null from initRecorder until the recording stops, fails to start or loses its
     * projection. Many branches in this class treat null as idle and non-null as recording.
     */
    public static MediaRecorder mMediaRecorder;

    private static void getResolution() {

        // Uses a CamcorderProfile only for its audio codec; the video size was already set in
        // initRecorder. VIDEO_RESOLUTION picks the profile: 240 uses the low profile, 360 and 480
        // use 480p, 540, 720 and unknown values use 720p, and 1080 uses the high profile. The
        // default is 720.
        mSharedPreferences =  FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);
        int resolution= mSharedPreferences.getInt(VIDEO_RESOLUTION,720);
        CamcorderProfile profile;
        switch (resolution) {

            case 240:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                break;
            case 360:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                break;
            case 480:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                break;
            case 540:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                break;
            case 720:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                break;
            case 1080:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                break;
            default:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                break;
        }
        profile.videoFrameRate = mSharedPreferences.getInt(VIDEO_FRAMERATE,30);
        // Bit rate is 8,000,000 bits per second per VIDEO_QUALITY step: the default 5 gives
        // 40,000,000, and 2 gives 16,000,000. The frame rate defaults to 30.
        profile.videoBitRate = 8000000*mSharedPreferences.getInt(VIDEO_QUALITY,5);
        // The audio encoder is set under the same permission check as the audio source in
        // initRecorder, so the two are set together or not at all.
        if(ActivityCompat.checkSelfPermission(FNCYScreenRecordService,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            mMediaRecorder.setAudioEncoder(profile.audioCodec);
        }
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        Log.d(TAG1, "getResolution: done");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void shareScreen() {
        // Starts the capture. It mirrors the screen into the recorder, starts recording and the
        // timer, restores bubbles not hidden by the HIDEVIEW settings, and switches the
        // notification and bubble controls to recording mode.
        Log.d(TAG1, "shareScreen: RESULT_CODE: " + RESULT_CODE);
        mSharedPreferences =  FNCYScreenRecordService.getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);

        try {
            // The display mirrors the screen into the prepared recorder's surface before start, so
            // frames are flowing when recording begins.
            mVirtualDisplay = createVirtualDisplay();
            mMediaRecorder.start();
            // The tick starts with the recording at 0 and adds 1000 ms per second to mTimer.
            mTimer = 0;
            mRecordHandler.post(FNCYScreenRecordService.mRecordRunnable);
            if(mSharedPreferences.getBoolean(FLOATING_WINDOW,false) && !mSharedPreferences.getBoolean(HIDEVIEW,false)) {
                FNCY_ScreenRecordService.createFloatingWindow();
            }
            if(mSharedPreferences.getBoolean(FLOATING_SS,false) && !mSharedPreferences.getBoolean(SSHIDEVIEW,false)) {
                FNCY_ScreenRecordService.createSSWindow();
            }
            Log.d(TAG1, "shareScreen: Mediarecoder Started");
            // Recording-mode notification: pause, stop and draw visible; record, play, settings
            // and exit hidden.
            notificationLayout.setViewVisibility(R.id.record_btn, View.GONE);
            notificationLayout.setViewVisibility(R.id.play_btn, View.GONE);
            notificationLayout.setViewVisibility(R.id.pause_btn, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.stop_btn, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.setting_btn, View.GONE);
            notificationLayout.setViewVisibility(R.id.exit_btn, View.GONE);
            notificationLayout.setViewVisibility(R.id.draw_btn, View.VISIBLE);
            manager.notify(121, notification);
            // The button changes are posted to the bubble's message queue and run after the
            // current work, including any bubble added just above.
            if (FNCY_ScreenRecordService.FLOATINGFLAG) {
                mFloatingView.post(() -> {
                    mRecordButton.setVisibility(View.GONE);
                    mPlayButton.setVisibility(View.GONE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    mSettingsButton.setVisibility(View.GONE);
                    mStopButton.setVisibility(View.VISIBLE);
                });
            }


            Log.d(TAG1, "shareScreen: Screenshare Started");
        } catch (Exception e) {
            Log.d(TAG1, "shareScreen: Can't Start Screen Recording");
        // When the recording fails to start, the recorder is released and the floating window
        // comes back so the user still has controls.
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        if(mSharedPreferences.getBoolean(FLOATING_WINDOW,false)) {
            FNCY_ScreenRecordService.createFloatingWindow();
        }
            e.printStackTrace();
        }
    }

    /**
     * Ticks once per second on mRecordHandler. Pause removes it, while resume and shareScreen post
     * it again.
     */
    Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: timerrrr");
            // The current mTimer is shown before the 1000 ms is added, so the first tick reads
            // "00:00". After the recorder is cleared, the next tick hides the timer and resets
            // mTimer to 0. The timer is touched only while the floating window exists.
            if (mMediaRecorder != null) {
                if (FLOATINGFLAG) mMainTimer.setText(msToTime(mTimer));
                mTimer += 1000;
                mRecordHandler.postDelayed(this, 1000);
            } else {
                if (FLOATINGFLAG) {
                    mMainTimer.setVisibility(View.GONE);
                    mMainImage.setImageResource(R.drawable.floating_video_selector);
                }
                mTimer = 0;
            }

        }
    };
    /**
     * Only logs when request code 101 comes back granted. It reads grantResults[0], so it expects
     * at least one result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onRequestPermissionsResult: granted");
        }
    }

    /**
     * Needs mMediaProjection and a prepared mMediaRecorder. The display is DISPLAY_WIDTH by
     * DISPLAY_HEIGHT at mScreenDensity with the AUTO_MIRROR flag, and it draws straight into the
     * recorder's input surface.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static VirtualDisplay createVirtualDisplay() {

        return mMediaProjection.createVirtualDisplay("MainActivity", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }

    /**
     * Returns at once when no recording display has been created. Otherwise it releases that
     * display and lets destroyMediaProjection stop the projection if the recorder is already gone.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void stopScreenSharing() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    /**
     * Stops and drops the shared projection only while no recorder exists, so a screenshot taken
     * during a recording leaves that recording's capture running. Unregistering the callback first
     * keeps this stop from reaching MediaProjectionCallback.onStop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void destroyMediaProjection() {
        if (mMediaProjection != null) {
            Log.d(TAG, "destroyMediaProjection: mediaprojection is not null");
            if(mMediaRecorder == null) {
                Log.d(TAG, "destroyMediaProjection: mediarecoder is null");
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }else {
                Log.d(TAG, "destroyMediaProjection: mediarecoder is not null");
            }
        }else {
            Log.d(TAG, "MediaProjection mediaprojection is null");
        }
    }

    /**
     * Runs when the projection stops while the callback is registered. It releases any recorder,
     * then clears mMediaProjection before calling stopScreenSharing, so destroyMediaProjection
     * finds it null and does not stop it a second time.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class MediaProjectionCallback extends MediaProjection.Callback {
        /**
         * Private: the only instance is the one held in mMediaProjectionCallback.
         */
        private MediaProjectionCallback() {
        }

        @Override
        public void onStop() {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * Shows a centered result card for a saved screenshot, with edit, delete, share, open and
     * close actions. Each action that leaves the card removes it and cancels the pending
     * auto-dismiss. Creating a card reschedules the 5,000 ms auto-dismiss.
     */
    public static void createSSNotifierWindow(final Uri mImageUri){
        mSSNotifierView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_s_s_taken_notifier_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SSNotifierparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            SSNotifierparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        SSNotifierparams.gravity = Gravity.CENTER;
        mWindowManager.addView(mSSNotifierView, SSNotifierparams);
        mSSMainNotifierBox = mSSNotifierView.findViewById(R.id.notifier_main_box);
        FNCY_Help.setSize(mSSMainNotifierBox,875,685,false);
        mSSBottomNotifierBox = mSSNotifierView.findViewById(R.id.notifier_bottom);
        FNCY_Help.setSize(mSSBottomNotifierBox,875,147,false);
        mSSEditButton=mSSNotifierView.findViewById(R.id.ss_edit_btn);
        FNCY_Help.setSize(mSSEditButton,246,81,false);
        mSSEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(mImageUri.getPath());
                ArrayList<File> arrayList=new ArrayList<>();
                arrayList.add(file);
                String mStr=new Gson().toJson(arrayList);
                // The editor receives the picture as a one-element file list serialized to JSON,
                // with position 0. The open action below sends the same list to the slider screen.
                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_EditorActivity.class).putExtra("list",mStr).putExtra("position",0).addFlags(FLAG_ACTIVITY_NEW_TASK));
                removeSSNotifierWindow();
                FNCY_ScreenRecordService.mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
            }
        });
        mSSDeleteButton=mSSNotifierView.findViewById(R.id.ss_delete_btn);
        FNCY_Help.setSize(mSSDeleteButton,246,81,false);
        mSSDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage storage=new Storage(FNCYScreenRecordService);
                // When the delete fails, the card stays up and only a toast is shown.
                boolean isDelete=storage.deleteFile(mImageUri.getPath());
                if(isDelete){
                    removeSSNotifierWindow();
                    FNCY_ScreenRecordService.mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
                }
                else {
                    Toast.makeText(FNCYScreenRecordService,"can't delete",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSSShareButton=mSSNotifierView.findViewById(R.id.ss_share_btn);
        FNCY_Help.setSize(mSSShareButton,246,81,false);
        mSSShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the picture as a bitmap and saves it again as Shared.jpg in a .temp folder
                // on external storage through FNCY_Help.getUriFromBitmapProvider. It then shares
                // that uri through a chooser and closes the card.
                Glide.with(FNCYScreenRecordService).asBitmap().load(mImageUri).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        File file = new File(Environment.getExternalStorageDirectory() + File.separator+  ".temp");
                        file.mkdir();
                        Uri uri=FNCY_Help.getUriFromBitmapProvider(resource,new File(file.getAbsolutePath()+File.separator+"Shared.jpg"),FNCYScreenRecordService);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The chooser is started from a service Context, so it also needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        FNCYScreenRecordService.startActivity(Intent.createChooser(intent,"Share").addFlags(FLAG_ACTIVITY_NEW_TASK));
                        removeSSNotifierWindow();
                        FNCY_ScreenRecordService.mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });
        mSSImage = mSSNotifierView.findViewById(R.id.ss_image);
        mSSImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(mImageUri.getPath());
                ArrayList<File> arrayList=new ArrayList<>();
                arrayList.add(file);
                String mStr=new Gson().toJson(arrayList);
                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_SliderActivity.class).putExtra("list",mStr).putExtra("position",0).addFlags(FLAG_ACTIVITY_NEW_TASK));
                removeSSNotifierWindow();
                FNCY_ScreenRecordService.mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
            }
        });
        mSSCloseButton=mSSNotifierView.findViewById(R.id.image_close);
        FNCY_Help.setSize(mSSCloseButton,86,86,false);
        mSSCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSSNotifierWindow();
                FNCY_ScreenRecordService.mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
            }
        });
        Glide.with(FNCYScreenRecordService).load(mImageUri).into(mSSImage);
        SSNOTIFIERFLAG = true;
        mSSNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSSNotifierRunnable);
        // After 5,000 ms mSSNotifierRunnable removes the card, but only if SSNOTIFIERFLAG is still
        // set.
        mSSNotifierHandler.postDelayed(FNCYScreenRecordService.mSSNotifierRunnable, 5000);
    }
    /**
     * Result card for a finished recording, built like the screenshot card. The parameter shadows
     * the static path, so the card keeps the file name after onStopRecordClick clears the static
     * one. Play and the thumbnail open the player, delete removes the file, share sends a
     * FileProvider uri, and the card closes itself after 5,000 ms.
     */
    public static void createSRNotifierWindow(final String path){
        mSRNotifierView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_s_r_notifier_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SRNotifierparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            SRNotifierparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        SRNotifierparams.gravity = Gravity.CENTER;
        mWindowManager.addView(mSRNotifierView, SRNotifierparams);
        mSRMainNotifierBox = mSRNotifierView.findViewById(R.id.notifier_main_box);
        FNCY_Help.setSize(mSRMainNotifierBox,875,685,false);
        mSRBottomNotifierBox = mSRNotifierView.findViewById(R.id.notifier_bottom);
        FNCY_Help.setSize(mSRBottomNotifierBox,875,147,false);
       mSRPlayButton=mSRNotifierView.findViewById(R.id.sr_notifier_play);
        FNCY_Help.setSize(mSRPlayButton,111,111,false);
        mSRPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(path);
                ArrayList<File> arrayList=new ArrayList<>();
                arrayList.add(file);
                String mStr=new Gson().toJson(arrayList);
                // The player receives a one-element JSON file list with position 0, the same shape
                // the screenshot card sends to its screens.
                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_PlayerActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("list",mStr).putExtra("position",0));
                removeSRNotifierWindow();
                FNCY_ScreenRecordService.mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
            }
        });
        mSRDeleteButton=mSRNotifierView.findViewById(R.id.video_delete);
        FNCY_Help.setSize(mSRDeleteButton,298,85,false);
        mSRDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(path);
                // When the file cannot be deleted, the card simply stays open and no message is
                // shown.
                if(file.delete()){
                    removeSRNotifierWindow();
                    FNCY_ScreenRecordService.mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
                }
            }
        });
        mSRShareButton=mSRNotifierView.findViewById(R.id.video_share);
        FNCY_Help.setSize(mSRShareButton,298,85,false);
        mSRShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(path);
                // The authority is the package name plus ".fileprovider"; FileProvider resolves it
                // to a content uri that the receiving app can read through EXTRA_STREAM.
                Uri videoUri = FileProvider.getUriForFile(FNCYScreenRecordService, FNCYScreenRecordService.getPackageName() + ".fileprovider", file);
                Intent videoShare = new Intent(Intent.ACTION_SEND);
                videoShare.setType("video/*");
                videoShare.putExtra(Intent.EXTRA_STREAM, videoUri);
                FNCYScreenRecordService.startActivity(Intent.createChooser(videoShare, "Share").addFlags(FLAG_ACTIVITY_NEW_TASK));
                removeSRNotifierWindow();
                FNCY_ScreenRecordService.mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
            }
        });
        mSRImage = mSRNotifierView.findViewById(R.id.video_thumbnail);
        mSRImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file=new File(path);
                ArrayList<File> arrayList=new ArrayList<>();
                 arrayList.add(file);
                String mStr=new Gson().toJson(arrayList);
                FNCYScreenRecordService.startActivity(new Intent(FNCYScreenRecordService, FNCY_PlayerActivity.class).addFlags(FLAG_ACTIVITY_NEW_TASK).putExtra("list",mStr).putExtra("position",0));
                removeSRNotifierWindow();
                FNCY_ScreenRecordService.mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
            }
        });
        mSRCloseButton=mSRNotifierView.findViewById(R.id.video_close);
        FNCY_Help.setSize(mSRCloseButton,86,86,false);
        mSRCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSRNotifierWindow();
                FNCY_ScreenRecordService.mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
            }
        });
        // Glide loads the thumbnail from the video file path.
        Glide.with(FNCYScreenRecordService).load(path).into(mSRImage);
        SRNOTIFIERFLAG = true;
        mSRNotifierHandler.removeCallbacks(FNCYScreenRecordService.mSRNotifierRunnable);
        mSRNotifierHandler.postDelayed(FNCYScreenRecordService.mSRNotifierRunnable, 5000);
    }
    /**
     * Auto-dismiss for the screenshot card. The flag check keeps it from removing a view that a
     * button already removed, since removeSSNotifierWindow clears the flag.
     */
    Runnable mSSNotifierRunnable=new Runnable() {
        @Override
        public void run() {
            if (SSNOTIFIERFLAG){
                removeSSNotifierWindow();
            }
        }
    };
    /**
     * Auto-dismiss for the recording card, guarded by SRNOTIFIERFLAG in the same way.
     */
    Runnable mSRNotifierRunnable=new Runnable() {
        @Override
        public void run() {
            if (SRNOTIFIERFLAG){
                removeSRNotifierWindow();
            }
        }
    };
    /**
     * Collapses the bubble 3,000 ms after it was expanded, to the same collapsed state showButtons
     * builds. It does nothing when the bubble was already collapsed or its window is gone.
     */
    Runnable mButtonRunnable=new Runnable() {
        @Override
        public void run() {
            if(VISIBLE && mFloatingView.isAttachedToWindow()){
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.GONE);
                mDrawButton.setVisibility(View.GONE);
                mCameraButton.setVisibility(View.GONE);
                mainButton.setVisibility(View.VISIBLE);
                if(mMediaRecorder!=null){
                    mMainImage.setImageResource(R.drawable.blank_selector);
                    mMainTimer.setVisibility(View.VISIBLE);
                    mMainTimer.setText(msToTime(mTimer));
                }else {
                    mMainTimer.setVisibility(View.GONE);
                    mMainImage.setImageResource(R.drawable.floating_video_selector);
                }
                mCloseButton.setVisibility(View.GONE);
                VISIBLE = false;
            }
        }
    };
    /**
     * Clearing the flag here is what lets the auto-dismiss runnable and the create paths know the
     * card is gone.
     */
    public static void removeSSNotifierWindow() {
        mWindowManager.removeViewImmediate(mSSNotifierView);
        SSNOTIFIERFLAG=false;
    }
    public static void removeSRNotifierWindow(){
        mWindowManager.removeViewImmediate(mSRNotifierView);
        SRNOTIFIERFLAG=false;
    }
    /**
     * Adds a full-width drawing canvas window at the top-left and then the control bar window.
     * DRAWINGFLAG is set in createDrawingControlWindow, and removeDrawingWindow takes both windows
     * away together.
     */
    public static void createDrawingWindow(){
        mDrawingView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_drawing_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Drawingparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            Drawingparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        Drawingparams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowManager.addView(mDrawingView, Drawingparams);

        mFNCYMainDrawingView =mDrawingView.findViewById(R.id.single_touch_view);

        createDrawingControlWindow();
    }
    /**
     * Bottom-aligned control bar for the canvas. The width seek bar and color bar set paint
     * fields, the eraser toggles ISERASER, and undo, redo and clear go to the canvas. The brush
     * and shape buttons swap the menu for their panels, each shape button selects one shape type,
     * and hide toggles the canvas window.
     */
    public static void createDrawingControlWindow(){
        mDrawingControlView = LayoutInflater.from(FNCYScreenRecordService).inflate(R.layout.fncy_drawing_controls_layout, null);
        // FNCY_Help.width and height are reset to the onCreate display size before the setSize
        // calls below.
        FNCY_Help.width=DISPLAY_WIDTH;
        FNCY_Help.height=DISPLAY_HEIGHT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DrawingControlparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            DrawingControlparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        DrawingControlparams.gravity = Gravity.BOTTOM ;
        mWindowManager.addView(mDrawingControlView, DrawingControlparams);
        // Set as soon as both windows are added, so a Draw action pressed from now on toggles
        // instead of building again.
        DRAWINGFLAG=true;
        mMenuLayout = mDrawingControlView.findViewById(R.id.menu_layout);
        FNCY_Help.setSize(mMenuLayout,516,210,false);
        mBrushLayout = mDrawingControlView.findViewById(R.id.brush_layout);
        FNCY_Help.setSize(mBrushLayout,1080,258,false);
        mShapeLayout = mDrawingControlView.findViewById(R.id.shaps_layout);
        FNCY_Help.setSize(mShapeLayout,516,210,false);
        mSeekbar = mDrawingControlView.findViewById(R.id.height_seekbar);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each control writes the canvas field first and then calls onCreatePaint, so the
                // canvas builds its paint from the new width, color or eraser mode.
                mFNCYMainDrawingView.width = seekBar.getProgress();
                mFNCYMainDrawingView.onCreatePaint();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mColorSeekbar=mDrawingControlView.findViewById(R.id.color_seek_bar);
        mColorSeekbar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarValue) {
                mFNCYMainDrawingView.mColor=colorBarValue;
                mFNCYMainDrawingView.onCreatePaint();
            }
        });
        mErase = mDrawingControlView.findViewById(R.id.erase_button);
        FNCY_Help.setSize(mErase,74,74,false);
        mErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFNCYMainDrawingView.ISERASER) {
                    mFNCYMainDrawingView.ISERASER = false;
                    mFNCYMainDrawingView.onCreatePaint();
                    mErase.setImageResource(R.drawable.folating_erase_unpress);
                }
                else {
                    mFNCYMainDrawingView.ISERASER = true;
                    mFNCYMainDrawingView.onCreatePaint();
                    mErase.setImageResource(R.drawable.folating_erase_press);
                }
            }
        });
        mUndo = mDrawingControlView.findViewById(R.id.undo_button);
        FNCY_Help.setSize(mUndo,74,74,false);
        mUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.onClickUndo();
            }
        });
        mRedo = mDrawingControlView.findViewById(R.id.redo_button);
        FNCY_Help.setSize(mRedo,74,74,false);
        mRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.onClickRedo();
            }
        });
        mBrush = mDrawingControlView.findViewById(R.id.brush_button);
        FNCY_Help.setSize(mBrush,74,74,false);
        mBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves eraser mode before opening a panel. performClick runs the erase toggle
                // above, which also resets its icon.
                if(mFNCYMainDrawingView.ISERASER) {
                    mErase.performClick();
                }

               mMenuLayout.setVisibility(View.GONE);
                mBrushLayout.setVisibility(View.VISIBLE);
            }
        });
        mShape = mDrawingControlView.findViewById(R.id.shape_button);
        FNCY_Help.setSize(mShape,74,74,false);
        mShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFNCYMainDrawingView.ISERASER) {
                    mErase.performClick();
                }

                mMenuLayout.setVisibility(View.GONE);
                mShapeLayout.setVisibility(View.VISIBLE);
            }
        });
        mMainClose = mDrawingControlView.findViewById(R.id.main_close);
        FNCY_Help.setSize(mMainClose,74,74,false);
        mMainClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDrawingWindow();
            }
        });
        mLine=mDrawingControlView.findViewById(R.id.line_button);
        FNCY_Help.setSize(mLine,74,74,false);
        mLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shape button writes its name into TYPE, sets its own icon to pressed and
                // the other six to unpressed, so only the last choice looks selected.
                mFNCYMainDrawingView.TYPE="line";
                mLine.setImageResource(R.drawable.shape_line_press);

                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
        mCurve=mDrawingControlView.findViewById(R.id.curve_button);
        FNCY_Help.setSize(mCurve,74,74,false);
        mCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="curve";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_press);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
        mArrow=mDrawingControlView.findViewById(R.id.arrow_button);
        FNCY_Help.setSize(mArrow,74,74,false);
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="arrow";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_press);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
        mCircle=mDrawingControlView.findViewById(R.id.circle_button);
        FNCY_Help.setSize(mCircle,74,74,false);
        mCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="circle";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_press);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
        mRect=mDrawingControlView.findViewById(R.id.rect_button);
        FNCY_Help.setSize(mRect,74,74,false);
        mRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="rect";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_press);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
      mOval=mDrawingControlView.findViewById(R.id.oval_button);
        FNCY_Help.setSize(mOval,74,74,false);
        mOval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="oval";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_press);
                mSquare.setImageResource(R.drawable.shape_square_unpress);
            }
        });
       mSquare=mDrawingControlView.findViewById(R.id.square_button);
        FNCY_Help.setSize(mSquare,74,74,false);
        mSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFNCYMainDrawingView.TYPE="square";

                mLine.setImageResource(R.drawable.shape_line_unpress);
                mCurve.setImageResource(R.drawable.shape_curve_unpress);
                mArrow.setImageResource(R.drawable.shape_arrow_unpress);
                mCircle.setImageResource(R.drawable.shape_circle_unpress);
                mRect.setImageResource(R.drawable.shape_rectangle_unpress);
                mOval.setImageResource(R.drawable.shape_oval_unpress);
                mSquare.setImageResource(R.drawable.shape_square_press);
            }
        });
        mBrushClose = mDrawingControlView.findViewById(R.id.brush_close);
        FNCY_Help.setSize(mBrushClose,76,74,false);
        mBrushClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing a panel brings the main menu back. The shape panel's close button does
                // the same below.
                mBrushLayout.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        });
        mShapeClose = mDrawingControlView.findViewById(R.id.shape_close);
        FNCY_Help.setSize(mShapeClose,74,74,false);
        mShapeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShapeLayout.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        });
        mClear = mDrawingControlView.findViewById(R.id.clear_button);
        FNCY_Help.setSize(mClear,74,74,false);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored drawing and invalidates the view so the canvas redraws empty.
                mFNCYMainDrawingView.mFNCYDrawModel.clear();
                mFNCYMainDrawingView.invalidate();

            }
        });
        mHide = mDrawingControlView.findViewById(R.id.hide_button);
        FNCY_Help.setSize(mHide,74,74,false);
        mHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole drawing window, while the Draw actions elsewhere toggle only the
                // inner canvas view. Both swap the same hide icon.
                if(mDrawingView.getVisibility()==View.VISIBLE){
                  mDrawingView.setVisibility(View.GONE);
                    mHide.setImageResource(R.drawable.folating_show_press);
                }
                else {
                    mDrawingView.setVisibility(View.VISIBLE);
                    mHide.setImageResource(R.drawable.folating_show_unpress);
                }
            }
        });
    }
    /**
     * Removes the canvas and control windows together and clears DRAWINGFLAG, so the next Draw
     * action builds them again. The stop path checks the flag before calling this.
     */
    public static void removeDrawingWindow(){
        mWindowManager.removeViewImmediate(mDrawingView);
        mWindowManager.removeViewImmediate(mDrawingControlView);
        DRAWINGFLAG=false;
    }
}
