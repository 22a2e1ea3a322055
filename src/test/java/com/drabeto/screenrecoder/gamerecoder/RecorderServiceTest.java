/*
 * Exercises the foreground recording service's floating windows and notification controls under
 * Robolectric. Each test starts from setUp, which resets TestState, allows overlays, turns on both
 * floating windows in the settings, then creates and starts the service and drains the main looper
 * before any assertion. The static helpers touch, tap, tapNotification and shade are also used by
 * the recording and screenshot tests, so their behaviour is shared across all three. Taps go
 * through dispatchTouchEvent with the looper drained between down and up. Notification actions go
 * out as package-scoped broadcasts, and the shade is rebuilt from the last foreground
 * notification's RemoteViews.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

    private Application app;
    private ServiceController<FNCY_ScreenRecordService> controller;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed before the service is created, because its floating windows
        // are looked up right after it starts.
        ShadowSettings.setCanDrawOverlays(true);
        TestState.settings().edit()
                .putBoolean("FLOATING_WINDOW", true).putBoolean("FLOATING_SS", true).commit();
        // startCommand(0, 1) passes no flags and start id 1; the idle afterwards runs whatever the
        // service posted while starting.
        controller = Robolectric.buildService(FNCY_ScreenRecordService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, so the event carries only the action and
        // the coordinates, which are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap: the frames between the finger's down and up run in between. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 300);
        // Draining the looper here runs anything posted on ACTION_DOWN before the up arrives;
        // without it the up would land before those frames.
        shadowOf(getMainLooper()).idle();
        touch(view, MotionEvent.ACTION_UP, 5, 300);
    }

    private View floating(int id) {
        // The controls are looked up in whichever overlay holds mainButton, so calling this after
        // that window is removed throws a NullPointerException.
        return TestState.overlayWith(R.id.mainButton).findViewById(id);
    }

    /** Sends a notification button's action to the service, as a tap in the shade does. */
    static void tapNotification(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and the looper is drained so the
        // service has handled the action before the caller asserts.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    /** The notification's buttons as the shade shows them. */
    static View shade(FNCY_ScreenRecordService service) {
        Application app = RuntimeEnvironment.getApplication();
        // apply inflates the RemoteViews into a new view, so the result shows the notification as
        // last posted, not the service's live state.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void theServiceRunsInTheForegroundWithItsFloatingButtonsAndATapExpandsAndCollapses() {
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(R.layout.fncy_notification_layout, notification.contentView.getLayoutId());
        View shade = shade(controller.get());
        // Before any recording the shade offers record and hides pause.
        assertEquals(View.VISIBLE, shade.findViewById(R.id.record_btn).getVisibility());
        assertEquals(View.GONE, shade.findViewById(R.id.pause_btn).getVisibility());
        assertNotNull(TestState.overlayWith(R.id.screenshot_floating_btn));
        View main = floating(R.id.mainButton);

        tap(main);
        assertEquals(View.VISIBLE, floating(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, floating(R.id.camera_floating_btn).getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        // The expanded panel collapses on its own; three seconds of idle is enough for that timer
        // to fire and bring mainButton back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, floating(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());

        tap(main);
        // The close button collapses the panel at once instead of waiting for the timer.
        floating(R.id.close_floating_btn).performClick();
        assertEquals(View.GONE, floating(R.id.layout1).getVisibility());
    }

    @Test
    public void aDragSnapsToTheNearerEdgeAndADropOnTheCloseTargetRemovesTheButton() {
        View main = floating(R.id.mainButton);
        // Holding the finger down shows the close-target overlay.
        touch(main, MotionEvent.ACTION_DOWN, 5, 100);
        shadowOf(getMainLooper()).idle();
        assertNotNull(TestState.overlayWith(R.id.main_close_view));
        // Moving to x=250 and releasing there snaps the button to the right edge, so its window x
        // becomes the display width minus the window width, and the close target is removed.
        touch(main, MotionEvent.ACTION_MOVE, 250, 120);
        touch(main, MotionEvent.ACTION_UP, 250, 120);
        View window = TestState.overlayWith(R.id.mainButton);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - window.getWidth(), ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertNull(TestState.overlayWith(R.id.main_close_view));
        assertEquals(View.VISIBLE, main.getVisibility());

        touch(main, MotionEvent.ACTION_DOWN, 250, 100);
        shadowOf(getMainLooper()).idle();
        WindowManager.LayoutParams target = (WindowManager.LayoutParams) TestState.overlayWith(R.id.main_close_view).getLayoutParams();
        WindowManager.LayoutParams button = (WindowManager.LayoutParams) window.getLayoutParams();
        // To drop on the close target, the view-relative point is shifted by the offset between
        // the target's and the button's window positions. For example, with the button at x=100
        // and the target at x=140, x becomes 250+40=290.
        float x = 250 + target.x - button.x, y = 100 + target.y - button.y;
        touch(main, MotionEvent.ACTION_MOVE, x, y);
        touch(main, MotionEvent.ACTION_UP, x, y);
        // A drop on the target removes both windows and clears FLOATINGFLAG.
        assertNull(TestState.overlayWith(R.id.mainButton));
        assertNull(TestState.overlayWith(R.id.main_close_view));
        assertFalse(FNCY_ScreenRecordService.FLOATINGFLAG);
    }

    @Test
    public void notificationSettingsBringsTheSettingsUpAndExitStopsTheServiceForGood() {
        tapNotification("Settings Screen");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(FNCY_SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // With the settings screen marked as created, the next tap must start it with
        // FLAG_ACTIVITY_REORDER_TO_FRONT.
        FNCY_SettingsActivity.SETTINGSISCREATED = true;
        tapNotification("Settings Screen");
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        tapNotification("Exit Screen");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(FNCY_ScreenRecordService.attached);
        // After exit, destroying the service must not start it again, unlike the case in the next
        // test.
        controller.destroy();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(TestState.overlayWith(R.id.mainButton));
    }

    @Test
    public void destroyedOtherwiseOrWithItsTaskRemovedTheServiceStartsItselfAgain() {
        // Both task removal and a destroy not preceded by exit lead to a new start of the same
        // service class.
        controller.get().onTaskRemoved(new Intent());
        assertEquals(FNCY_ScreenRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(FNCY_ScreenRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
