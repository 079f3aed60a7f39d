/*
 * Full-size photo screen. AndromoActivity's onCreate lays out photo_content and sets up the action
 * bar, then this onCreate picks the photo file for the tapped position and tags the view with its
 * asset path. It then either shows the cached photo or leaves ImageLoadTask to show it once
 * decoded. Its parents list makes Up reachable and makes Up lead back to the gallery.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * An AndromoActivity that shows one photo of the gallery full size.
 */
public class Gallery210970_Content extends AndromoActivity {

    private static AndromoActivity.ParentNavigation parentReachability = new AndromoActivity.ParentNavigation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery210970_activity_title);
        // Show the photo at the position the gallery was tapped at.
        ImageView photoView = findViewById(R.id.photo);
        // Example: position 1 selects the second entry of Gallery210970_photo_files, which the
        // tests expect to be photo_2.jpg, giving the path Gallery210970/gallery_0/photo_2.jpg.
        String url = "Gallery210970/gallery_0/" + getResources().getStringArray(
                R.array.Gallery210970_photo_files)[LayoutHelper.getInitialPosition(this)];
        // The tag must be set before loading, since ImageLoadTask shows its result only on a view
        // still tagged with the same path.
        photoView.setTag(url);
        BitmapDrawable bitmapDrawable =
                BitmapCache.getInstance(this).loadBitmap(url, new ImageLoadTask(photoView, url));
        if (bitmapDrawable != null) {
            photoView.setImageDrawable(bitmapDrawable);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210970_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
