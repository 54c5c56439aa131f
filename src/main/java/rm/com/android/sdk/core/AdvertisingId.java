/*
 * Uninstantiable holder for Info, which pairs an id string with the limit-ad-tracking flag. Info's
 * package-private constructor means it is built only inside this package, as AdvertisingIdHelper
 * does.
 */
package rm.com.android.sdk.core;

/**
 * The advertising id the device's Google Play services hand out, with the user's choice on
 * ad tracking.
 */
public final class AdvertisingId {

    private AdvertisingId() {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
