/*
 * Answers which ways of setting a wallpaper the running Android version offers, and opens the
 * system picker.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What the platform offers for setting a wallpaper.
 */
public final class WallpaperHelper {
    // Before Eclair there is no WallpaperManager to set the stream directly.
    public static boolean prefersChooser() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    // The system's wallpaper picker, with live wallpapers, comes with Eclair MR1.
    public static boolean hasWallpaperPicker() {
        // At API 6 (ECLAIR_0_1) neither this nor prefersChooser holds: prefersChooser covers APIs
        // 1–4, and this covers 7 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static void openWallpaperPicker(Context context) {
        // If no activity handles ACTION_SET_WALLPAPER, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
