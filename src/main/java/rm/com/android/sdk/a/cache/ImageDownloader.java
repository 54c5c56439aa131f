/*
 * Fetches ad images and videos by URL and keeps them on the device, each file named by the SHA-1
 * of its URL string. An image request first asks ImageStorage for a copy already on disk. On a
 * miss, the URL's protocol picks an HTTP or HTTPS download, the body is decoded into a Bitmap, and
 * ImageStorage writes it out. Videos are streamed byte for byte into an "ads" folder, under the
 * files directory or, when that has 1 MB or less free, under the cache directory. Most failures
 * are printed and sent through ErrorReport.Builder rather than thrown; AdException comes only from
 * the image-saving path. A nested AsyncTask fetches a page as text off the main thread and hands
 * it to a callback.
 */
package rm.com.android.sdk.a.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport.Builder;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.Sha1Util;

public class ImageDownloader {
    /**
     * Captured once, when the class loads, from the platform default, and set on every HTTPS
     * connection opened by downloadHttps and downloadHttpsVideo.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Message of the AdException thrown when neither disk nor network yields a bitmap.
     */
    private final String downloadErrorMessage = "Failed to download image from url";
    private Context context;
    /**
     * Shared by every lookup this downloader makes. ImageStorage keeps the hashed URL of the
     * latest lookup in a field, so two lookups running at once on one downloader use the same
     * state.
     */
    private ImageStorage imageStorage;

    public ImageDownloader(Context context) {
        this.context = context;
        this.imageStorage = new ImageStorage(context);
    }

    /**
     * Multiplies in long to avoid int overflow on large volumes, then divides by 1048576, rounding
     * down. For example, 300 free blocks of 4096 bytes is 1,228,800 bytes, which gives 1.
     */
    public static long availableSpaceMb(File dir) {
        StatFs stat = new StatFs(dir.getAbsolutePath());
        long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Tries decodeStream on the same stream up to three times, moving on only after an
     * OutOfMemoryError. A third OutOfMemoryError is reported and the method returns null. A stream
     * that decodes to nothing also returns null, and callers treat null as failure.
     */
    private Bitmap decodeSampled(final URL url, final InputStream inputStream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap requestedBitmap = null;
        try {
            requestedBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (OutOfMemoryError error) {
            try {
                options.inSampleSize = 4;
                requestedBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (OutOfMemoryError error2) {
                try {
                    options.inSampleSize = 8;
                    requestedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError error3) {
                    new Builder(error3).setCampaignId("createBitmapFromInputStream").setUrl(url.toString()).build().send();
                }
            }
        }
        return requestedBitmap;
    }

    /**
     * Installs the SDK's trust manager as the default for HTTPS connections
     */
    private static void trustAllHosts() {
        final TrustManager[] trustAllCerts = new TrustManager[]{new LenientTrustManager()};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            new Builder(e).setAdUnit(AdUnit.BANNER).setCampaignId("trustAllHosts").build().send();
        }
    }

    /**
     * Reads line by line and appends '\n' after each line, so "a\r\nb" becomes "a\nb\n". It uses
     * the platform default charset. On an IOException it returns whatever was read so far. The
     * stream is closed in the finally block whether or not reading failed.
     */
    private static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }

    /**
     * mkdir creates only the last path element and its result is ignored. If it fails, the later
     * file creation throws an IOException, which the video download methods catch.
     */
    private void ensureDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
    }

    /**
     * Returns only the body stream, without disconnecting. The caller must close it; readStream
     * does this.
     */
    private static InputStream openHttpStream(final URL url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        return httpURLConnection.getInputStream();
    }

    private static InputStream openHttpsStream(final URL url) throws IOException {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        return httpsURLConnection.getInputStream();
    }

