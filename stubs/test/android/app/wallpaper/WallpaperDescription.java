/*
 * Host stand-in for the tests: an empty class of the SDK 36 name that Robolectric 4.18.1's
 * wallpaper shadow refers to and android-all 15 lacks, so that WallpaperManager loads.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
