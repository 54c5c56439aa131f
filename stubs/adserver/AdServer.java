package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the ad network's server, used by the tests and the example; it is not the real
 * service. It listens on 127.0.0.1 (a free port) and answers the SDK's JSON POSTs from their
 * "route" section: operation "fetch" gets {"settings", "ad"} built for the route's adUnit,
 * placementId, nativeType and placement size; "click" gets {"clickUrl"}; every other operation
 * (ad_received, impression, time, error, the errors endpoint) is acknowledged. GET /files/... serves
 * the images and video that the ads name, GET /landing/... the page a click opens. Every request
 * is recorded in order. Point the SDK at it with
 * HttpClient.baseUrl = HttpClient.trafficShieldUrl = server.baseUrl().
 *
 * The placement id picks the creative (words anywhere in the id, e.g. "banner-html-webview"):
 *   "fail"      the fetch answers HTTP 500
 *   "malformed" the fetch answers 200 with a body that is not JSON
 *   "bare"      the ad has only fetchId and campaignId (no creative: the SDK rejects it)
 *   "html"      banner / interstitial: an HTML creative instead of images
 *   "video"     interstitial: a video creative (rewarded video is always one)
 *   "novast"    a video creative without its "vast" section
 *   "webview"   clickHandler "webview" (the in-app browser); otherwise "browser"
 * A native ad follows the route's nativeType: "html" (standard) or "json" (custom parts).
 */
public class AdServer {

    /** One received request: method, path, raw body and the body parsed as JSON (or null). */
    public static final class Request {
        public final String method, path, body;
        public final JSONObject json;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            JSONObject parsed = null;
            try {
                parsed = body.isEmpty() ? null : new JSONObject(body);
            } catch (JSONException e) {
                parsed = null;
            }
            this.json = parsed;
        }

