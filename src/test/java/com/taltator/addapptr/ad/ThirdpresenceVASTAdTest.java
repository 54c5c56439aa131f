/*
 * Runs ThirdpresenceVASTAd against a local JDK HttpServer that records each raw query string and
 * answers with a fixed VAST document. setUp points the static BASE_URL at the server, and tearDown
 * restores the value captured when the test object was built, so later tests see the default. The
 * load answers on another thread, so the test polls with RmTestSupport.waitUntil before it checks
 * the recorder.
 */
package com.taltator.addapptr.ad;

import static com.taltator.addapptr.ad.AdTestSupport.storeConsent;
import static com.taltator.addapptr.ad.AdTestSupport.withRecorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.VASTRequestParameters;
import com.taltator.addapptr.ad.vast.ThirdpresenceVASTAd;
import com.taltator.addapptr.module.SharedPreferencesHelper;
import com.taltator.addapptr.module.TargetingInformation;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import rm.com.android.sdk.RmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ThirdpresenceVASTAdTest {

  private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"1\"/></VAST>";
  private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
  /**
   * Written on the server's handler thread and read on the test thread, hence a copy-on-write
   * list.
   */
  private final List<String> queries = new CopyOnWriteArrayList<>();
  private final ThirdpresenceVASTAd ad = withRecorder(new ThirdpresenceVASTAd(), recorder);
  /**
   * Captured at field initialization, before setUp reassigns the static.
   */
  private final String defaultUrl = ThirdpresenceVASTAd.BASE_URL;
  private HttpServer server;
  private Activity activity;

  @Before public void setUp() throws Exception {
    // Port 0 asks the system for a free port, which is read back for BASE_URL; backlog 0 takes the
    // system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/vast", exchange -> {
      queries.add(exchange.getRequestURI().getRawQuery());
      byte[] body = VAST.getBytes(StandardCharsets.UTF_8);
      // The length is sent as the exact byte count of the UTF-8 body.
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    ThirdpresenceVASTAd.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/vast";
    SharedPreferencesHelper.setContext(null);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    ad.setConfig(new Ad.Config(AdNetwork.THIRDPRESENCE));
    ad.setVASTRequestParameters(new VASTRequestParameters(3));
  }

  @After public void tearDown() {
    server.stop(0);
    ThirdpresenceVASTAd.BASE_URL = defaultUrl;
  }

  @Test public void requestCarriesTheKeyAndTheDocumentReachesTheCaller() {
    // The ad id is split at its colon into playerid and bundleid, which lead the query right after
    // the version.
    assertTrue(ad.load(activity, "player1:bundle.one", null, new TargetingInformation(null)));
    RmTestSupport.waitUntil(() -> !recorder.events.isEmpty());
    assertEquals(Arrays.asList("loaded"), recorder.events);
    assertEquals(VAST, ad.getVASTString());
    String query = queries.get(0);
    assertTrue(query, query.startsWith("v=3.0&playerid=player1&bundleid=bundle.one&inapp=true&"));
    // The query must end with a numeric ts parameter and nothing after it.
    assertTrue(query, query.matches(".*&ts=\\d+$"));
  }

  @Test public void keyWithoutTwoPartsIsAFailedLoad() {
    // An id without a colon fails at once, inside load, with no waiting.
    assertFalse(ad.load(activity, "player1", null, new TargetingInformation(null)));
    assertEquals(Arrays.asList("failed: adId doesn't have two required parts"), recorder.events);
  }

  @Test public void withheldConsentSendsNoRequest() throws Exception {
    storeConsent(1, 4);
    assertFalse(ad.load(activity, "player1:bundle.one", null, new TargetingInformation(null)));
    assertTrue(recorder.events.get(0).startsWith("failed: GDPR consent witheld"));
    // Gives any stray request time to reach the server before checking that none came.
    Thread.sleep(100);
    assertTrue(queries.isEmpty());
  }
}
