/*
 * Saves an image from a URL after checking storage permission, asking the user first when it has
 * an Activity. Without permission it reports an error through the callback. With an Activity it
 * shows a confirmation dialog whose Ok button starts the download; otherwise it downloads right
 * away. Every download runs on a new thread through PictureDownloadTask, and only errors reach the
 * callback.
 */
package rm.com.android.sdk.ads.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import rm.com.android.sdk.core.Logger;

/**
 * Handles picture saving to device using URL
 */
public class PictureSaver {

    private Context context;

    public PictureSaver(Context context) {
        this.context = context;
    }

    /**
     * Starts a fresh thread on each call; the download uses the passed context, not the field.
     */
    final void downloadInBackground(Context context, final String url, final PictureSaveCallback callback) {
        Thread thread = new Thread(new PictureDownloadTask(this, context, url, callback));

        thread.start();
    }

    /**
     * Checked on the application context, so the result is the same for whichever context was
     * passed.
     */
    private boolean hasStoragePermission(Context context) {
        return (context.getApplicationContext().checkCallingOrSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Cancel has no listener and the dialog can be cancelled, so declining ends the process
     * without any callback.
     */
    private void showSaveDialog(Context context, final String url, final PictureSaveCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("Save Image")
                .setMessage("Download image to Picture gallery?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new SaveDialogClickListener(this, context, url, callback))
                .setCancelable(true)
                .show();
    }

    /**
     * Saves picture with given url on device
     *
     * @param url URL to image
     */
    void savePicture(String url, PictureSaveCallback callback) {
        // check permissions
        if (!hasStoragePermission(context)) {
            if (callback != null) {
                callback.onError("Store picture is not supported");
            }
        } else {
            // AlertDialog needs an Activity window, so other contexts skip the confirmation step.
            if (context instanceof Activity) {
                showSaveDialog(context, url, callback);
            } else {
                Logger.log("Downloading image " + url + "...");

                downloadInBackground(context, url, callback);
            }
        }
    }
}
