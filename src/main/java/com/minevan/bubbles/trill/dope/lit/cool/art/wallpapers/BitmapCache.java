/*
 * Keeps one process-wide LRU cache of decoded asset photos. Callers ask loadBitmap, and on a miss
 * the ImageLoadTask they passed decodes the photo and stores it back with put.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of the photos decoded from its assets, keyed by asset path.
 */
public final class BitmapCache {
    private static BitmapCache instance;
    // Holds up to an eighth of the memory the app may use, in bytes.
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    // The cached photo, or null after the task is started to load it.
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable bitmapDrawable = cache.get(assetPath);
        if (bitmapDrawable == null) {
            task.execute();
        }
        return bitmapDrawable;
    }

    void put(String assetPath, BitmapDrawable bitmapDrawable) {
        cache.put(assetPath, bitmapDrawable);
    }
}
