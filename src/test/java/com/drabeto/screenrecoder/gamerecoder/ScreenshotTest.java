/*
 * Covers screenshots taken through the service's image reader: consent, storage permission, saving
 * the frame as JPEG, and the result window's edit, view, delete, share and close actions. The
 * Config installs the Device.NoCallbackRequired and Device.FramePixels shadows. setUp creates the
 * service without a start command, with the screenshot button floating. frame() feeds one
 * solid-colour frame through Device.screenFrame, drains the looper, and picks the file with the
 * greatest name in ScreenRecoder/ScreenShots. Consent is either answered on the consent screen or
 * stored in the service's static RESULT_CODE and DATA.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tap;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tapNotification;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.touch;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.NoCallbackRequired.class, Device.FramePixels.class})
public class ScreenshotTest {

    private Application app;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        TestState.settings().edit().putBoolean("FLOATING_SS", true).commit();
        // Only create is called, so no start command runs; the idle lets the service finish adding
        // the screenshot button before tests look it up.
        Robolectric.buildService(FNCY_ScreenRecordService.class).create();
        shadowOf(getMainLooper()).idle();
    }

    private void storedConsent() {
        FNCY_ScreenRecordService.RESULT_CODE = Activity.RESULT_OK;
        FNCY_ScreenRecordService.DATA = Device.consent();
    }

    private View ssButton() {
        return TestState.overlayWith(R.id.screenshot_floating_btn).findViewById(R.id.screenshot_floating_btn);
    }

    /** The screen's next frame reaches the reader; returns the screenshot it leaves. */
    private File frame(int color) {
        Device.screenFrame(color);
        shadowOf(getMainLooper()).idle();
        File[] shots = new File(FNCY_Help.createDirs(app, "ScreenRecoder", "ScreenShots")).listFiles();
        File newest = shots[0];
        // File names are compared as strings, so the greatest name is taken as the newest shot.
        for (File shot : shots) if (shot.getName().compareTo(newest.getName()) > 0) newest = shot;
        return newest;
    }

    private View result(int id) {
        return TestState.overlayWith(id).findViewById(id);
    }

    @Test
    public void theFloatingButtonAsksForConsentOnceAndSavesTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(ssButton());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_PermissionAskActivity.class.getName(), ask.getComponent().getClassName());
        // The consent request is tagged as a screenshot through its type extra.
        assertEquals("ScreenShot", ask.getStringExtra("type"));
        FNCY_PermissionAskActivity consent = Robolectric.buildActivity(FNCY_PermissionAskActivity.class, ask).create().get();
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Device.consent());

        File shot = frame(Color.RED);
        assertTrue(shot.getName().matches("\\d+\\.jpeg"));
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        // The saved image is 320 by 470, and the sample pixel at (160, 200) must be close to pure
        // red; the margins leave room for JPEG loss.
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
        int pixel = saved.getPixel(160, 200);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15 && Color.blue(pixel) < 15);
        // No recording is running, so the projection is cleared once the shot is saved.
        assertNull(FNCY_ScreenRecordService.mMediaProjection);

        result(R.id.ss_edit_btn).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_EditorActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the shot as the JSON list that TestState.json builds, and removes the result
        // window.
        assertEquals(TestState.json(shot), edit.getStringExtra("list"));
        assertNull(TestState.overlayWith(R.id.ss_edit_btn));

        // The second shot follows straight from the tap, with no consent screen in between, so the
        // earlier consent is reused.
        tap(ssButton());
        frame(Color.GREEN);
        result(R.id.ss_image).performClick();
        assertEquals(FNCY_SliderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultWindowDeletesSharesClosesAndClosesItself() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storedConsent();
        tapNotification("Screenshot Screen");
        File shot = frame(Color.BLUE);
        result(R.id.ss_delete_btn).performClick();
        assertFalse(shot.exists());
        assertNull(TestState.overlayWith(R.id.ss_delete_btn));

        tapNotification("Screenshot Screen");
        frame(Color.BLUE);
        result(R.id.ss_share_btn).performClick();
        // The chooser may not have started when the click returns, so it is polled with
        // TestState.await.
        Intent chooser = TestState.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The shared copy is written to .temp/Shared.jpg under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".temp/Shared.jpg").exists());

        tapNotification("Screenshot Screen");
        frame(Color.BLUE);
        result(R.id.image_close).performClick();
        assertNull(TestState.overlayWith(R.id.image_close));
        tapNotification("Screenshot Screen");
        frame(Color.BLUE);
        // This window is replaced 2.5 s in by the next shot's. That second window must still be
        // there 2.5 s later and be gone after its own full 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // a second result window stays its own full 5 s
        tapNotification("Screenshot Screen");
        frame(Color.BLUE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNotNull(TestState.overlayWith(R.id.image_close));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(TestState.overlayWith(R.id.image_close));
    }

    @Test
    public void withoutStorageThePermissionScreenAsksAndARefusalTakesNoShot() {
        storedConsent();
        tap(ssButton());
        Intent ask = shadowOf(app).getNextStartedActivity();
        // With consent stored but no storage permission, the tap opens the storage permission
        // screen instead of taking a shot.
        assertEquals(FNCY_StoragePermissionActivity.class.getName(), ask.getComponent().getClassName());
        FNCY_StoragePermissionActivity permission = Robolectric.buildActivity(FNCY_StoragePermissionActivity.class, ask).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // A refusal shows a toast, finishes the screen and creates no image reader.
        assertEquals("grant permission first", ShadowToast.getTextOfLatestToast());
        assertTrue(permission.isFinishing());
        assertNull(FNCY_ScreenRecordService.mImageReader);
    }

    @Test
    public void aShotDuringARecordingAfterStorageIsGrantedKeepsTheRecordingGoing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Device.encoderProfiles();
        storedConsent();
        TestState.settings().edit().putInt("VIDEO_COUNTDOWN", 0).commit();
        tapNotification("Record Screen");
        // Storage is revoked after recording starts, so the shot must go through the permission
        // screen in the middle of a recording.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapNotification("Screenshot Screen");
        Intent ask = shadowOf(app).getNextStartedActivity();
        FNCY_StoragePermissionActivity permission = Robolectric.buildActivity(FNCY_StoragePermissionActivity.class, ask).create().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is reported with request code 1111 and result 0 (granted), after the shadow
        // itself grants the permission.
        permission.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        // The reader's height matches the 470-pixel frame, and after the shot both the recorder
        // and the projection stay set.
        assertEquals(470, FNCY_ScreenRecordService.mImageReader.getHeight());
        assertEquals(470, BitmapFactory.decodeFile(frame(Color.RED).getPath()).getHeight());
        assertNotNull(FNCY_ScreenRecordService.mMediaRecorder);
        assertNotNull(FNCY_ScreenRecordService.mMediaProjection);
    }

    @Test
    public void aDragIsNotATapAndARefusedConsentTakesNoShot() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View button = ssButton();
        // Dragging from x=300 to x=40 and releasing is not a tap: no activity starts, and the
        // button snaps to the left edge, x=0.
        touch(button, MotionEvent.ACTION_DOWN, 300, 100);
        shadowOf(getMainLooper()).idle();
        touch(button, MotionEvent.ACTION_MOVE, 40, 200);
        touch(button, MotionEvent.ACTION_UP, 40, 200);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ((WindowManager.LayoutParams) TestState.overlayWith(R.id.screenshot_floating_btn).getLayoutParams()).x);

        tap(button);
        Intent ask = shadowOf(app).getNextStartedActivity();
        FNCY_PermissionAskActivity consent = Robolectric.buildActivity(FNCY_PermissionAskActivity.class, ask).create().get();
        // Cancelled consent finishes the screen, creates no image reader and leaves RESULT_CODE at
        // 0.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(consent.isFinishing());
        assertNull(FNCY_ScreenRecordService.mImageReader);
        assertEquals(0, FNCY_ScreenRecordService.RESULT_CODE);
    }
}
