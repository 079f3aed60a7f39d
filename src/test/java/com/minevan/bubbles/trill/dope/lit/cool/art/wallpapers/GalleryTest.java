/*
 * Robolectric tests that drive the gallery screen, Gallery210970, from end to end. They cover its
 * thumbnail grid, the tap through to Gallery210970_Content and Up back, the long-press menu,
 * setting a photo as wallpaper, the permission and picker paths, and sharing through
 * FileAssetProvider. Helpers open the activity, find thumbnails by grid position, wait for
 * background decodes and pick menu items. The set-as tests register LegacyMediaStore for the
 * authority media first.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The asset folder the app reads its photos from, the same one Gallery210970_Content uses.
     */
    private static final String DIR = "Gallery210970/gallery_0/";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Gallery210970 open() {
        // setup() runs create, start and resume and makes the activity visible, so the grid is
        // laid out when it returns.
        return Robolectric.buildActivity(Gallery210970.class).setup().get();
    }

    private static ImageView thumbnail(AppCompatActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // A grid child's index equals its adapter position only while every item is laid out and
        // none has scrolled off.
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    // Runs the main looper until the photo that a background thread decodes is shown.
    private static Bitmap shown(ImageView view) throws InterruptedException {
        // Decoding runs on an AsyncTask thread and posts onPostExecute to the main looper, which
        // runs only when idled. Up to 200 rounds of 10 ms give about 2 s; if no drawable has come
        // by then, the cast fails on null and so does the test.
        for (int tries = 0; view.getDrawable() == null && tries < 200; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String name) throws IOException {
        // Decodes the same asset the app decodes, for pixel comparison with sameAs.
        try (InputStream is = app.getAssets().open(DIR + name)) {
            return BitmapFactory.decodeStream(is);
        }
    }

    private static byte[] read(InputStream is) throws IOException {
        try (InputStream in = is) {
            // Also closes the given stream, so every stream passed in here is closed after
            // reading.
            return in.readAllBytes();
        }
    }

    private static boolean showsUp(AppCompatActivity activity) {
        // Up is on exactly when DISPLAY_HOME_AS_UP is set among the action bar's display options.
        return (activity.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    // Long-presses the thumbnail at position; the context menu shows as a dialog.
    private static AlertDialog longPress(Gallery210970 activity, int position) {
        ((View) thumbnail(activity, position).getParent()).performLongClick();
        // The latest dialog is the context menu only if nothing else has opened a dialog since the
        // long press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Gallery210970 activity, int position, int item) {
        // Item 0 of the menu is set as wallpaper and item 1 is share, as the menu test shows.
        // Idling lets posted work finish before the test asserts.
        longPress(activity, position).getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Chooses as a phone with that Android version would.
    private static void chooseOnSdk(int sdk, Gallery210970 activity, int position, int item) {
        int actual = Build.VERSION.SDK_INT;
        // Build.VERSION.SDK_INT is a static final field, changed here by reflection for this one
        // call. The finally restores it even when choose throws, so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            choose(activity, position, item);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", actual);
        }
    }

    // Asset streams open once the thumbnails are shown; Robolectric keeps each open asset in this
    // registry until it is closed.
    private static int openAssetStreams(Gallery210970 activity) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            // Waiting on the first three thumbnails settles the grid's own loads, so comparing the
            // count before and after an action shows whether that action left a stream open.
            shown(thumbnail(activity, i));
        }
        return ReflectionHelpers.<Map<?, ?>>getField(Registries.NATIVE_ASSET_REGISTRY,
                "nativeObjToIdMap").size();
    }

    private static void answerDialog(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File wallpaperFolder() {
        // The Trill Wallpapers folder inside the public Pictures folder, where the tests expect
        // the app's copies.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Trill Wallpapers");
    }

    @Test
    public void opensTheGalleryWithOneThumbnailPerPhoto() throws Exception {
        Gallery210970 activity = open();
        assertEquals(activity.getString(R.string.Gallery210970_activity_title),
                activity.getSupportActionBar().getTitle());
        // The gallery shows no Up arrow, unlike the photo screen.
        assertFalse(showsUp(activity));
        String[] thumbnails = activity.getResources()
                .getStringArray(R.array.Gallery210970_photo_index_files);
        // There is one grid child per entry of Gallery210970_photo_index_files, and each shows
        // that file decoded.
        assertEquals(thumbnails.length,
                ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertTrue(asset(thumbnails[i]).sameAs(shown(thumbnail(activity, i))));
        }
        // The ad slot must exist even though AdHelper loads nothing into it.
        assertNotNull(activity.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void tapShowsThatPhotoFullSizeAndUpLeadsBack() throws Exception {
        Gallery210970 gallery = open();
        ((View) thumbnail(gallery, 1).getParent()).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210970_Content.class.getName(), started.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from position 0.
        assertEquals(1, started.getIntExtra("index_position", -1));

        Gallery210970_Content content =
                Robolectric.buildActivity(Gallery210970_Content.class, started).setup().get();
        assertTrue(asset("photo_2.jpg").sameAs(shown(content.findViewById(R.id.photo))));
        assertTrue(showsUp(content));
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        // The tap's intent was already taken off the started list above, so the next one is Up's.
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery210970.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Up also finishes the photo screen, since AndromoActivity's handler calls finish after
        // starting the parent.
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        Gallery210970 activity = open();
        AlertDialog menu = longPress(activity, 2);
        assertEquals(activity.getString(R.string.photo_context_menu_title),
                shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        // There are exactly two entries: set as wallpaper, then share.
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper),
                wallpaper.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        // Both items have id 2 and differ only by group: 1 for wallpaper and 3 for share.
        assertEquals(2, share.getItemId());
    }

    @Test
    public void setAsWallpaperSavesACopyAndOffersTheSetAsChooser() throws Exception {
        // The chooser's data uri must resolve to a row, so a provider has to answer for the
        // authority media.
        LegacyMediaStore store = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Gallery210970 activity = open();
        choose(activity, 1, 0);
        // Choosing twice for the same photo must not overwrite: the second copy is wallpaper1.jpg,
        // beside wallpaper.jpg.
        choose(activity, 1, 0);
        byte[] photo = read(app.getAssets().open(DIR + "photo_2.jpg"));
        // The chooser started last comes first.
        for (String name : new String[] {"wallpaper1.jpg", "wallpaper.jpg"}) {
            File copy = new File(wallpaperFolder(), name);
            // Each copy holds the asset's exact bytes, not a re-encoded bitmap.
            assertArrayEquals(photo, read(new FileInputStream(copy)));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.set_as_chooser_title),
                    chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            try (Cursor row = app.getContentResolver().query(attach.getData(),
                    new String[] {"_data"}, null, null, null)) {
                assertTrue(row.moveToFirst());
                // The data uri names a media store row whose _data column is the copy's absolute
                // path.
                assertEquals(copy.getAbsolutePath(), row.getString(0));
            }
        }
        for (Cursor cursor : store.cursors) {
            // Every cursor the store handed out, the app's and this test's, must be closed by now.
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aCopyThatFailsShowsTheFailureAndNoChooser() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Storage that can't be written: a file stands where the folder goes.
        wallpaperFolder().getParentFile().mkdirs();
        // createNewFile returns true only if it made the file, which proves the folder path is
        // blocked.
        assertTrue(wallpaperFolder().createNewFile());
        Gallery210970 activity = open();
        choose(activity, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionItAsksAndSetsOnlyWhenGranted() {
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // With a rationale due, choosing first shows a dialog instead of requesting the
        // permission.
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Gallery210970 activity = open();
        ShadowActivity shadow = shadowOf(activity);

        choose(activity, 0, 0);
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the rationale must request nothing.
        assertNull(shadow.getLastRequestedPermission());
        choose(activity, 0, 0);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest fromDialog = shadow.getLastRequestedPermission();
        // Request code 2 is the one the app's onRequestPermissionsResult below answers to.
        assertEquals(2, fromDialog.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, fromDialog.requestedPermissions);

        // Without a rationale to show, the request is made at once.
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        choose(activity, 0, 0);
        // The latest dialog is still the platform context menu, so no support rationale dialog
        // opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertNotSame(fromDialog, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);

        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        // The results are fed in by hand. A denial writes no copy; a grant then writes
        // wallpaper.jpg for the photo chosen earlier and starts the chooser.
        activity.onRequestPermissionsResult(2, permissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());
        activity.onRequestPermissionsResult(2, permissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(wallpaperFolder(), "wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void withNoAppForTheChooserItOpensThePickerOrSetsItDirectly() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity throw for intents that nothing resolves. Only the
        // picker is registered, for ACTION_SET_WALLPAPER with the default category.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("com.android.wallpaperpicker", "Picker");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(picker, filter);
        Gallery210970 activity = open();
        choose(activity, 0, 0);
        // With no target for the chooser, the test expects the app to fall back to the system
        // picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Before Eclair there is no picker, so the stream is set directly.
        int streams = openAssetStreams(activity);
        // DONUT is API 4, where prefersChooser holds.
        chooseOnSdk(Build.VERSION_CODES.DONUT, activity, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 0 is photo_1.jpg, read back here as the shadow's system wallpaper.
        assertTrue(asset("photo_1.jpg").sameAs(shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // An unchanged count shows that the direct set closed the asset stream it opened.
        assertEquals(streams, openAssetStreams(activity));
    }

    @Test
    public void setsTheWallpaperDirectlyAndToastsOnlyForItsOwnChange() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Gallery210970 activity = open();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A change the app did not make must not produce a toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // A device with WallpaperManager from before Gingerbread sets the stream itself.
        int streams = openAssetStreams(activity);
        // ECLAIR is API 5, between prefersChooser's range and hasWallpaperPicker's, and position 2
        // is photo_3.jpg.
        chooseOnSdk(Build.VERSION_CODES.ECLAIR, activity, 2, 0);
        assertTrue(asset("photo_3.jpg").sameAs(shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals(streams, openAssetStreams(activity));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts after a single set still give one toast, the success message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAUriThatTheAppsProviderServes() throws Exception {
        Gallery210970 activity = open();
        // Item 1 at position 1 shares photo_2.jpg.
        choose(activity, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_using),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the EXTRA_STREAM uri through the resolver reaches FileAssetProvider, which must
        // return the asset's bytes unchanged.
        assertArrayEquals(read(app.getAssets().open(DIR + "photo_2.jpg")),
                read(app.getContentResolver().openInputStream(stream)));
        // A path that climbs out with .. and names no asset must fail with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(
                Uri.withAppendedPath(stream, "../missing.jpg")));
    }
}
