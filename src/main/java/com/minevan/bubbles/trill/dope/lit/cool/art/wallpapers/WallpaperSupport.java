/*
 * Switch for the set-as-wallpaper feature, fixed on: isDisabled always returns false.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

/**
 * Whether the app offers "set as wallpaper".
 */
public final class WallpaperSupport {
    public static boolean isDisabled() {
        // Wallpaper support is on in this app.
        return false;
    }
}
