package com.drabeto.screenrecoder.gamerecoder.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.drabeto.screenrecoder.gamerecoder.R;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Shared helpers: screen-relative sizing, the app's folders and files, bitmap saving and the
 * shared interstitial.
 */
public class FNCY_Help {

    /** The screen size in pixels, stored by every screen before it sizes its views. */
    public static int width, height;
    public static InterstitialAd interstitialAd;

    /**
     * Sizes a view given on a 1080x1920 design to the same share of this screen. With keepRatio
     * the height follows the scaled width instead of the screen height.
     */
    public static void setSize(View view, int w, int h, boolean keepRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        params.height = keepRatio ? params.width * h / w : h * height / 1920;
        view.setLayoutParams(params);
    }

    public static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
    }

    /**
     * Makes external storage/parent/child when missing and returns its path.
     */
    public static String createDirs(Context context, String parent, String child) {
        File dir = new File(Environment.getExternalStorageDirectory(), parent + File.separator + child);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The files of a folder, newest first; an empty list when it has none or can't be read.
     */
    public static ArrayList<File> getFiles(String dir) {
        ArrayList<File> files = new ArrayList<>();
        File[] list = new File(dir).listFiles(File::isFile);
        if (list != null) {
            files.addAll(Arrays.asList(list));
            Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        return files;
    }

    /**
     * Saves the bitmap as a JPEG in file and returns its file Uri, or null when it can't be written.
     */
    public static Uri getUriFromBitmap(Bitmap bitmap, File file, Context context) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same save, with a content Uri of the app's FileProvider that other apps may read.
     */
    public static Uri getUriFromBitmapProvider(Bitmap bitmap, File file, Context context) {
        if (getUriFromBitmap(bitmap, file, context) == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