        /** The route's operation ("fetch", "click", "impression", "error"…), or null. */
        public String operation() {
            JSONObject route = json == null ? null : json.optJSONObject("route");
            return route == null ? null : route.optString("operation", null);
        }
    }

    private static final Pattern PNG = Pattern.compile("/files/[a-z]+-(\\d+)x(\\d+)-([0-9a-f]{6})\\.png");
    private final List<Request> requests = new ArrayList<>();
    private final AtomicInteger fetchCount = new AtomicInteger();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", with no trailing slash so that the errors path appends cleanly. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of the requests received so far, in arrival order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits up to timeoutMs for a request with this route operation; returns it, or null. */
    public Request await(String operation, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) {
                    if (operation.equals(r.operation())) return r;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        synchronized (requests) {
            requests.add(request);
            requests.notifyAll();
        }
        try {
            if (path.startsWith("/files/")) {
                Matcher png = PNG.matcher(path);
                if (png.matches()) {
                    send(exchange, 200, "image/png", png(Integer.parseInt(png.group(1)),
                            Integer.parseInt(png.group(2)), Integer.parseInt(png.group(3), 16)));
                } else if (path.endsWith(".mp4")) {
                    send(exchange, 200, "video/mp4", VIDEO);
                } else {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/landing/")) {
                sendText(exchange, 200, "text/html", "<html><body><h1>Landing page</h1><p>"
                        + path.substring(9) + "</p></body></html>");
            } else {
                answer(exchange, request);
            }
        } catch (JSONException | RuntimeException e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    private void answer(HttpExchange exchange, Request request) throws IOException, JSONException {
        JSONObject route = request.json == null ? null : request.json.optJSONObject("route");
        String operation = request.operation();
        String placement = route == null ? "" : route.optString("placementId", "");
        JSONObject reply = new JSONObject();
        if ("fetch".equals(operation)) {
            if (placement.contains("fail")) {
                sendText(exchange, 500, "text/plain", "server error");
                return;
            }
            if (placement.contains("malformed")) {
                sendText(exchange, 200, "application/json", "this is not json {");
                return;
            }
            reply.put("settings", new JSONObject().put("locationEnabled", false));
            reply.put("ad", ad(route, placement));
        } else if ("click".equals(operation)) {
            reply.put("clickUrl", landingUrl(placement));
        } else {
            reply.put("status", "ok");
        }
        sendText(exchange, 200, "application/json", reply.toString());
    }

    /** The "ad" object for the unit and placement that the fetch names. */
    private JSONObject ad(JSONObject route, String placement) throws JSONException {
        String unit = route.optString("adUnit", "");
        JSONObject ad = new JSONObject()
                .put("fetchId", "fetch-" + fetchCount.incrementAndGet())
                .put("campaignId", "campaign-" + placement)
                .put("clickHandler", placement.contains("webview") ? "webview" : "browser");
        if (placement.contains("bare")) return ad;
        boolean html = placement.contains("html");
        switch (unit) {
            case "banner":
                if (html) ad.put("html", page(placement, "#1565c0", 320, 50));
                else ad.put("image", file("banner", 320, 50, "1565c0"));
                break;
            case "interstitial":
                if (placement.contains("video")) {
                    video(ad, placement);
                } else if (html) {
                    ad.put("html", page(placement, "#2e7d32", 320, 480));
                    ad.put("closeButton", file("close", 48, 48, "424242"));
                } else {
                    ad.put("imagePortrait", file("portrait", 320, 480, "2e7d32"));
                    ad.put("imageLandscape", file("landscape", 480, 320, "ef6c00"));
                    ad.put("closeButton", file("close", 48, 48, "424242"));
                }
                break;
            case "rewardedVideo":
                video(ad, placement);
                ad.put("watchMessage", "Watch the whole video to earn your reward?");
                ad.put("skipMessage", "Close now and lose your reward?");
                break;
            case "native":
                int w = route.optInt("placementWidth", 300), h = route.optInt("placementHeight", 250);
                if ("json".equals(route.optString("nativeType"))) {
                    ad.put("title", "Native title " + placement);
                    ad.put("description", "Native description");
                    ad.put("market", "market://details?id=example.app");
                    ad.put("price", 1.99);
                    ad.put("ratingUsers", 120);
                    ad.put("ratingStars", 4.5);
                    ad.put("iconImageUrl", file("icon", 64, 64, "6a1b9a"));
                    ad.put("mainImageUrl", file("main", 300, 160, "00838f"));
                    ad.put("callToAction", "Install");
                } else {
                    ad.put("html", page(placement, "#6a1b9a", w > 0 ? w : 300, h > 0 ? h : 250));
                }
                break;
            default: // "link": the click handler is all it carries
                break;
        }
        return ad;
    }

    private void video(JSONObject ad, String placement) throws JSONException {
        ad.put("video", baseUrl() + "/files/video.mp4");
        ad.put("imagePortrait", file("portrait", 320, 480, "2e7d32"));
        ad.put("imageLandscape", file("landscape", 480, 320, "ef6c00"));
        ad.put("closeButton", file("close", 48, 48, "424242"));
        ad.put("replayButton", file("replay", 48, 48, "757575"));
        ad.put("soundOn", file("soundon", 48, 48, "fdd835"));
        ad.put("soundOff", file("soundoff", 48, 48, "9e9e9e"));
        ad.put("sliderColor", "#ffffff");
        ad.put("sliderBackground", "#000000");
        ad.put("videoSkipTime", 5);
        if (!placement.contains("novast")) ad.put("vast", new JSONObject()); // the SDK only needs the section to be there
    }

    private String file(String role, int w, int h, String rgb) {
        return baseUrl() + "/files/" + role + "-" + w + "x" + h + "-" + rgb + ".png";
    }

    private String landingUrl(String placement) {
        return baseUrl() + "/landing/" + URLEncoder.encode(placement, StandardCharsets.UTF_8);
    }

    private String page(String placement, String colour, int w, int h) {
        return "<html><body style=\"margin:0\"><a href=\"" + landingUrl(placement) + "\">"
                + "<div style=\"width:" + w + "px;height:" + h + "px;background:" + colour
                + ";color:#ffffff\">Ad " + placement + "</div></a></body></html>";
    }

    /**
     * A tiny body for the .mp4 files: only an 'ftyp' header box, no frames. The stand-in is not a
     * media encoder; the SDK only downloads and stores the file.
     */
    private static final byte[] VIDEO = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm'};

    /** A solid-colour RGB PNG of w x h pixels. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB triples
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) deflate.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        putInt(header, 0, w);
        putInt(header, 4, h);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] word = new byte[4];
        putInt(word, 0, data.length);
        out.write(word, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        putInt(word, 0, (int) crc.getValue());
        out.write(word, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
