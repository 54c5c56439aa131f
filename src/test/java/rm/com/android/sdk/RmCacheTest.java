package rm.com.android.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rm.com.android.sdk.RmTestSupport.Recorder;

@RunWith(RobolectricTestRunner.class)
public class RmCacheTest {

    @Test
    public void cachesABannerFromTheServer() {
        RmTestSupport.initSdk();
        Recorder listener = new Recorder();
        Rm.cacheBanner("banner-image", listener);
        RmTestSupport.waitUntil(() -> !listener.calls().isEmpty());
        assertTrue(listener.calls().toString(), listener.has("received"));
        assertTrue(Rm.isBannerLoaded("banner-image"));
        RmTestSupport.awaitRequest("ad_received", "banner-image");
    }
}
