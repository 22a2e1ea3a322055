/*
 * Scales sizes from a 1080-pixel-wide design by the current screen width. The static width starts
 * at 1080, so sizes pass through unchanged until getheightandwidth reads the display. Both
 * dimensions use the width: 200 x 100 on a 720 px screen becomes 133 x 66 after integer division.
 */
package com.drabeto.screenrecoder.gamerecoder.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views given on a 1080 px wide design by the screen width alone, so they keep their shape.
 */
public class FNCY_HelperResizer {

    public static int width = 1080, height = 1920;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static void setHeightByWidth(Context context, View view, int h) {
        getheightandwidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h * width / 1080;
        view.setLayoutParams(params);
    }

    /**
     * Uses the last width read, so getheightandwidth or setHeightByWidth must run first.
     */
    public static void setSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        params.height = h * width / 1080;
        view.setLayoutParams(params);
    }
}
