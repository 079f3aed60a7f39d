/*
 * Callback that receives the adapter position of a tapped photo.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

/**
 * Told which photo of a grid was tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
