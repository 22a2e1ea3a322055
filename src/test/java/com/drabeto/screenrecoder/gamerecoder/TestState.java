package com.drabeto.screenrecoder.gamerecoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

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
        FNCY_ScreenRecordService.mImageReader = null;
        FNCY_ScreenRecordService.FLOATINGFLAG = false;
        FNCY_ScreenRecordService.SSFLAG = false;
        FNCY_ScreenRecordService.DRAWINGFLAG = false;
        FNCY_ScreenRecordService.FLAG_CAMERA = false;
        FNCY_ScreenRecordService.SSNOTIFIERFLAG = false;
        FNCY_ScreenRecordService.SRNOTIFIERFLAG = false;
        FNCY_ScreenRecordService.mTimer = 0;
        FNCY_ScreenRecordService.mFloatingView = null;
        FNCY_ScreenRecordService.mMainTimer = null;
        FNCY_Help.interstitialAd = null;
        FNCY_SettingsActivity.SETTINGSISCREATED = false;
        FNCY_SettingsActivity.SETTINGSISRESUME = false;
        FNCY_SettingsActivity.mCameraSwitch = null;
        // FileProvider keeps the first external storage root it saw, and each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The preferences the settings screen writes and the service reads. */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SCREEN_RECORD_SETTINGS", 0);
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

    /** A file in ScreenRecoder/child, as the recorder or a screenshot leaves it. */
    static File saved(String child, String name, long modified) throws IOException {
        File file = new File(FNCY_Help.createDirs(RuntimeEnvironment.getApplication(), "ScreenRecoder", child), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".mp4")) {
                out.write(new byte[]{0, 0, 0, 24});
            } else {
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLUE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        file.setLastModified(modified);
        return file;
    }

    static String json(File... files) {
        return new Gson().toJson(new ArrayList<>(Arrays.asList(files)));
    }

    /** How the gallery and the result windows open the player, viewer and editor: a list and a position. */
    static Intent listed(Class<?> screen, int position, File... files) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("list", json(files)).putExtra("position", position);
    }

    /** Glide works on threads of its own: waits for what it hands to the main looper. */
    static <T> T await(Supplier<T> result) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = result.get();
        }
        return value;
    }

    /** Taps delete, then the delete button of the popup that asks. */
    static void confirmDelete(View delete) {
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_btn_pop).performClick();
    }

    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
