/*
 * Positive-button listener for the save dialog; when Ok is pressed it starts the background
 * download with the URL, context and callback it was created with.
 */
package rm.com.android.sdk.ads.webview;

import android.content.Context;
import android.content.DialogInterface;

class SaveDialogClickListener implements DialogInterface.OnClickListener {
    final PictureSaver saver;
    final Context context;
    final String url;
    final PictureSaveCallback callback;

    SaveDialogClickListener(PictureSaver saver, Context context, String url, PictureSaveCallback callback) {
        this.saver = saver;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    /**
     * The button index is not checked, because this listener is attached only to the Ok button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // confirmation dialog clicked Ok, continue with saving process
        saver.downloadInBackground(context, url, callback);
    }
}
