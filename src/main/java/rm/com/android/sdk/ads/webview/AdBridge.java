package rm.com.android.sdk.ads.webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Locale;

import rm.com.android.sdk.core.DebugLog;

/**
 * The two directions between an ad page and the SDK: mraid:// commands coming from the page, and
 * state, size, position, visibility, close and errors pushed to the page's mraid object as
 * JavaScript.
 */
public class AdBridge {

    /**
     * Address of the MRAID script that HTML creatives get a reference to.
     */
    public static final String MRAID_SCRIPT_URL = "https://cdn.example/mraid.js";

    /**
     * Puts a script tag for scriptUrl right after the opening head tag, or before everything when
     * the HTML has no head.
     */
    public static String injectMraidScript(String html, String scriptUrl) {
        String tag = "<script src=\"" + scriptUrl + "\"></script>";
        // html must not be null. Only the first "<head>" counts, and a head tag carrying
        // attributes, such as <head lang="en">, does not match, so such HTML takes the tag at the
        // very front.
        int head = html.toLowerCase(Locale.US).indexOf("<head>");
        if (head < 0) {
            return tag + html;
        }
        // 6 is the length of "<head>". For html "<html><head></head>", head is 6, so the tag goes
        // in after index 12, inside the head.
        return html.substring(0, head + 6) + tag + html.substring(head + 6);
    }

    /**
     * Sizes and positions are in dp. Tells the page where it sits, which size it may take and that
     * it is ready.
     */
    static void injectDefaultPosition(WebView webView, String adUnitId, String placementType, int screenWidth,
            int screenHeight, int maxWidth, int maxHeight, int x, int y) {
        // Everything goes out as one script, so the page gets its sizes and the default state
        // before the ready event. The current position starts equal to the default one, both sized
        // maxWidth by maxHeight.
        runScript(webView, call("setAdUnitId", adUnitId)
                + call("setPlacementType", placementType)
                + call("setScreenSize", screenWidth, screenHeight)
                + call("setMaxSize", maxWidth, maxHeight)
                + call("setDefaultPosition", x, y, maxWidth, maxHeight)
                + call("setCurrentPosition", x, y, maxWidth, maxHeight)
                + call("fireStateChangeEvent", "default")
                + call("fireReadyEvent"));
    }

    static void setSizeAndPosition(WebView webView, int width, int height, int x, int y) {
        // Within the one script, the new position is set before the size-change event fires.
        runScript(webView, call("setCurrentPosition", x, y, width, height)
                + call("fireSizeChangeEvent", width, height));
    }

    static void dispatchState(WebView webView, String state) {
        runScript(webView, call("fireStateChangeEvent", state));
    }

    static void notifyVisibility(WebView webView, boolean visible) {
        runScript(webView, call("fireViewableChangeEvent", visible));
    }

    static void notifyClosed(WebView webView) {
        runScript(webView, call("fireCloseEvent"));
    }

    /**
     * Safe to call from any thread.
     */
    static void notifyError(WebView webView, String description, String action) {
        runScript(webView, call("fireErrorEvent", description, action));
    }

    /**
     * Runs the command named by the URL's host with the values of its query. A command that fails
     * or is unknown is reported to the page as an error. Every command ends with a completion call,
     * so the page can send its next one.
     */
    static void processMraidUrl(WebView webView, String url, MraidUrlCallback callback) {
        DebugLog.log("mraid command: " + url);
        Uri uri = Uri.parse(url);
        String name = uri.getHost();
        BridgeCommand command = BridgeCommand.fromName(name);
        if (command == null) {
            notifyError(webView, "Unknown command", String.valueOf(name));
        } else {
            try {
                switch (command) {
                    case CLOSE:
                        callback.close();
                        break;
                    case EXPAND:
                        // The url parameter is optional here. useCustomClose is true only for the
                        // exact string "true".
                        callback.expand(uri.getQueryParameter("url"), isTrue(uri, "useCustomClose"));
                        break;
                    case RESIZE:
                        // All four numbers are required. A missing or non-numeric one throws
                        // before the callback runs and is reported as an error.
                        callback.resize(getInt(uri, "width"), getInt(uri, "height"), getInt(uri, "offsetX"),
                                getInt(uri, "offsetY"), uri.getQueryParameter("customClosePosition"),
                                isTrue(uri, "allowOffscreen"));
                        break;
                    case SET_ORIENTATION_PROPERTIES:
                        // Orientation changes are allowed unless the page says "false".
                        callback.setOrientationProperties(!"false".equals(uri.getQueryParameter("allowOrientationChange")),
                                uri.getQueryParameter("forceOrientation"));
                        break;
                    case USE_CUSTOM_CLOSE:
                        callback.useCustomClose(isTrue(uri, "useCustomClose"));
                        break;
                    case OPEN:
                        callback.open(getRequired(uri, "url"));
                        break;
                    case STORE_PICTURE:
                        callback.storePicture(getRequired(uri, "uri"));
                        break;
                }
            } catch (Exception e) {
                // Any exception from parameter parsing or from the callback becomes a
                // fireErrorEvent carrying the command's name, and control still reaches the
                // completion call.
                e.printStackTrace();
                notifyError(webView, String.valueOf(e.getMessage()), command.toString());
            }
        }
        // Sent on every path, including unknown and failed commands. The name is the raw host as
        // the page sent it, not the enum's spelling.
        runScript(webView, call("nativeCallComplete", String.valueOf(name)));
    }

    private static boolean isTrue(Uri uri, String key) {
        // Anything but exactly "true" is false, including "TRUE", "1" and a missing parameter.
        return "true".equals(uri.getQueryParameter(key));
    }

    private static String getRequired(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        // Both a null and an empty value count as missing.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return value;
    }

    private static int getInt(Uri uri, String key) {
        try {
            // Parsing as a double accepts decimals from the page, and the cast truncates toward
            // zero: "320.7" gives 320 and "-1.5" gives -1. Values beyond the int range clamp to
            // Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0.
            return (int) Double.parseDouble(getRequired(uri, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + key);
        }
    }

    /**
     * One call on the page's mraid object. Strings are quoted, other values written as they are.
     */
    private static String call(String function, Object... args) {
        StringBuilder script = new StringBuilder("mraid.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // call("setScreenSize", 360, 640) gives mraid.setScreenSize(360,640); and a String
            // argument is wrapped in double quotes by JSONObject.quote, with quotes, backslashes
            // and control characters escaped. Numbers and booleans are written as they are, and a
            // null argument is written as null.
            script.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        return script.append(");").toString();
    }

    /**
     * A page without the mraid script ignores the calls. Off the main thread the script is posted
     * to it, since a WebView takes calls only there.
     */
    private static void runScript(WebView webView, String script) {
        // The javascript: scheme makes loadUrl run the script in the current page instead of
        // navigating away.
        String url = "javascript:try{" + script + "}catch(e){}";
        // Comparing loopers tells whether the caller is on the main thread. A thread with no
        // looper gets null here and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            // Scripts posted from one thread reach the main looper in posting order.
            new Handler(Looper.getMainLooper()).post(new ScriptTask(webView, url));
        }
    }

    private static final class ScriptTask implements Runnable {
        final WebView webView;
        final String url;

        ScriptTask(WebView webView, String url) {
            this.webView = webView;
            this.url = url;
        }

        @Override
        public void run() {
            webView.loadUrl(url);
        }
    }
}
