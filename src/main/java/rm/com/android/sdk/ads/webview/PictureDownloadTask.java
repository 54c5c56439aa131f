/*
 * Runnable, run on its own thread by PictureSaver, that downloads the image at a URL and saves it
 * through ImageDownloader. Only failures are reported: an AdException is printed and passed to the
 * callback as text, while success produces no callback.
 */
package rm.com.android.sdk.ads.webview;

import android.content.Context;

import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.core.exception.AdException;

class PictureDownloadTask implements Runnable {

    final PictureSaver saver;
    final Context context;
    final String url;
    final PictureSaveCallback callback;

    PictureDownloadTask(PictureSaver saver, Context context, String url, PictureSaveCallback callback) {
        this.saver = saver;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ImageDownloader imageDownloader = new ImageDownloader(context);
            imageDownloader.downloadAndSaveImage(url, true);
        } catch (AdException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.toString());
            }
        }
    }
}
