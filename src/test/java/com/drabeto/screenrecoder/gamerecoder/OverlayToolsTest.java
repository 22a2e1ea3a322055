/*
 * Works the recorder service's floating tools: the drawing window and its control panel, the
 * camera preview overlay, and the shake that takes a screenshot or stops a recording. setUp()
 * grants overlay drawing, registers a fake accelerometer and turns the floating window on with a
 * zero countdown. It then creates the screen record service, so its floating button overlay exists
 * before each test. Helpers find views inside an overlay by a view id that overlay contains, send
 * a three-event touch stroke, and feed one accelerometer reading to registered listeners. Static
 * fields on FNCY_ScreenRecordService serve here both as inputs and as observed results.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tap;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tapNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_CameraRecordService;
import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_MainDrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.SensorEventBuilder;

/** Drawing over the screen, the camera overlay and the shake, from the recorder service. */
@RunWith(RobolectricTestRunner.class)
public class OverlayToolsTest {

    private Application app;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Set before the service is created, since creating it is expected to add the floating
        // button overlay that floating() searches.
        ShadowSettings.setCanDrawOverlays(true);
        // Added to the sensor manager before the service is created, so the service can find an
        // accelerometer when it starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(accelerometer);
        TestState.settings().edit().putBoolean("FLOATING_WINDOW", true).putInt("VIDEO_COUNTDOWN", 0).commit();
        // Creating the service after these settings are committed lets it read them at creation;
        // the idle then runs any work it posted.
        Robolectric.buildService(FNCY_ScreenRecordService.class).create();
        shadowOf(getMainLooper()).idle();
    }

    private View floating(int id) {
        // Each helper first finds the overlay that contains the marker id and then searches inside
        // it; overlayWith returns null when no such overlay exists, so a lookup then throws.
        return TestState.overlayWith(R.id.mainButton).findViewById(id);
    }

    private View controls(int id) {
        return TestState.overlayWith(R.id.menu_layout).findViewById(id);
    }

    private void stroke(View view, float x1, float y1, float x2, float y2) {
        // DOWN, MOVE and UP at 0, 10 and 20 ms form one stroke from (x1, y1) to (x2, y2), which
        // the drawing view records as one entry.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private void shake() {
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{40f, 0f, 9.8f}).build());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theDrawButtonOpensADrawingWindowWithItsControls() {
        // Tapping the main floating button reveals its tool buttons, so the draw button can then
        // be clicked.
        tap(floating(R.id.mainButton));
        floating(R.id.draw_floating_btn).performClick();
        View window = TestState.overlayWith(R.id.single_touch_view);
        FNCY_MainDrawingView drawing = window.findViewById(R.id.single_touch_view);
        assertNotNull(drawing.getBackground());

        // Opening the brush panel hides the main menu, and the seek bar value of 30 becomes the
        // width of the next stroke.
        controls(R.id.brush_button).performClick();
        assertEquals(View.VISIBLE, controls(R.id.brush_layout).getVisibility());
        assertEquals(View.GONE, controls(R.id.menu_layout).getVisibility());
        ((SeekBar) controls(R.id.height_seekbar)).setProgress(30);
        controls(R.id.brush_close).performClick();
        // Choosing circle marks that button pressed and curve unpressed, and the next stroke is
        // recorded with type "circle".
        controls(R.id.shape_button).performClick();
        controls(R.id.circle_button).performClick();
        assertEquals(R.drawable.shape_circle_press, TestState.imageOf(controls(R.id.circle_button)));
        assertEquals(R.drawable.shape_curve_unpress, TestState.imageOf(controls(R.id.curve_button)));
        controls(R.id.shape_close).performClick();
        assertEquals(View.VISIBLE, controls(R.id.menu_layout).getVisibility());
        // Each stroke appends one entry to mFNCYDrawModel, so the circle is entry 0 and the eraser
        // stroke entry 1.
        stroke(drawing, 50, 50, 80, 90);
        assertEquals("circle", drawing.mFNCYDrawModel.get(0).getType());
        assertEquals(30f, drawing.mFNCYDrawModel.get(0).getPaint().getStrokeWidth(), 0f);

        controls(R.id.erase_button).performClick();
        assertEquals(R.drawable.folating_erase_press, TestState.imageOf(controls(R.id.erase_button)));
        stroke(drawing, 50, 50, 80, 90);
        assertEquals("eraser", drawing.mFNCYDrawModel.get(1).getType());
        // Undo drops the last of the two entries, redo brings it back, and clear removes them all.
        controls(R.id.undo_button).performClick();
        assertEquals(1, drawing.mFNCYDrawModel.size());
        controls(R.id.redo_button).performClick();
        assertEquals(2, drawing.mFNCYDrawModel.size());
        controls(R.id.clear_button).performClick();
        assertEquals(0, drawing.mFNCYDrawModel.size());

        // Hide toggles the drawing window's visibility and the button's image, and a second press
        // shows the window again.
        controls(R.id.hide_button).performClick();
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(R.drawable.folating_show_press, TestState.imageOf(controls(R.id.hide_button)));
        controls(R.id.hide_button).performClick();
        assertEquals(View.VISIBLE, window.getVisibility());
        // The notification's draw action hides the drawing view, and the floating draw button
        // shows it again.
        tapNotification("Draw Screen");
        assertEquals(View.GONE, drawing.getVisibility());
        floating(R.id.draw_floating_btn).performClick();
        assertEquals(View.VISIBLE, drawing.getVisibility());

        // Closing removes both the drawing window and the control panel, and the notification's
        // draw action can then create them anew.
        controls(R.id.main_close).performClick();
        assertNull(TestState.overlayWith(R.id.single_touch_view));
        assertNull(TestState.overlayWith(R.id.menu_layout));
        tapNotification("Draw Screen");
        assertNotNull(TestState.overlayWith(R.id.single_touch_view));
    }

    @Test
    public void theCameraButtonShowsTheCameraPreviewAndStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Camera 0 gets default info and camera 1 faces front, so an opened id of 1 shows the
        // front camera was chosen.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        tap(floating(R.id.mainButton));
        floating(R.id.camera_floating_btn).performClick();
        assertEquals(FNCY_CameraRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(FNCY_ScreenRecordService.FLAG_CAMERA);

        // Building the camera service plays the part of the system starting it, and that is
        // expected to add the preview overlay.
        ServiceController<FNCY_CameraRecordService> camera = Robolectric.buildService(FNCY_CameraRecordService.class).create();
        SurfaceView preview = TestState.overlayWith(R.id.camera_preview).findViewById(R.id.camera_preview);
        // the preview's surface comes up, as the device's window makes it
        SurfaceHolder holder = preview.getHolder();
        // The camera is expected to open from surfaceCreated, so these callbacks are invoked by
        // hand before the opened id is checked.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // A second press stops the camera service and clears FLAG_CAMERA; destroying the service
        // afterwards removes the preview overlay.
        floating(R.id.camera_floating_btn).performClick();
        assertEquals(FNCY_CameraRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(FNCY_ScreenRecordService.FLAG_CAMERA);
        camera.destroy();
        assertNull(TestState.overlayWith(R.id.camera_preview));
    }

    @Test
    public void withoutCameraPermissionItIsAskedForAndTheOverlayStartsWhenGranted() {
        // Without camera permission, the notification's camera action opens the permission
        // activity with type "camera" instead of the camera service.
        tapNotification("Camera Screen");
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_StoragePermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("camera", ask.getStringExtra("type"));
        FNCY_StoragePermissionActivity permission = Robolectric.buildActivity(FNCY_StoragePermissionActivity.class, ask).create().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set before the callback so the activity sees the permission as held,
        // whether it reads the result array or checks the actual state.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Request code 11111 with a result of 0, PERMISSION_GRANTED, is expected to finish the
        // activity and start the camera service.
        permission.onRequestPermissionsResult(11111, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(permission.isFinishing());
        assertEquals(FNCY_CameraRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(FNCY_ScreenRecordService.FLAG_CAMERA);
    }

    @Test
    public void aShakeWithItsSettingOffDoesNothing() {
        // SHAKINGIS is left unset, so the shake must start nothing.
        shake();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aShakeTakesAScreenshot() {
        TestState.settings().edit().putBoolean("SHAKINGIS", true).commit();
        shake();
        // Storage is not granted, so the screenshot path first opens the permission activity with
        // type "storage".
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_StoragePermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("storage", ask.getStringExtra("type"));
    }

    @Test
    public void aShakeStopsARunningRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TestState.settings().edit().putBoolean("SHAKINGIS", true).commit();
        Device.encoderProfiles();
        // RESULT_CODE and DATA hold an accepted screen capture result, so the notification's
        // record action can create the recorder without a prompt.
        FNCY_ScreenRecordService.RESULT_CODE = Activity.RESULT_OK;
        FNCY_ScreenRecordService.DATA = Device.consent();
        tapNotification("Record Screen");
        assertNotNull(FNCY_ScreenRecordService.mMediaRecorder);
        // A shake during recording is expected to release the recorder, leaving the static field
        // null.
        shake();
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
    }
}
