/*
 * Exercises the main screen's tabbed pager, its header buttons, the defaults it writes to
 * settings, and the floating-window toggle with and without overlay permission. start() builds the
 * activity through a controller kept in a field, so tests can later pause and resume it around
 * activity results. Overlay permission is set on ShadowSettings before start(). The toggle's
 * outcome is read back from the "FLOATING_WINDOW" setting, the toggle's image, the services the
 * application was asked to start, and overlays found by view id. A permission round trip is
 * simulated by delivering a result while paused and then resuming, the order a real return from
 * settings follows.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<FNCY_MainActivity> controller;
    private FNCY_MainActivity activity;

    @Before
    public void setUp() {
        // Resets shared settings and overlay records so the defaults are written fresh in each
        // test.
        TestState.reset();
    }

    private void start() {
        controller = Robolectric.buildActivity(FNCY_MainActivity.class).setup();
        activity = controller.get();
    }

    private String nextActivity() {
        // Throws NullPointerException, failing the test, when the activity started nothing,
        // because getNextStartedActivity returns null then.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Ends the pager's scroll as the device's next frame would. */
    private void settle(ViewPager pager) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    @Test
    public void tabsSwitchThePagerAndTheButtonsLeadOn() {
        start();
        SharedPreferences settings = TestState.settings();
        // A fresh install gets the defaults: floating window off, resolution 720 and countdown 3;
        // the fallbacks differ from these, so a missing key fails the check.
        assertFalse(settings.getBoolean("FLOATING_WINDOW", true));
        assertEquals(720, settings.getInt("VIDEO_RESOLUTION", 0));
        assertEquals(3, settings.getInt("VIDEO_COUNTDOWN", 0));

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Selecting a tab must move the pager and swap the tab images, so the selected tab shows
        // its press drawable and the other its unpress one.
        tabs.getTabAt(1).select();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.screenshort_press, TestState.imageOf(tabs.getTabAt(1).getCustomView()));
        assertEquals(R.drawable.screen_recordings_unpress, TestState.imageOf(tabs.getTabAt(0).getCustomView()));
        tabs.getTabAt(0).select();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.screen_recordings_press, TestState.imageOf(tabs.getTabAt(0).getCustomView()));
        // a swipe to the second page, then a tap on the first tab
        pager.setCurrentItem(1);
        settle(pager);
        // Clicking the tab's view rather than calling select() goes through the tab layout's own
        // click handling after the pager moved by itself.
        tabs.getTabAt(0).view.performClick();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());

        // The settings button opens settings, and the back button opens the exit screen instead of
        // simply closing.
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(FNCY_SettingsActivity.class.getName(), nextActivity());
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(FNCY_ExitActivity.class.getName(), nextActivity());
    }

    @Test
    public void theDefaultsAreWrittenOnlyOnce() {
        // Only two keys are stored beforehand; start() must keep the stored 1080, and since the
        // defaults are skipped as a whole, no countdown key appears either.
        TestState.settings().edit().putBoolean("FLOATING_WINDOW", false).putInt("VIDEO_RESOLUTION", 1080).commit();
        start();
        assertEquals(1080, TestState.settings().getInt("VIDEO_RESOLUTION", 0));
        assertFalse(TestState.settings().contains("VIDEO_COUNTDOWN"));
    }

    @Test
    public void withOverlayPermissionTheToggleStartsAndRemovesTheFloatingWindow() {
        // With overlay permission already held, the toggle needs no trip to the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        activity.findViewById(R.id.main_toggle_button).performClick();
        assertTrue(TestState.settings().getBoolean("FLOATING_WINDOW", false));
        assertEquals(R.drawable.on, TestState.imageOf(activity.findViewById(R.id.main_toggle_button)));
        // The toggle asks the application to start the recorder service; building the service next
        // plays the system's part and is expected to add the floating button overlay.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FNCY_ScreenRecordService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(FNCY_ScreenRecordService.class).create();
        assertNotNull(TestState.overlayWith(R.id.mainButton));

        // A second click turns the window off, and the overlay holding the main button is expected
        // to be removed.
        activity.findViewById(R.id.main_toggle_button).performClick();
        assertFalse(TestState.settings().getBoolean("FLOATING_WINDOW", true));
        assertEquals(R.drawable.off, TestState.imageOf(activity.findViewById(R.id.main_toggle_button)));
        assertNull(TestState.overlayWith(R.id.mainButton));
    }

    @Test
    public void withoutOverlayPermissionTheToggleAsksAndStoresTheRealGrantOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        activity.findViewById(R.id.main_toggle_button).performClick();
        // Without permission, the toggle opens the overlay permission screen for a result and
        // leaves the setting off until that result arrives.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertFalse(TestState.settings().getBoolean("FLOATING_WINDOW", true));

        // The grant changes before the result returns, and the code is RESULT_CANCELED, so the
        // activity is expected to go by the actual permission state, not the result code.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing first mirrors a real return, where onActivityResult runs while paused and
        // onResume follows.
        controller.pause();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Overlay Permission Granted :)", ShadowToast.getTextOfLatestToast());
        controller.resume();
        assertTrue(TestState.settings().getBoolean("FLOATING_WINDOW", false));
        assertEquals(R.drawable.on, TestState.imageOf(activity.findViewById(R.id.main_toggle_button)));
        assertEquals(FNCY_ScreenRecordService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedOverlayIsStoredAndAVendorAutoStartScreenOpensFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        // Registering this vendor auto-start screen with the package manager makes the toggle open
        // it as well as the overlay screen.
        ComponentName vendor = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(vendor);
        start();
        activity.findViewById(R.id.main_toggle_button).performClick();
        // the overlay screen is asked for last, so it is the newest start
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The vendor screen is the second of the two starts read back.
        assertEquals(vendor, shadowOf(activity).getNextStartedActivity().getComponent());

        controller.pause();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // With permission still refused, the cancelled result gives the denied toast, and the
        // setting stays off after resume.
        assertEquals("Overlay Permission Denied :(", ShadowToast.getTextOfLatestToast());
        controller.resume();
        assertFalse(TestState.settings().getBoolean("FLOATING_WINDOW", true));
        assertEquals(R.drawable.off, TestState.imageOf(activity.findViewById(R.id.main_toggle_button)));
    }
}
