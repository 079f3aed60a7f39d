/*
 * Loads one photo after a cache miss. doInBackground opens the asset through the application's
 * AssetManager, decodes it and puts it in BitmapCache before returning. onPostExecute, on the main
 * thread, sets the photo on the view if no other photo has claimed the view since. A fresh task is
 * needed for each load, because an AsyncTask runs only once.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from the assets off the main thread, caches it, and shows it on the view
 * while the view is still tagged with that photo's path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Context context;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        context = imageView.getContext().getApplicationContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Resources resources = context.getResources();
        try (InputStream is = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // decodeStream gives null for data it can't decode; then nothing is cached and the
            // view keeps what it shows.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
            // Caching here, before the view check, keeps the photo for the next loadBitmap even
            // after this view has moved on.
            BitmapCache.getInstance(context).put(assetPath, bitmapDrawable);
            return bitmapDrawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
        // A recycled view shows another photo by now.
        if (bitmapDrawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmapDrawable);
        }
    }
}
