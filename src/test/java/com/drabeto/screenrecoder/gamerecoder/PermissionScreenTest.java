/*
 * Checks that the permission screen shows a row only for each permission not yet held and that its
 * allow button requests just those. The application's grants are set before or between steps, and
 * onRequestPermissionsResult is called directly to play the system's reply. Once every permission
 * is held the screen opens the main screen and finishes; otherwise it refreshes its rows and
 * stays.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreenTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private boolean shown(FNCY_PermissionActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void allowAsksForWhatIsDeniedAndAllGrantedOpensTheMainScreen() {
        // Camera is granted up front, so its row is hidden and the request lists only storage and
        // audio, in that order, under code 101.
        grant(CAMERA);
        FNCY_PermissionActivity activity = Robolectric.buildActivity(FNCY_PermissionActivity.class).setup().get();
        assertTrue(shown(activity, R.id.storage_view));
        assertFalse(shown(activity, R.id.camera_view));
        assertTrue(shown(activity, R.id.audio_view));

        activity.findViewById(R.id.permission_allow_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{STORAGE, AUDIO}, request.requestedPermissions);

        // The grants change before the callback, so the activity sees them whether it checks the
        // actual state or the result array.
        grant(STORAGE, AUDIO);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{0, 0});
        assertEquals(FNCY_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPartialGrantRefreshesTheRowsAndStays() {
        FNCY_PermissionActivity activity = Robolectric.buildActivity(FNCY_PermissionActivity.class).setup().get();
        assertTrue(shown(activity, R.id.storage_view) && shown(activity, R.id.camera_view) && shown(activity, R.id.audio_view));

        grant(STORAGE, CAMERA);
        // Storage and camera succeed and audio gets -1, PERMISSION_DENIED, so only the audio row
        // remains and no screen starts.
        activity.onRequestPermissionsResult(101, new String[]{STORAGE, CAMERA, AUDIO}, new int[]{0, 0, -1});
        assertFalse(shown(activity, R.id.storage_view));
        assertFalse(shown(activity, R.id.camera_view));
        assertTrue(shown(activity, R.id.audio_view));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
