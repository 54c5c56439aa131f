/*
 * Writes ad bitmaps as PNG files into an "ads" folder under the app files directory, falling back
 * to the cache directory, with each file named by the SHA-1 of its URL string. Loading and path
 * lookup first store "/" plus that hash in the relativePath field. Private helpers then walk
 * StorageLocation in declaration order: external, internal and cache when decoding a bitmap, but
 * only internal and cache when looking up a path. Because relativePath is shared instance state,
 * each public lookup sets it before the helpers read it, and concurrent calls on one instance
 * share it. A save that fails at every location throws AdException.
 */
package rm.com.android.sdk.a.cache;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport.Builder;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.Sha1Util;

/**
 * Saves downloaded images to internal or cache storage and loads them
 * from internal, cache or external storage
 */
public class ImageStorage {
    private final String saveErrorMessage = "Failed to save downloaded image";
    private Context context;
    /**
     * "/" plus the SHA-1 of the last URL passed to getStoragePath or loadBitmap. Until one of
     * those runs it is null, and string concatenation would then append the text "null".
     */
    private String relativePath;

    /**
     * values() yields these in declaration order, and that order sets the search priority in both
     * loops.
     */
    enum StorageLocation {
        EXTERNAL, INTERNAL, CACHE
    }

    public ImageStorage(final Context context) {
        this.context = context;
    }

    /**
     * Returns null when the root folder is missing. Otherwise it returns root plus relative, such
     * as ".../files/ads/<hash>", and that file may not exist.
     */
    private File resolveFile(final String path, final String relative) {
        final File root = new File(path);
        if (root.exists() == false) {
            return null;
        }
        return new File(root.getPath() + relative);
    }

    /**
     * Try to get storage path for given relative url 
     * @return generated string path
     */
    private String findStoragePath() {
        String path = null;
        // EXTERNAL matches neither case, so path stays null and the loop moves on. The first
        // existing file wins, internal before cache.
        for (final StorageLocation location : StorageLocation.values()) {
            switch (location) {
                case INTERNAL:
                    path = internalPath();
                    break;
                case CACHE:
                    path = cachePath();
                    break;
            }
            if (path != null) {
                break;
            }
        }
        return path;
    }

    /**
     * Only the final "ads" folder is created, so its parent must already exist. A failed mkdir
     * surfaces as the FileNotFoundException handled in writeBitmap.
     */
    private void ensureDirectory(final File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    private void addToMediaStore(final File file, String name) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime());
        values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put("_data", file.toString());
        values.put(MediaStore.Images.Media.SIZE, file.length());

