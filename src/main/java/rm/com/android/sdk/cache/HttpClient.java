/*
 * Sends the SDK's HTTP and HTTPS requests and returns the response body as one string, or null on
 * failure. request parses the URL and, by its protocol, hands the work to httpsRequest or
 * httpRequest. post, postClick, httpGet and sendErrors are shortcuts that supply the URL, method
 * and tag. Both paths set timeouts, method and headers, encrypt the body with AesCipher when that
 * is switched on, write it, check the response code, then read and decrypt the body. Each failure
 * is printed and sent as an ErrorReport whose campaign id names the step plus the caller's tag.
 */
package rm.com.android.sdk.cache;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.report2.AdReportBuilder;
import rm.com.android.sdk.core.AesCipher;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.StringUtils;

/**
 * All http/https requests are made inside this class;
 * http or https is chosen by the protocol of the url.
 */

public class HttpClient {

    /**
     * Both base URLs are public and non-final, so they can be reassigned at runtime. Each later
     * request builds its URL from whatever value they hold then.
     */
    public static String trafficShieldUrl = "https://shield.adsdk.example";
    public static String baseUrl = "https://android.adsdk.example/api/v5";
    /**
     * Sent as the User-Agent header on every request. It stays null until initUserAgent has run.
     */
    private static String userAgent;
    /**
     * One shared verifier instance, set on every HTTPS connection in httpsRequest.
     */
    static final HostnameVerifier hostnameVerifier = new HostnameVerifierImpl();

    /**
     * sendErrors(body) posts the details of a failed operation
     * to the errors endpoint of the current app
     */
    public static String sendErrors(String json) {

        // The media id is joined into the path as it stands; string concatenation turns a null id
        // into the text "null".
        final String id = AdReportBuilder.getInstance().getMediaId();
        return request(trafficShieldUrl + "/api/v4/mobile_apps/" + id + "/errors.json", json, "POST", "");
    }

    /**
     * The json argument is passed on, but it is not sent as a body for GET, since both paths set
     * doOutput to false for that method.
     */
    public static String httpGet(String url, String json) {

        return request(url, json, "GET", "");
    }

    /**
     * request() sends all http/https requests
     */
    public static String request(final String url, final String json,
                                 final String method, String tag) {
        URL parsedUrl = null;
        try {
            // A malformed URL is reported together with the raw string, and the call returns null
            // before any connection is opened.
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e)
                    .setCampaignId("postHttpOrHttps" + tag)
                    .setUrl(url)
                    .build().send();

            return null;
        }

