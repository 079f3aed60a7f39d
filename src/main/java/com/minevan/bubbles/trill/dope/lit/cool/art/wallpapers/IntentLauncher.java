/*
 * Starts the given intent from the given activity as it is, adding no flags and catching nothing.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that an activity opens.
 */
public final class IntentLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
