/*
 * Drives the splash screen's timed hand-off to the next screen under different permission grants
 * and locales. Each test builds the splash activity and advances the main looper's clock by a set
 * amount. It then inspects which activity the splash started and whether the splash finished
 * itself; launchAndWait() bundles that sequence and insists any start comes with finishing. A
 * locale qualifier switches between runs where a consent dialog appears at launch and runs where
 * it does not, and the "consentpreff" file records whether that step completed. Leaving the splash
 * early must cancel its pending start.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Advancing the looper clock fires the delayed posts that fall due within the span; the
     * returned intent is null when nothing was started.
     */
    private Intent launchAndWait(int seconds) {
        FNCY_SplashActivity splash = Robolectric.buildActivity(FNCY_SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void freshInstallOpensThePermissionScreenAfterTenSeconds() {
        FNCY_SplashActivity splash = Robolectric.buildActivity(FNCY_SplashActivity.class).setup().get();
        // 9900 ms is just under the ten-second delay, so no screen may have started yet; the next
        // 100 ms brings the clock to exactly 10 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(FNCY_PermissionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storageAndCameraGrantedOpensTheMainScreen() {
        // With storage and camera both granted, the splash goes straight to the main screen
        // instead of the permission screen.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(FNCY_MainActivity.class.getName(), launchAndWait(10).getComponent().getClassName());
    }

    @Test
    public void outsideTheEeaTheConsentStepIsSkipped() {
        launchAndWait(10);
        Context app = RuntimeEnvironment.getApplication();
        // Without a region qualifier the consent flag stays unset, and the default false shows the
        // step never ran.
        assertFalse(app.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aFirstLaunchInTheEeaGoesThroughTheConsentStep() {
        Context app = RuntimeEnvironment.getApplication();
        FNCY_SplashActivity splash = Robolectric.buildActivity(FNCY_SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Cancelling the dialog still completes the step: the flag is expected true and the
        // permission screen still opens after the delay.
        consent.cancel();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(consent.isShowing());
        assertEquals(FNCY_PermissionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aConsentDialogLeftOpenPastTheDelayStillLeadsOn() {
        // The dialog is never answered here, yet after ten seconds the permission screen must open
        // anyway.
        assertEquals(FNCY_PermissionActivity.class.getName(), launchAndWait(10).getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashDuringItsDelayOpensNoFurtherScreen() {
        ActivityController<FNCY_SplashActivity> controller = Robolectric.buildActivity(FNCY_SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Back is pressed five seconds into the ten-second delay, and the activity is then
        // destroyed so its lifecycle callbacks run before the rest of the time passes.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Ten more seconds pass the original deadline, so a start still pending would show up as a
        // next started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