        // The choice is made on every call from the URL's own protocol. The same entry point
        // therefore serves baseUrl, trafficShieldUrl and the URLs passed to httpGet.
        return "https".equals(parsedUrl.getProtocol()) ? httpsRequest(parsedUrl, json, method, tag)
                : httpRequest(parsedUrl, json, method, tag);
    }

    private static String httpsRequest(URL url, final String json,
                                       final String method, String tag) {

        // A new cipher is made for each request; the static AesCipher.encryptionEnabled flag
        // decides whether it is used.
        AesCipher aesCipher = new AesCipher();
        // Runs before the connection is opened, so this connection, and any HttpsURLConnection
        // created after it in the process, uses the new default socket factory. Its trust checks
        // report under this request's tag.
        installTrustManager(tag);
        HttpsURLConnection urlConn = null;
        try {
            urlConn = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("openConnectionHttps" + tag)
                    .setUrl(url.toString())
                    .build().send();
            return null;
        }

        urlConn.setHostnameVerifier(hostnameVerifier);

        // Both timeouts are 15000 ms, that is 15 seconds to connect and 15 seconds for each read.
        urlConn.setReadTimeout(15000);
        urlConn.setConnectTimeout(15000);

        try {
            // Here a failed setRequestMethod is only reported, and the request goes on with the
            // connection's current method.
            urlConn.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("setRequestMethodHttps" + tag)
                    .setUrl(url.toString()).build().send();
        }

        urlConn.setDoInput(true);
        // A body would turn a GET into a POST, so a GET sends none: below, its parameters go to a
        // stream that is never sent.
        urlConn.setDoOutput(!"GET".equals(method));
        // Redirects are not followed, so a 3xx answer fails the OK test below and the call returns
        // null.
        urlConn.setInstanceFollowRedirects(false);

        urlConn.setRequestProperty("User-Agent", userAgent);
        String parameters = json;

        // When encryption is on, the body is sent form-encoded with the key version in a header,
        // and the response is decrypted with the same cipher near the end.
        if (AesCipher.encryptionEnabled) {
            urlConn.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("x-revmobads-crypt", AesCipher.keyVersion);
            parameters = aesCipher.encrypt(parameters);
        } else {
            urlConn.setRequestProperty("Content-Type", "application/json");
        }

        OutputStream output = null;
        try {
            // If getOutputStream throws, output stays null and the method returns null without
            // asking for a response.
            output = urlConn.getDoOutput() ? urlConn.getOutputStream() : new ByteArrayOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("getOutputStreamHttps" + tag)
                    .setUrl(url.toString())
                    .build().send();
        }
        if (null != output) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(output,
                        "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e).setCampaignId("BufferedWriterHttps"
                        + tag).setUrl(url.toString())
                        .build().send();
            }
            // The response is read only inside this block, so a failed writer setup also ends with
            // null.
            if (null != writer) {

                // Write errors are reported but not returned on; the method still asks for the
                // response code.
                try {
                    writer.write(parameters);
                    writer.flush();
                    writer.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setCampaignId("writerMethodsHttps"
                            + tag).setUrl(url.toString())
                            .build().send();
                }

                // responseCode starts at 0, so if reading it throws, 0 fails the OK test and the
                // call returns null after a second report under "responseNotOkHttps".
                int responseCode = 0;
                try {
                    responseCode = urlConn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setCampaignId("getResponseCodeHttps" + tag)
                            .setUrl(url.toString())
                            .build().send();
                }

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // On this path a 204 returns null without a report. Any other code besides 200
                    // is reported with the code appended: tag "CLICK" with 500 gives
                    // "responseNotOkHttps:CLICK500".
                    if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                        new ErrorReport.Builder(new Exception())
                                .setCampaignId(
                                        "responseNotOkHttps:" + tag
                                                + responseCode)
                                .setUrl(url.toString())
                                .build().send();
                    }
                    urlConn.disconnect();
                    return null;
                }
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(urlConn
                            .getInputStream()));
                } catch (IOException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setCampaignId("BufferedReaderHttps"
                            + tag).setUrl(url.toString())
                            .build().send();
                    urlConn.disconnect();
                    return null;
                }
                // Lines are joined without their line breaks, so a multi-line body comes back as
                // one line. A read error is reported, and whatever text was read before it is
                // still decrypted and returned.
                String line = "";
                String response = "";
                try {
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setCampaignId("readLineHttps" + tag)
                            .setUrl(url.toString())
                            .build().send();
                }

                // Decryption runs on the joined text; when encryption is off, the raw body is
                // returned.
                if (AesCipher.encryptionEnabled) {
                    response = aesCipher.decrypt(response);
                }

                if (null != urlConn) {
                    urlConn.disconnect();
                }
                return response;
            }
            return null;
        }
        return null;
    }

    /**
     * Starts from the JVM's http.agent property and replaces it with a WebView's user agent string
     * when a context is given and StringUtils reports WebView as available.
     */
    public static void initUserAgent(Context context) {

        userAgent = System.getProperty("http.agent");
        if ((context != null) && (StringUtils.isWebViewAvailable())) {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
    }

    /**
     * Posts to baseUrl with an empty tag. postClick is the same call with the tag "CLICK", which
     * changes only the ids of the error reports.
     */
    public static String post(String json) {

        return request(baseUrl, json, "POST", "");
    }

    /**
     * Follows the same steps as httpsRequest over plain HTTP, with no trust manager or hostname
     * verifier. Here every failing step, including setRequestMethod and each write or read,
     * disconnects where a connection exists and returns null at once.
     */
    private static String httpRequest(URL url, final String json,
                                      final String method, String tag) {

        AesCipher aesCipher = new AesCipher();
        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("openConnection" + tag)
                    .setUrl(url.toString())
                    .build().send();
            return null;
        }

        urlConn.setReadTimeout(15000);
        urlConn.setConnectTimeout(15000);

        try {
            urlConn.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("setRequestMethod" + tag)
                    .setUrl(url.toString())
                    .build().send();
            return null;
        }

        urlConn.setDoInput(true);
        // A body would turn a GET into a POST, so a GET sends none: below, its parameters go to a
        // stream that is never sent.
        urlConn.setDoOutput(!"GET".equals(method));
        urlConn.setInstanceFollowRedirects(false);

        urlConn.setRequestProperty("User-Agent", userAgent);
        final String parameters;

        if (AesCipher.encryptionEnabled) {
            urlConn.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded");
            urlConn.setRequestProperty("x-revmobads-crypt", AesCipher.keyVersion);
            parameters = aesCipher.encrypt(json);
        } else {
            urlConn.setRequestProperty("Content-type", "application/json");
            parameters = json;
        }

        OutputStream output = null;
        try {
            // As in the HTTPS path, a GET writes into a ByteArrayOutputStream instead of the
            // connection, so the writer code below runs the same way for every method.
            output = urlConn.getDoOutput() ? urlConn.getOutputStream() : new ByteArrayOutputStream();

        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("getOutputStream" + tag)
                    .setUrl(url.toString())
                    .build().send();

            return null;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("BufferedWriter" + tag)
                    .setUrl(url.toString())
                    .build().send();
            return null;
        }

        try {
            writer.write(parameters);
            writer.flush();
            writer.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("writerMethods" + tag)
                    .setUrl(url.toString())
                    .build().send();
            urlConn.disconnect();
            return null;
        }

        int responseCode = 0;
        try {
            responseCode = urlConn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("getResponseCode" + tag)
                    .setUrl(url.toString())
                    .build().send();
            urlConn.disconnect();
            return null;
        }
        String response = "";

        // Unlike the HTTPS path, any code other than 200, including 204, is reported and the call
        // returns null.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            new ErrorReport.Builder(new Exception())
                    .setCampaignId("responseNotOk:" + tag + responseCode)
                    .setUrl(url.toString()).build().send();
            urlConn.disconnect();
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(urlConn
                    .getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("BufferedReader" + tag).setUrl(url.toString())
                    .build().send();
            urlConn.disconnect();
            return null;
        }
        String line = "";
        try {
            // Line breaks are dropped while joining, as in httpsRequest; here a read error
            // discards the partial body and returns null.
            while ((line = br.readLine()) != null) {
                response += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setCampaignId("readLine" + tag).setUrl(url.toString())
                    .build().send();
            urlConn.disconnect();
            return null;
        }

        if (AesCipher.encryptionEnabled) {
            response = aesCipher.decrypt(response);
        }

        if (null != urlConn) {
            urlConn.disconnect();
        }
        return response;
    }

    public static String postClick(String json) {

        return request(baseUrl, json, "POST", "CLICK");
    }

    /**
     * Builds a TLS SSLContext whose only trust manager is a CertTrustManager for this tag, and
     * sets it as the default socket factory for HttpsURLConnection. Any setup error is only
     * printed, so the previous default stays in place.
     */
    private static void installTrustManager(String tag) {

        SSLContext sc;
        TrustManager tmList[] = new TrustManager[1];
        tmList[0] = new CertTrustManager(tag);

        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, tmList, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
