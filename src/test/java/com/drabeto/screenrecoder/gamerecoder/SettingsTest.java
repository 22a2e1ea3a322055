/*
 * Drives the settings screen under Robolectric by tapping its views and checking three things: the
 * values left in the SCREEN_RECORD_SETTINGS preferences, the drawable resource each switch image
 * was made from, and the windows or services the switches start and stop. Each test resets the
 * app's static fields first, and opens the screen through open(), which runs it up to resumed.
 * Taps within a test build on one another, so each expected value depends on the taps made before
 * it.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_CameraRecordService;
import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so the lifecycle can be driven past resume, as the first test does with pause, stop and
     * destroy.
     */
    private ActivityController<FNCY_SettingsActivity> controller;
    private FNCY_SettingsActivity activity;

    @Before
    public void setUp() {
        TestState.reset();
    }

    private void open() {
        // setup() takes the activity through create, start, resume and the first layout, so its
        // views can be tapped at once.
        controller = Robolectric.buildActivity(FNCY_SettingsActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void eachPreferenceIsStoredWhereTheServiceReadsIt() {
        open();
        // Both static flags are set by the time setup() returns; the end of this test checks that
        // they are cleared again.
        assertTrue(FNCY_SettingsActivity.SETTINGSISCREATED && FNCY_SettingsActivity.SETTINGSISRESUME);
        click(R.id.settings_hide_view);
        click(R.id.settings_ss_hide_view);
        click(R.id.settings_shaking);
        assertTrue(TestState.settings().getBoolean("HIDEVIEW", false));
        assertTrue(TestState.settings().getBoolean("SSHIDEVIEW", false));
        assertTrue(TestState.settings().getBoolean("SHAKINGIS", false));
        // imageOf reads the resource id the ImageView's drawable was created from, so this checks
        // the switch picture and not just the stored flag.
        assertEquals(R.drawable.settings_on, TestState.imageOf(activity.findViewById(R.id.settings_shaking)));
        click(R.id.settings_shaking);
        assertFalse(TestState.settings().getBoolean("SHAKINGIS", true));
        assertEquals(R.drawable.settings_off, TestState.imageOf(activity.findViewById(R.id.settings_shaking)));

        // One tap on each of the four choices; the assertions below give the value each one then
        // holds: resolution 1080, quality 1, 60 frames and a countdown of 5.
        click(R.id.settings_resolution);
        click(R.id.settings_quality);
        click(R.id.settings_framerate);
        click(R.id.settings_countdown);
        assertEquals(1080, TestState.settings().getInt("VIDEO_RESOLUTION", 0));
        assertEquals("1080p", ((TextView) activity.findViewById(R.id.settings_resolution)).getText().toString());
        assertEquals(1, TestState.settings().getInt("VIDEO_QUALITY", 0));
        assertEquals(60, TestState.settings().getInt("VIDEO_FRAMERATE", 0));
        assertEquals(5, TestState.settings().getInt("VIDEO_COUNTDOWN", 0));
        // A second tap on the resolution changes 1080 to 240.
        click(R.id.settings_resolution);
        assertEquals(240, TestState.settings().getInt("VIDEO_RESOLUTION", 0));

        click(R.id.settings_privacy);
        // The privacy tap must start the policy screen as the next activity.
        assertEquals(FNCY_PrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertFalse(FNCY_SettingsActivity.SETTINGSISRESUME);
        // After destroy, both the created flag and the static camera switch must be cleared.
        controller.stop().destroy();
        assertFalse(FNCY_SettingsActivity.SETTINGSISCREATED);
        assertNull(FNCY_SettingsActivity.mCameraSwitch);
    }

    @Test
    public void theFloatingScreenshotSwitchShowsAndRemovesTheButtonWhileTheServiceRuns() {
        // Lets the overlay permission check pass, so the floating button can be added.
        ShadowSettings.setCanDrawOverlays(true);
        // The service is created before the screen opens, since the button is shown only while the
        // service runs.
        Robolectric.buildService(FNCY_ScreenRecordService.class).create();
        open();
        click(R.id.settings_floating_ss);
        assertTrue(TestState.settings().getBoolean("FLOATING_SS", false));
        // overlayWith searches every view held by the window manager, so non-null means the
        // button's window was added, and the null check below means it was removed.
        assertNotNull(TestState.overlayWith(R.id.screenshot_floating_btn));
        click(R.id.settings_floating_ss);
        assertFalse(TestState.settings().getBoolean("FLOATING_SS", true));
        assertNull(TestState.overlayWith(R.id.screenshot_floating_btn));
    }

    @Test
    public void theCameraSwitchStartsAndStopsTheCameraOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Grants the camera permission, alongside the overlay permission above, before the first
        // tap.
        app.grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(FNCY_ScreenRecordService.class).create();
        open();
        assertEquals(R.drawable.settings_off, TestState.imageOf(activity.findViewById(R.id.settings_camera)));
        click(R.id.settings_camera);
        // The first tap must start the camera service, set the shared FLAG_CAMERA and turn the
        // image on; the second tap below reverses all three, with the service now reported as
        // stopped.
        assertEquals(FNCY_CameraRecordService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(FNCY_ScreenRecordService.FLAG_CAMERA);
        assertEquals(R.drawable.settings_on, TestState.imageOf(activity.findViewById(R.id.settings_camera)));
        click(R.id.settings_camera);
        assertEquals(FNCY_CameraRecordService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(FNCY_ScreenRecordService.FLAG_CAMERA);
        assertEquals(R.drawable.settings_off, TestState.imageOf(activity.findViewById(R.id.settings_camera)));
    }
}
