/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad, and the ad slot stays
 * empty.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        // No ad service: nothing is loaded.
    }
}
