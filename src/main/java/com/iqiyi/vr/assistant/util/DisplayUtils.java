/*
 * Caches the pixel width, height and density of a display in static fields that other code reads
 * after initScreen has run once with an activity; before that they hold 0.
 */
package com.iqiyi.vr.assistant.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    /**
     * Reads the screen size and density of the activity's display.
     */
    public static void initScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
