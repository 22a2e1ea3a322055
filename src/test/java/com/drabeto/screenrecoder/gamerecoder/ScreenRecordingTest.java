/*
 * Walks the screen-recording flow end to end: consent, permissions, countdown, MediaRecorder
 * setup, pause and resume, stop, and the result window that plays, deletes or shares the file.
 * setUp resets TestState, allows overlays, sets encoder profiles through Device, and writes
 * settings with both floating windows on and no countdown. Each test then grants or withholds
 * permissions and either stores consent in the service's static RESULT_CODE and DATA or answers
 * the consent screen. State is read from the service's static mMediaRecorder and mVirtualDisplay
 * and from the overlays TestState tracks. The shadow recorder writes no file, so
 * encoderWritesTheFile creates it and then lets 500 ms pass.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.shade;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tap;
import static com.drabeto.screenrecoder.gamerecoder.RecorderServiceTest.tapNotification;
import static org.junit.Assert.assertArrayEquals;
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
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {

    private Application app;
    private FNCY_ScreenRecordService service;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Device.encoderProfiles();
        TestState.settings().edit().putBoolean("FLOATING_WINDOW", true).putBoolean("FLOATING_SS", true)
                .putInt("VIDEO_COUNTDOWN", 0).putInt("VIDEO_QUALITY", 5).putInt("VIDEO_FRAMERATE", 30).commit();
    }

    /**
     * Started per test rather than in setUp, so each test can change settings, permissions and
     * stored consent first.
     */
    private void startService() {
        service = Robolectric.buildService(FNCY_ScreenRecordService.class).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
    }

    private View floating(int id) {
        return TestState.overlayWith(R.id.mainButton).findViewById(id);
    }

    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps record on the floating button; returns the activity the service starts. */
    private Intent recordFromTheFloatingButton() {
        // The tap expands the floating panel; its record button then starts either the consent or
        // the permission activity, which is returned here.
        tap(floating(R.id.mainButton));
        floating(R.id.record_floating_btn).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The consent screen, answered by the user as given. */
    private void answerConsent(Intent ask, int result) {
        FNCY_PermissionAskActivity consent = Robolectric.buildActivity(FNCY_PermissionAskActivity.class, ask).create().get();
        // The consent activity asks for a result as soon as it is created. That request is
        // answered directly with the given code, carrying Device.consent() as data only on
        // RESULT_OK.
        Intent request = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(request, result, result == Activity.RESULT_OK ? Device.consent() : null);
        shadowOf(getMainLooper()).idle();
    }

    private ShadowMediaRecorder recorder() {
        // Works only while mMediaRecorder is set, that is, between the start and the stop of a
        // recording.
        return shadowOf(FNCY_ScreenRecordService.mMediaRecorder);
    }

    /** What the device's encoder does: the recording's file is there soon after it stops. */
    private File encoderWritesTheFile(String path) throws IOException {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are written here because nothing else creates a file at the recorder's
            // output path.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Half a second of idle runs what the service posts after stop, which, by the asserts that
        // follow, includes showing the result window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return file;
    }

    /** Record and stop from the notification; the encoder leaves the file and its result window shows. */
    private File recordAndStop() throws IOException {
        tapNotification("Record Screen");
        // The path is read before stop, since stopping clears mMediaRecorder.
        String path = recorder().getOutputPath();
        tapNotification("Stop Screen");
        return encoderWritesTheFile(path);
    }

    private long windowsWith(int id) {
        // Counts every overlay containing the id, so a window added twice shows up as 2, where
        // overlayWith would return only one.
        return TestState.overlays().stream().filter(window -> window.findViewById(id) != null).count();
    }

    @Test
    public void theFirstRecordingAsksForConsentCountsDownRecordsAndStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // With a countdown of 3, the overlay reads 2 after one second and no recorder exists yet.
        // After three seconds in all, the overlay is gone and recording has begun.
        TestState.settings().edit().putInt("VIDEO_COUNTDOWN", 3).putInt("VIDEO_RESOLUTION", 1080).commit();
        startService();
        Intent ask = recordFromTheFloatingButton();
        assertEquals(FNCY_PermissionAskActivity.class.getName(), ask.getComponent().getClassName());
        // While consent is asked, both floating windows are removed.
        assertNull(TestState.overlayWith(R.id.mainButton));
        assertNull(TestState.overlayWith(R.id.screenshot_floating_btn));

        answerConsent(ask, Activity.RESULT_OK);
        TextView countdown = (TextView) TestState.overlayWith(R.id.timer_textview).findViewById(R.id.timer_textview);
        assertEquals("3", countdown.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown.getText().toString());
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(TestState.overlayWith(R.id.timer_textview));

        String path = recorder().getOutputPath();
        // The file goes under ScreenRecoder/ScreenRecordings, named SR- followed by digits and
        // .mp4.
        assertTrue(path.matches(".*/ScreenRecoder/ScreenRecordings/SR-\\d+\\.mp4"));
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder().getVideoSource());
        assertEquals(320, recorder().getVideoWidth());
        assertEquals(470, recorder().getVideoHeight());
        assertEquals(40_000_000, recorder().getVideoEncodingBitRate());
        assertEquals(30, recorder().getVideoFrameRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertNotNull(FNCY_ScreenRecordService.mVirtualDisplay);

        // Two seconds of recording advance the floating timer to 00:02 and swap record for pause,
        // both in the panel and in the shade.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", ((TextView) floating(R.id.main_timer)).getText().toString());
        assertEquals(View.VISIBLE, floating(R.id.main_timer).getVisibility());
        assertEquals(View.VISIBLE, floating(R.id.pause_floating_btn).getVisibility());
        assertEquals(View.GONE, floating(R.id.record_floating_btn).getVisibility());
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.pause_btn).getVisibility());
        assertEquals(View.GONE, shade(service).findViewById(R.id.record_btn).getVisibility());

        floating(R.id.pause_floating_btn).performClick();
        assertEquals(View.VISIBLE, floating(R.id.play_floating_btn).getVisibility());
        assertEquals(View.GONE, floating(R.id.pause_floating_btn).getVisibility());
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.play_btn).getVisibility());
        // Three seconds paused leave the timer at 00:02, so the clock does not count during a
        // pause.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:02", ((TextView) floating(R.id.main_timer)).getText().toString());

        // the settings now hide the floating buttons while recording; they come back once each
        TestState.settings().edit().putBoolean("HIDEVIEW", true).putBoolean("SSHIDEVIEW", true).commit();
        // With HIDEVIEW and SSHIDEVIEW now on, stop must add each floating window back exactly
        // once; windowsWith would catch a duplicate.
        floating(R.id.stop_floating_btn).performClick();
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.record_btn).getVisibility());
        assertEquals(1, windowsWith(R.id.mainButton));
        assertEquals(1, windowsWith(R.id.screenshot_floating_btn));
        File video = encoderWritesTheFile(path);
        View result = TestState.overlayWith(R.id.sr_notifier_play);
        assertNotNull(result);
        // Play hands the file to the player as the JSON list that TestState.json builds, and
        // removes the result window.
        result.findViewById(R.id.sr_notifier_play).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(TestState.json(video), player.getStringExtra("list"));
        assertNull(TestState.overlayWith(R.id.sr_notifier_play));

        // stopped while paused, the next recording's timer starts again at 00:00
        TestState.settings().edit().putBoolean("HIDEVIEW", false).putInt("VIDEO_COUNTDOWN", 0).commit();
        // The last recording stopped while paused at 00:02, so this checks that the timer starts
        // again at 00:00 instead of resuming.
        recordFromTheFloatingButton();
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00", ((TextView) floating(R.id.main_timer)).getText().toString());
    }

    @Test
    public void withOnlyTheScreenshotButtonFloatingAStoredConsentRecordsFromTheNotificationAndTheResultWindowDeletesSharesAndCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Stored consent skips the consent screen. With FLOATING_WINDOW off, only the screenshot
        // button floats, so recording is driven from the notification.
        FNCY_ScreenRecordService.RESULT_CODE = Activity.RESULT_OK;
        FNCY_ScreenRecordService.DATA = Device.consent();
        TestState.settings().edit().putBoolean("FLOATING_WINDOW", false).commit();
        startService();

        tapNotification("Record Screen");
        String path = recorder().getOutputPath();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        // Pause and play each swap the shade's button to the other one.
        tapNotification("Pause Screen");
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.play_btn).getVisibility());
        tapNotification("Play Screen");
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.pause_btn).getVisibility());
        tapNotification("Stop Screen");
        File video = encoderWritesTheFile(path);
        // Delete removes both the file and the result window.
        TestState.overlayWith(R.id.video_delete).findViewById(R.id.video_delete).performClick();
        assertFalse(video.exists());
        assertNull(TestState.overlayWith(R.id.video_delete));

        recordAndStop();
        TestState.overlayWith(R.id.video_share).findViewById(R.id.video_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertNull(TestState.overlayWith(R.id.video_share));

        // This window is replaced 2.5 s in by the next recording's. That second window must still
        // be there 2.5 s later and be gone after its own full 5 s.
        recordAndStop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // a second result window stays its own full 5 s
        recordAndStop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNotNull(TestState.overlayWith(R.id.video_close));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(TestState.overlayWith(R.id.video_close));
    }

    @Test
    public void aRefusedConsentGivesTheFloatingWindowsBack() {
        startService();
        // Cancelled consent gives back both floating windows and creates no recorder.
        answerConsent(recordFromTheFloatingButton(), Activity.RESULT_CANCELED);
        assertNotNull(TestState.overlayWith(R.id.mainButton));
        assertNotNull(TestState.overlayWith(R.id.screenshot_floating_btn));
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
    }

    @Test
    public void aRefusedStorageRecordsNothingAndGivesTheFloatingWindowsBack() {
        FNCY_ScreenRecordService.RESULT_CODE = Activity.RESULT_OK;
        FNCY_ScreenRecordService.DATA = Device.consent();
        startService();
        Intent ask = recordFromTheFloatingButton();
        // Consent is stored but no permission is granted, so the record tap opens the
        // audio-and-storage permission activity instead of recording.
        assertEquals(FNCY_AudioStoragePermissionActivity.class.getName(), ask.getComponent().getClassName());
        FNCY_AudioStoragePermissionActivity permission = Robolectric.buildActivity(FNCY_AudioStoragePermissionActivity.class, ask).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Both requests are denied (-1 each); the activity finishes, nothing is recorded and both
        // floating windows return.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertTrue(permission.isFinishing());
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
        assertNotNull(TestState.overlayWith(R.id.mainButton));
        assertNotNull(TestState.overlayWith(R.id.screenshot_floating_btn));
    }

    @Test
    public void aDeniedMicrophoneRecordsWithoutSound() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FNCY_ScreenRecordService.RESULT_CODE = Activity.RESULT_OK;
        FNCY_ScreenRecordService.DATA = Device.consent();
        startService();
        tapNotification("Record Screen");
        Intent ask = shadowOf(app).getNextStartedActivity();
        FNCY_AudioStoragePermissionActivity permission = Robolectric.buildActivity(FNCY_AudioStoragePermissionActivity.class, ask).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // Only storage is granted here, so only RECORD_AUDIO is requested.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // A denied microphone sets RECORD_AUDIO_FLAG, and recording goes on with audio encoder 0,
        // where a granted microphone gives 9 in the next test.
        assertTrue(TestState.settings().getBoolean("RECORD_AUDIO_FLAG", false));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals(0, recorder().getAudioEncoder());
    }

    @Test
    public void theSystemEndingTheCaptureStopsTheRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        startService();
        answerConsent(recordFromTheFloatingButton(), Activity.RESULT_OK);
        MediaRecorder recorder = FNCY_ScreenRecordService.mMediaRecorder;
        assertEquals(9, shadowOf(recorder).getAudioEncoder());
        String path = recorder().getOutputPath();
        // Calling onStop on Device.projectionCallback ends the capture from the system's side; the
        // service must then release and clear its recorder.
        Device.projectionCallback.onStop();
        shadowOf(getMainLooper()).idle();
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // the notification still offers stop; tapping it shows the recording
        tapNotification("Stop Screen");
        encoderWritesTheFile(path);
        assertNotNull(TestState.overlayWith(R.id.sr_notifier_play));
        assertEquals(View.VISIBLE, shade(service).findViewById(R.id.record_btn).getVisibility());
    }

    @Test
    @Config(shadows = Device.RefusingEncoder.class)
    public void anEncoderThatRefusesTheSettingsLeavesNoRecordingAndGivesTheButtonsBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        startService();
        answerConsent(recordFromTheFloatingButton(), Activity.RESULT_OK);
        assertNull(FNCY_ScreenRecordService.mMediaRecorder);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(TestState.overlayWith(R.id.sr_notifier_play));
        // The recordings folder that createDirs returns must hold no file, and each floating
        // window must be back exactly once.
        assertEquals(0, new File(FNCY_Help.createDirs(app, "ScreenRecoder", "ScreenRecordings")).list().length);
        assertEquals(1, windowsWith(R.id.mainButton));
        assertEquals(1, windowsWith(R.id.screenshot_floating_btn));
    }
}
