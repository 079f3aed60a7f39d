/*
 * Shows a scrolling grid of photo thumbnails taken from the app's assets and lets the user open a
 * photo, set it as wallpaper, or share it. onCreate sizes the grid columns from the display and
 * attaches a PhotoAdapter; its holders report taps back through onPhotoClick and build a
 * long-press menu that onContextItemSelected decodes, using the group id as the action and the
 * item id as the adapter position. Setting a wallpaper first asks for storage write permission and
 * keeps the position in pendingItemId until onRequestPermissionsResult. It then either copies the
 * asset into the public Pictures folder and offers an attach-data chooser, or streams the asset
 * straight into WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while settingWallpaper is raised.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An AndromoActivity that displays a grid showing the contents of a collection.
 */
public class Gallery210970 extends AndromoActivity implements PhotoClickListener {

    /////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////////////////////////

    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Both this flag and wallpaperEnabled are static so that the static nested PhotoViewHolder can
     * read them when it decides whether to register a context menu and which entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * One shared instance for every instance of this screen, consulted only by isParentReachable.
     */
    private static AndromoActivity.ParentNavigation parentReachability = new AndromoActivity.ParentNavigation();
    /**
     * Created in onCreate only when the layout has a recycler view, otherwise it stays null.
     */
    PhotoAdapter photoAdapter;
    // The position of the gallery to show
    int initialPosition = -1;
    private int savedPosition = -1;
    // The RecyclerView showing the thumbnails
    protected RecyclerView recyclerView;
    // The layout manager for the RecyclerView
    protected RecyclerView.LayoutManager layoutManager;
    // The request code for storage-related permission request
    int storageRequestCode;
    /**
     * Adapter position of the photo whose wallpaper request waits on the storage permission; it is
     * written in onContextItemSelected and read again in onRequestPermissionsResult, because the
     * permission answer arrives in a separate callback.
     */
    private int pendingItemId;
    /**
     * Raised just before a direct WallpaperManager set and lowered on failure or when the change
     * broadcast arrives, so the receiver toasts only for wallpapers set here; handing off to the
     * chooser does not raise it.
     */
    private boolean settingWallpaper = false;
    /**
     * Final so that the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate and passed to
     * PhotoAdapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * Picks the layout manager in onCreate: 0 gives a linear list, 1 a grid with spacing
     * decoration, and any other value falls back to a list.
     */
    private int layoutType = 1;

