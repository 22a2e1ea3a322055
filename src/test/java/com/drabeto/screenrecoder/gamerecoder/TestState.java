package com.drabeto.screenrecoder.gamerecoder;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app's statics outlive a test, and the overlay windows and images to read. */
final class TestState {

    static void reset() {
        FNCY_ScreenRecordService.attached = false;
        FNCY_ScreenRecordService.FNCYScreenRecordService = null;
        FNCY_ScreenRecordService.RESULT_CODE = 0;
        FNCY_ScreenRecordService.DATA = null;
        FNCY_ScreenRecordService.mMediaProjection = null;
        FNCY_ScreenRecordService.mMediaRecorder = null;
        FNCY_ScreenRecordService.mVirtualDisplay = null;
        FNCY_ScreenRecordService.FLOATINGFLAG = false;
        FNCY_ScreenRecordService.SSFLAG = false;
        FNCY_ScreenRecordService.DRAWINGFLAG = false;
        FNCY_ScreenRecordService.FLAG_CAMERA = false;
        FNCY_ScreenRecordService.SSNOTIFIERFLAG = false;
        FNCY_ScreenRecordService.SRNOTIFIERFLAG = false;
        FNCY_ScreenRecordService.mTimer = 0;
        FNCY_Help.interstitialAd = null;
        FNCY_SettingsActivity.SETTINGSISCREATED = false;
        FNCY_SettingsActivity.SETTINGSISRESUME = false;
        FNCY_SettingsActivity.mCameraSwitch = null;
    }

    static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The overlay window holding a view with this id, or null. */
    static View overlayWith(int id) {
        for (View view : overlays()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