    /**
     * responseCode starts at 0, so a failed getResponseCode call falls into the non-200 branch and
     * is reported as "AWSIMAGEHTTP:0".
     */
    private Bitmap downloadHttp(final URL url) {
        HttpURLConnection httpConnection = null;
        int responseCode = 0;
        Bitmap bitmap = null;
        try {
            httpConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("downloadHttp1").setUrl(url.toString()).build().send();
        }
        try {
            responseCode = httpConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("downloadHttp2").setUrl(url.toString()).build().send();
        }
        // Only 200 is decoded. Any other status, including another 2xx such as 204, is reported
        // with the code appended and leaves bitmap null.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                bitmap = decodeSampled(url, httpConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new Builder(e).setCampaignId("downloadHttp3").setUrl(url.toString()).build().send();
            }
        } else {
            new Builder(new Exception()).setCampaignId("AWSIMAGEHTTP:" + responseCode)
                    .setUrl(url.toString()).build().send();
        }
        // The connection is released after decodeSampled has consumed the body stream, and before
        // that call would be too early.
        httpConnection.disconnect();
        return bitmap;
    }

    /**
     * The files directory wins unless it reports 1 MB or less after rounding down; for example,
     * 1.9 MB free counts as 1, so the cache directory is tried. If both report 1 or less, nothing
     * is downloaded. It returns true in every case.
     */
    private boolean cacheToStorage(final String url) {
        if (ImageDownloader.availableSpaceMb(context.getFilesDir()) > 1) {
            downloadVideo(url, context.getFilesDir());
        } else if (ImageDownloader.availableSpaceMb(context.getCacheDir()) > 1) {
            downloadVideo(url, context.getCacheDir());
        }
        return true;
    }

    /**
     * Checks the stored locations in ImageStorage's order and never touches the network.
     */
    private Bitmap loadFromDisk(final String url) {
        return imageStorage.loadBitmap(url);
    }

    /**
     * Follows the same flow as downloadHttp, but over TLS with the platform's own certificate
     * checks.
     */
    private Bitmap downloadHttps(final URL url) {
        HttpsURLConnection httpsConnection = null;
        int responseCode = 0;
        Bitmap bitmap = null;
        try {
            httpsConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("downloadHttps1").setUrl(url.toString()).build().send();
        }
        httpsConnection.setHostnameVerifier(hostnameVerifier);
        try {
            responseCode = httpsConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("downloadHttps2").setUrl(url.toString()).build().send();
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                bitmap = decodeSampled(url, httpsConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                new Builder(e).setCampaignId("downloadHttps3").setUrl(url.toString()).build().send();
            }
        } else {
            // The prefix differs from the HTTP variant, so reports show which transport gave the
            // status.
            new Builder(new Exception()).setCampaignId("AWSIMAGEHTTPS:" + responseCode)
                    .setUrl(url.toString()).build().send();
        }
        httpsConnection.disconnect();
        return bitmap;
    }

    /**
     * Every protocol other than "https" goes to downloadHttp. A malformed URL is reported and
     * yields null, which downloadAndSaveImage turns into an AdException.
     */
    private Bitmap downloadBitmap(final String url) {
        URL parsedUrl = null;
        Bitmap bitmap = null;
        try {
            parsedUrl = new URL(url);
            if (parsedUrl.getProtocol().equals("https")) {
                bitmap = downloadHttps(parsedUrl);
            } else {
                bitmap = downloadHttp(parsedUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("download").setUrl(url).build().send();
        }
        return bitmap;
    }

    /**
     * Passes false, so the saved image is only written to app storage.
     */
    public void cacheImage(final String url) throws AdException {
        downloadAndSaveImage(url, false);
    }

    /**
     * Saves into path/ads under the SHA-1 of stringUrl. That is the same name
     * ImageStorage.getStoragePath looks for, so cacheIfMissing can recognise the result later.
     */
    public void downloadVideo(final String stringUrl, final File path) {
        URL url = null;
        try {
            url = new URL(stringUrl);
            if (url.getProtocol().equals("https")) {
                downloadHttpsVideo(stringUrl, path);
            } else {
                downloadHttpVideo(stringUrl, path);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new Builder(e).setCampaignId("download").setUrl(stringUrl).build().send();
        }
    }

    /**
     * Checks disk first and goes to the network only on a miss. Throws AdException if the download
     * yields no bitmap, and saveBitmap throws it if no directory accepts the file. The
     * addToStorage flag is passed on as it is.
     */
    public void downloadAndSaveImage(final String stringUrl, boolean addToStorage) throws AdException {
        // A disk hit returns here without any network use. The bitmap is not handed back, so
        // callers read it later through getBitmap.
        Bitmap bitmap = loadFromDisk(stringUrl);
        if (bitmap == null) {
            bitmap = downloadBitmap(stringUrl);
            if (bitmap == null) {
                new Builder(new Exception()).setCampaignId("downloadAndSaveImage").setUrl(stringUrl).build().send();
                throw new AdException(downloadErrorMessage);
            }
            // The same URL string is passed, so saveBitmap hashes it to the name that loadBitmap
            // and getStoragePath will later compute.
            imageStorage.saveBitmap(bitmap, stringUrl, addToStorage);
        }
    }

    /**
     * getCachedPath checks only the files and cache "ads" folders. A download is started only when
     * the hashed file is in neither.
     */
    public void cacheIfMissing(final String url) {
        final String cachedPath = getCachedPath(url);
        if (cachedPath == null) {
            cacheToStorage(url);
        }
    }

    /**
     * The connection is opened before the folder and file are prepared. The file is truncated or
     * created before the status is known, which is why the failure branches delete it.
     */
    public void downloadHttpsVideo(final String stringUrl, final File path) {
        HttpsURLConnection connection = null;
        InputStream stream = null;
        FileOutputStream fileOutputStream = null;
        File videoFile = null;
        int responseCode = 0;
        try {
            // The same hash that ImageStorage uses, so video files and image files share one
            // naming scheme within an "ads" folder.
            String filename = Sha1Util.sha1(stringUrl);
            URL url = new URL(stringUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setHostnameVerifier(hostnameVerifier);
            connection.setRequestMethod("GET");
            connection.connect();
            File adsFolder = new File(path + "/ads");
            ensureDirectory(adsFolder);
            videoFile = new File(adsFolder.getAbsolutePath(), filename);
            // FileOutputStream would create the file anyway and truncates an existing one, so a
            // repeat download overwrites the old content.
            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(videoFile.getAbsolutePath());
            responseCode = connection.getResponseCode();
            // Copies the body in 1 KB chunks. A non-200 status is reported with the code in the
            // campaign id. An IOException is printed, not reported. Either way no file stays to be
            // taken for the cached video.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = stream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
                stream.close();
            } else {
                videoFile.delete();
                new Builder(new Exception()).setCampaignId("AWSVIDEOHTTPS:" + responseCode)
                        .setUrl(url.toString()).build().send();
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (videoFile != null) {
                videoFile.delete();
            }
        }
    }

    public String getCachedPath(final String url) {
        return imageStorage.getStoragePath(url);
    }

    /**
     * Same sequence as downloadHttpsVideo, except that no hostname verifier is set and a non-200
     * status is reported with the "AWSVIDEOHTTP:" prefix.
     */
    public void downloadHttpVideo(final String stringUrl, final File path) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        FileOutputStream fileOutputStream = null;
        File videoFile = null;
        int responseCode = 0;
        try {
            String filename = Sha1Util.sha1(stringUrl);
            URL url = new URL(stringUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            File adsFolder = new File(path + "/ads");
            ensureDirectory(adsFolder);
            videoFile = new File(adsFolder.getAbsolutePath(), filename);
            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(videoFile.getAbsolutePath());
            responseCode = connection.getResponseCode();
            // A non-200 status or an IOException removes the partly written file, as in the HTTPS
            // variant.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = stream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
                stream.close();
            } else {
                videoFile.delete();
                new Builder(new Exception()).setCampaignId("AWSVIDEOHTTP:" + responseCode)
                        .setUrl(url.toString()).build().send();
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (videoFile != null) {
                videoFile.delete();
            }
        }
    }

    /**
     * Returns null when no stored file exists or when decoding fails. It never downloads.
     */
    public Bitmap getBitmap(final String url) {
        return loadFromDisk(url);
    }

    /**
     * Class used to download Html Pages from/over the network
     */
    public static class PageDownloadTask extends AsyncTask<Void, Void, String> {

        public interface DownloadCallback {
            void onResult(String html);
        }

        /**
         * Invoked on the main thread from onPostExecute, and must be non-null unless the task is
         * cancelled.
         */
        public DownloadCallback listener;
        public String url;

        public PageDownloadTask(final String url, final DownloadCallback cb) {
            this.listener = cb;
            this.url = url;
        }

        /* Downloads Html Page via Async Requests */
        protected String downloadPage(Void... voids) {
            URL url = null;
            try {
                url = new URL(this.url);
                InputStream inputStream;
                if (url.getProtocol().equals("https")) {
                    inputStream = ImageDownloader.openHttpsStream(url);
                    return ImageDownloader.readStream(inputStream);
                } else {
                    inputStream = ImageDownloader.openHttpStream(url);
                    return ImageDownloader.readStream(inputStream);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                new Builder(e).setCampaignId("downloadPageMalformed").setUrl(this.url).build().send();
            } catch (IOException e) {
                e.printStackTrace();
                new Builder(e).setCampaignId("downloadPageIOException").setUrl(url.toString()).build().send();
            }
            return "";
        }

        /* Delivers result from Asyn task */
        protected void deliverResult(final String result) {
            super.onPostExecute(result);
            // A cancelled task drops its result and never calls the listener.
            if (isCancelled()) {
                return;
            }
            listener.onResult(result);
        }

        @Override
        protected String doInBackground(Void... objects) {
            return downloadPage(objects);
        }

        @Override
        protected void onPostExecute(final String result) {
            deliverResult(result);
        }

    }
}
