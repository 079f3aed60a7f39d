/*
 * Reads the start position a screen was opened with.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.app.Activity;
import android.content.Context;

/**
 * Reads how a screen was opened.
 */
public final class LayoutHelper {
    // The position that the screen was opened at (the "index_position" extra), 0 without one.
    public static int getInitialPosition(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        return ((Activity) context).getIntent().getIntExtra("index_position", 0);
    }
}