        final File parentDir = file.getParentFile();
        final String path = parentDir.toString().toLowerCase();
        final String bucketName = parentDir.getName().toLowerCase();
        values.put(MediaStore.Images.Media.BUCKET_ID, path.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean saveToFilesDir(final Bitmap bitmap, final String filename, final Context context) {
        return saveToDir(context.getFilesDir(), filename, bitmap, context);
    }

    /*
    * External storage is not written to; always reports failure so that the
    * files and cache directories are used instead
    */
    private boolean saveToExternal(final Bitmap bitmap, final String filename, final Context context, boolean addToGallery) {
        Environment.getExternalStorageDirectory();
        return false;
    }

    private boolean saveToDir(final File saveLocation, final String filename, final Bitmap bitmap, final Context context) {
        return writeBitmap(saveLocation, filename, bitmap, context, false);
    }

    /*
    * Write image as PNG into the ads folder of the given directory
    */
    private boolean writeBitmap(final File saveLocation, final String name, final Bitmap bitmap, final Context context, boolean addToStorage) {
        String fileName;
        final int lastIndex = name.lastIndexOf("/");
        if (lastIndex != -1) {
            fileName = name.substring(lastIndex + 1);
        } else {
            fileName = "default.png";
        }
        // Hashing the full name gives the same file name that relativePath points to, so a later
        // load of the same URL finds this file.
        final String hashedName = Sha1Util.sha1(name);
        final File adsFolder = new File(saveLocation + "/ads");
        ensureDirectory(adsFolder);
        // An existing file with this hash is truncated and overwritten.
        final File imageFile = new File(adsFolder.getAbsolutePath(), hashedName);
        final FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The report carries the hashed name, not the raw URL.
            new Builder(new Exception()).setAdUnit(AdUnit.BANNER)
                    .setUrl(hashedName).setCampaignId("save1").build().send();
            return false;
        }
        // PNG is lossless, so the quality value of 100 does not change the output.
        final boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (!compressed) {
            new Builder(new Exception()).setAdUnit(AdUnit.BANNER)
                    .setUrl(hashedName).setCampaignId("compressed").build().send();
            return false;
        }
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setAdUnit(AdUnit.BANNER)
                    .setUrl(hashedName).setCampaignId("save2").build().send();
            return false;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setAdUnit(AdUnit.BANNER)
                    .setUrl(hashedName).setCampaignId("save3").build().send();
            return false;
        }
        if (addToStorage) {
            addToMediaStore(imageFile, fileName);
        }
        return true;
    }

    /*
    Tries every storage location in turn
    */
    private Bitmap loadFromAnyLocation() {
        // A file that exists but fails to decode counts as a miss, so the next location is tried.
        Bitmap image = null;
        for (final StorageLocation location : StorageLocation.values()) {
            image = loadFrom(location);
            if (image != null) {
                break;
            }
        }
        return image;
    }

    private boolean saveToCacheDir(final Bitmap bitmap, final String filename, final Context context) {
        return saveToDir(context.getCacheDir(), filename, bitmap, context);
    }

    /**
     * Returns null for a null target, which is what resolveFile gives when the folder is missing.
     * The first attempt decodes at full size. After an OutOfMemoryError it retries with
     * inSampleSize 4 and then 8, each shrinking both width and height; at 4, 2000×1600 becomes
     * 500×400, one sixteenth of the pixels. A third failure is reported and null is returned.
     */
    private Bitmap decodeFile(final File target) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (target != null) {
            final String path = target.getAbsolutePath();
            if (path != null) {
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (OutOfMemoryError error) {
                    try {
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFile(path, options);
                    } catch (OutOfMemoryError error2) {
                        try {
                            options.inSampleSize = 8;
                            bitmap = BitmapFactory.decodeFile(path, options);
                        } catch (OutOfMemoryError error3) {
                            new Builder(error3).setUrl(path).setCampaignId("getBitmapFromFile").build().send();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    private Bitmap loadFrom(final StorageLocation loc) {
        Bitmap bmp = null;
        switch (loc) {
            case EXTERNAL:
                bmp = loadFromExternal();
                break;
            case INTERNAL:
                bmp = loadFromInternal();
                break;
            case CACHE:
                bmp = loadFromCache();
                break;
        }
        return bmp;
    }

    /**
     * Reads the "ads" folder under the external storage root. Nothing in this class writes there.
     */
    private Bitmap loadFromExternal() {
        return decodeFile(resolveFile(adsPath(Environment.getExternalStorageDirectory().toString()), relativePath));
    }

    private String pathIfExists(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * For example, "/data/x/files" becomes "/data/x/files/ads".
     */
    private String adsPath(String cacheDir) {
        return new File(cacheDir + "/ads").toString();
    }

    private String internalPath() {
        return pathIfExists(resolveFile(adsPath(context.getFilesDir().toString()), relativePath));
    }

    private String cachePath() {
        return pathIfExists(resolveFile(adsPath(context.getCacheDir().toString()), relativePath));
    }

    private Bitmap loadFromInternal() {
        return decodeFile(resolveFile(adsPath(context.getFilesDir().toString()), relativePath));
    }

    private Bitmap loadFromCache() {
        return decodeFile(resolveFile(adsPath(context.getCacheDir().toString()), relativePath));
    }

    /**
     * Returns the absolute path of the hashed file in the files or cache "ads" folder, or null.
     * External storage is not checked. As a side effect it sets relativePath.
     */
    public String getStoragePath(final String url) {
        relativePath = "/" + Sha1Util.sha1(url);
        return findStoragePath();
    }

    /**
     * saveToExternal always returns false, so the files directory is tried first and then the
     * cache directory. AdException is thrown only when both writes fail, and each failure has
     * already been reported by writeBitmap.
     */
    public void saveBitmap(final Bitmap bitmap, final String url, final boolean addToStorage) throws AdException {
        if (saveToExternal(bitmap, url, context, addToStorage)) {
            return;
        }
        if (saveToFilesDir(bitmap, url, context) != true) {
            if (!saveToCacheDir(bitmap, url, context)) {
                throw new AdException(saveErrorMessage);
            }
        }
    }

    /**
     * Sets relativePath first, because every loader reads it.
     */
    public Bitmap loadBitmap(final String url) {
        relativePath = "/" + Sha1Util.sha1(url);
        return loadFromAnyLocation();
    }
}