    private Uri copyAssetToGallery(int position, boolean preventTimestamp) {
        // No "real" uri yet.
        Uri realUri = null;

        // Get the asset path.
        String assetPath = getAssetPath(position);
        if (assetPath != "") {

            // Parse the path into a URI.
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                File outputFile = null;
                String name = uri.getLastPathSegment();
                // The extension keeps its dot, so "photo.png" gives ".png"; a name without a dot
                // gives an empty extension.
                String ext = name != null && name.contains(".")
                        ? name.substring(name.lastIndexOf(".")) : "";
                String defaultName = "image";
                String defaultExt = ".jpg";
                if (preventTimestamp) {
                    defaultName = "wallpaper";
                    // An empty or missing last segment falls back to wallpaper.jpg; any other name
                    // keeps only its extension.
                    if (name == null || "".equals(name)) {
                        name = defaultName;
                        ext = defaultExt;
                    } else {
                        ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
                        name = defaultName;
                    }
                } else {
                    // Without preventTimestamp only an empty or missing name is replaced, with
                    // image.jpg.
                    if (name == null || "".equals(name)) {
                        name = defaultName;
                        ext = defaultExt;
                    }
                }

                // Find the gallery folder.
                File galleryFolder;
                // From API 8 the public Pictures directory is queried; older releases build the
                // same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File pictures = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
                    galleryFolder = new File(pictures, File.separator + "Trill Wallpapers");
                } else {
                    File pictures = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures");
                    galleryFolder = new File(pictures, File.separator + "Trill Wallpapers");
                }
                // If the folder cannot be created, opening the output stream later throws and the
                // catch below returns null.
                if (!galleryFolder.exists()) {
                    galleryFolder.mkdirs();
                }
                // Find a unique file name.
                String absolutePath = galleryFolder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, name, ext);
                }

                // The real uri.
                if (absolutePath != null) {
                    realUri = Uri.parse(absolutePath);
                }

                // Get the output file.
                if (realUri != null) {
                    outputFile = new File(realUri.getPath());
                }

                // Copy the asset.
                try {
                    if (outputFile != null) {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which is handled like any failed
                        // copy.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyAsset(fd, outputFile);
                        // The scan request asks MediaStore to index the new file, which
                        // findOrInsertMediaUri then looks up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, realUri));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy is no file to offer.
                    realUri = null;
                }
            }
        }

        return realUri;
    }

    /** Look up the MediaStore uri for a given file, or create a new one if needed.
     * This uri can be used to open the file in the gallery app.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri filesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String absolutePath = file.getAbsolutePath();

        // Try to find an entry already in the database.
        Cursor c = context.getContentResolver().query(filesUri,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absolutePath },
                null);
        // When several rows share the path, only the first one is used.
        if (c != null && c.moveToFirst()) {

            // Get the ID.
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();

            // Return the path.
            return Uri.withAppendedPath(filesUri, String.valueOf(id));

        } else {
            if (c != null) {
                c.close();
            }

            // If the file exists in the file system, insert a record in the MediaStore
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                return context.getContentResolver().insert(filesUri, values);
            }
        }

        return null;
    }

    /**
     * Build a filename that is unique. Returns a file URI.
     */
    private static String uniqueFilePath(String baseDir, String baseName, String ext) {
        int i = 0;
        String fileName = baseName + ext;
        File check = new File(baseDir, fileName);
        while (check.exists()) {
            fileName = baseName + ++i + ext;
            check = new File(baseDir, fileName);
        }
        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Streams the asset into outputFile through an 8 KB buffer until read returns -1, creating or
     * overwriting the file. Errors are printed and then rethrown so that copyAssetToGallery can
     * discard the Uri; the input stream is closed before the output stream.
     */
    private static void copyAsset(AssetFileDescriptor assetFD, File outputFile)
            throws IOException {
        final int BUFFER_SIZE = 8192;
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            is = new BufferedInputStream(assetFD.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));
            int bytesRead;
            while (true) {
                // read may return fewer bytes than the buffer holds, so only bytesRead bytes are
                // written on each pass.
                bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an asset path for a grid position by putting the gallery folder in front of the entry
     * in the full-size photo array; an empty entry gives an empty string, which callers take to
     * mean nothing to load. The position indexes both this array and the thumbnail array used by
     * PhotoAdapter, so the two must list the photos in the same order and the position must be in
     * range.
     */
    private String getAssetPath(int position) {
        String asset;
        String[] assets = getResources().getStringArray(
                R.array.Gallery210970_photo_files);
        if (!"".equals(assets[position])) {
            asset = "Gallery210970/gallery_0/" + assets[position];
        } else {
            asset = "";
        }
        return asset;
    }

    /**
     * Does nothing unless wallpaper support is enabled. On Gingerbread and later, or when the
     * helper prefers a chooser, it hands off to attachToWallpaperChooser. Only on older releases
     * without that preference does it stream the asset directly into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperHelper.prefersChooser()) {
                attachToWallpaperChooser(position);
            } else {
                String asset = getAssetPath(position);
                if (asset != "") {
                    InputStream is = null;
                    try {
                        // Raised before setStream so that the change broadcast that follows finds
                        // it set; a failure lowers it again so that a later unrelated change shows
                        // no toast.
                        settingWallpaper = true;
                        is = getResources().getAssets().open(asset);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        settingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset to public storage, gets a MediaStore content Uri for the copy, and starts a
     * chooser for ACTION_ATTACH_DATA so the user picks the app that applies the image.
     * wallpaperEnabled, which is true inside this branch, is passed as preventTimestamp, so the
     * copy is named wallpaper plus the asset's extension. When no MediaStore Uri can be found or
     * created, nothing further happens.
     */
    private void attachToWallpaperChooser(int position) {
        if (wallpaperEnabled) {
            String asset = getAssetPath(position);
            if (asset != "") {
                // Copy the asset to the gallery on the device.
                Uri fileLocalUri = copyAssetToGallery(position, wallpaperEnabled);
                // A null Uri means the copy failed, so the user sees the failure toast and nothing
                // else runs.
                if (fileLocalUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Find the MediaStore URI for the file.
                Uri fileUri = findOrInsertMediaUri(this, new File(fileLocalUri.getPath()));
                // Build a chooser.
                if (fileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the receiving app open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Show the chooser.
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no activity can take the chooser, the system wallpaper picker is
                        // tried next, and as a last resort the asset is streamed into
                        // WallpaperManager just as setWallpaper does.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                        } else {
                            try {
                                if (asset != "") {
                                    InputStream is = null;
                                    try {
                                        settingWallpaper = true;
                                        is = getResources().getAssets().open(asset);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(is);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe2) {
                                        settingWallpaper = false;
                                        Toast.makeText(
                                                this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    } finally {
                                        try {
                                            if (is != null) {
                                                is.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Implementation of interface PhotoClickListener
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onPhotoClick(int position) {
        // The content activity is looked up by name at run time; if the class cannot be loaded,
        // the click is dropped without a message.
        try {
            // Get the content activity showing the selected photo.
            final Class<?> currentContentClass =
                    Class.forName("com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers.Gallery210970_Content");
            // Launch the content activity at the clicked position.
            Intent newIntent = new Intent(this, currentContentClass);
            // CLEAR_TOP brings an existing instance of the content activity to the front by
            // finishing the activities above it, and index_position tells it which photo to show.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("index_position", position);
            IntentLauncher.launch(this, newIntent);
        } catch (ClassNotFoundException e) {
            // Class not found, cancel the click handling.
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Overrides of AndromoActivity
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210970_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label that names this screen type for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names of the screens treated as parents, read from a shared resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * PhotoViewHolder builds the menu with the adapter position as the item id and the action as
     * the group id: 1 sets a wallpaper and 3 shares. Group 2 is consumed without any action. Any
     * other group, or an item id equal to NO_POSITION, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Find the position (overloaded onto itemId) of the item to handle.
        int position = item.getItemId();
        // getAdapterPosition returns NO_POSITION when the holder is no longer bound to an item.
        if (position != RecyclerView.NO_POSITION) {
            // Handle the item.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Request code 2 is matched again in onRequestPermissionsResult, and
                        // pendingItemId carries the position across that round trip.
                        storageRequestCode = 2;
                        pendingItemId = position;
                        // Write access is checked first because setWallpaper may copy the asset to
                        // public storage; if it is already granted, the wallpaper is set at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the user has denied the permission before, a dialog explains
                            // the request and only OK asks again; Cancel leaves the wallpaper
                            // unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog,
                                                    int which) {
                                                // The same listener is attached to both buttons,
                                                // but only the positive one starts the permission
                                                // request.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(
                                                            Gallery210970.this,
                                                            new String[]{
                                                                    Manifest.permission
                                                                            .WRITE_EXTERNAL_STORAGE
                                                            },
                                                            storageRequestCode);
                                                }
                                            }
                                        };
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        storageRequestCode);
                            }
                        } else {
                            setWallpaper(pendingItemId);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        // Construct a chooser.
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // The type is always image/jpeg, whatever the asset's extension.
                            intent.setType("image/jpeg");
                            String asset = getAssetPath(position);
                            if (asset != "") {
                                Uri uri = Uri.parse("content://com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers.provider.FileAssetProvider/" + asset);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent = Intent.createChooser(intent,
                                        getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    break;
            }

        }
        // Reached for unknown groups and for NO_POSITION ids, so the superclass still sees other
        // menu items.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the Wallpaper change receiver.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Look up the initial position if none is set yet.
        if (initialPosition == -1) {
            // -1 marks the position as unset, so a value that is already set is kept.
            initialPosition = LayoutHelper.getInitialPosition(this);
        }
        // Set the action bar title.
        setToolbarTitle(R.string.Gallery210970_activity_title);
        // Set the recycler view and associated fields.
        recyclerView = findViewById(R.id.recycler);
        // Layouts without the recycler view skip all grid setup, which leaves photoAdapter and
        // layoutManager null.
        if (recyclerView != null) {
            // Calculate column and span required based on screen dimensions.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // The column width starts as a third of the shorter screen side, so that side holds
            // exactly three columns; at 1080x1920 this is min(360, 640) = 360 and the span is 1080
            // / 360 = 3.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            // Comparing with the double quotient rounds the span up when the width is not an exact
            // multiple: at 1920x1080, 1920 / 360 is 5 as an int but 5.33 as a double, so the span
            // becomes 6.
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount += 1;
            }

            // Calculate column width.
            columnWidth = display.getWidth() / spanCount;

            // Now set up the layout.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Set up the adapter
            photoAdapter =
                    new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Load an ad into the content ad layout.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The same load is repeated in onDelayedAdLoad.
        AdHelper.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Looks up the ad container again and loads into it, as onCreate does.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only code 2, the wallpaper storage request, is handled here; an empty result array (an
        // interrupted request) or a denial does nothing and leaves the wallpaper unset.
        switch (requestCode) {
            // The storage permission requested for setting the wallpaper
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                // Any other request code goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must supply the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // Support classes
    /////////////////////////////////////////////////////////////////////////////////////////
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * An inner class, not static, so that it can read and clear the activity's
         * settingWallpaper flag; broadcasts that arrive while the flag is down show nothing.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                // Cleared so that one set produces at most one toast.
                settingWallpaper = false;
            }
        }
    }

    // The adapter to contain the photos
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        // Array of file names
        String[] fileNames;

        // Base path for photos
        String basePath = "Gallery210970/gallery_0/";

        // Resource id of the array of thumbnail file names
        int arrayResId = R.array.Gallery210970_photo_index_files;

        // Resources object used to load the file names
        Resources resources;

        // Instance of BitmapCache used to cache thumbnails
        private BitmapCache imageLoader = null;

        // Layout inflater used to inflate views
        private final LayoutInflater inflater;

        // Callback object for click events on the thumbnails
        private PhotoClickListener clickListener;

        // The size of a thumbnail image
        private int thumbSize;

        /**
         * placeHolderSize becomes the square edge of every thumbnail view. The thumbnail name
         * array is read once here, so the item count stays fixed for the adapter's lifetime.
         */
        public PhotoAdapter(Context context, int placeHolderSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(arrayResId);
            thumbSize = placeHolderSize;
            clickListener = listener;
        }

        /**
         * The count comes from the thumbnail array, which the full-size array in getAssetPath must
         * match.
         */
        @Override
        public final int getItemCount() {
            // Return the number of elements
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnailView != null) {
                // The asset path, such as Gallery210970/gallery_0/<thumbnail name>, is both the
                // cache key and the tag put on the view.
                final String url = basePath + fileNames[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnailView, url);
                // Tag the thumbnail with its asset path.
                viewHolder.thumbnailView.setTag(url);
                // Request the bitmap from the cache, handing over the load task.
                BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(url, task);

                // Immediately show the bitmap if it was returned
                if (bitmapDrawable != null) {
                    // A cache hit is shown at once and its tag cleared; on a miss nothing is set
                    // here, and the tag stays on the view while the ImageLoadTask handed to the
                    // cache holds both the view and the path.
                    viewHolder.thumbnailView.setImageDrawable(bitmapDrawable);

                    // The bitmap is shown, no need to keep the tag
                    viewHolder.thumbnailView.setTag(null);
                }
            }
        }

        /**
         * viewType is ignored, since every entry uses the same grid layout.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // The same thumbnail size and listener go to every holder.
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        // Holds the thumbnail view of a grid entry and handles its clicks and context menu
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            // The holder callbacks.
            private PhotoClickListener clickListener;
            // The thumbnail image view
            ImageView thumbnailView = null;

            /**
             * Taps are always handled; the context menu listener is registered only when at least
             * one action is enabled, so a long press never opens an empty menu.
             */
            public PhotoViewHolder(View v, int thumbSize, PhotoClickListener listener) {
                super(v);
                clickListener = listener;
                v.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                // The thumbnail gets square LinearLayout params, so its parent in index_grid_entry
                // is expected to be a LinearLayout.
                thumbnailView = v.findViewById(R.id.thumbnail);
                if (thumbnailView != null) {
                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time, so it reflects the current binding rather
                    // than the one at creation.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each item id and the action into the group id, both
                // decoded in onContextItemSelected; group 2 is never added here.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
