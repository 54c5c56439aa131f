/*
 * Keeps per-placement timing records of ad lifecycle events in memory. trackEvent picks one of
 * five static maps by ad unit, creates an AdMetrics record on the first event for a placement id,
 * and stores the timestamp in the slot named by the event (T0 to T7). getEvent reads the same maps
 * and returns null when nothing has been tracked. AdController records T0 when caching starts, T4
 * when getting or showing, T5 when showing or opening, and T6 when opening a link.
 */
package rm.com.android.sdk.core;

import java.util.HashMap;

import rm.com.android.sdk.Rm;

public class AdEventTracker {
    /**
     * One map per ad unit keyed by placement id, so the same id under two units has separate
     * records; the maps are static and nothing here ever clears them.
     */
    private static HashMap<String, AdMetrics> bannerEvents = new HashMap<>();
    private static HashMap<String, AdMetrics> nativeEvents = new HashMap<>();
    private static HashMap<String, AdMetrics> rewardedEvents = new HashMap<>();
    private static HashMap<String, AdMetrics> interstitialEvents = new HashMap<>();
    private static HashMap<String, AdMetrics> linkEvents = new HashMap<>();

    /**
     * Returns null when no event has been tracked for this unit and id; a null adUnit throws
     * NullPointerException from the switch.
     */
    public static AdMetrics getEvent(Rm.AdUnit adUnit, String placementId) {
        switch (adUnit) {
            case BANNER:
                if (bannerEvents.containsKey(placementId)) {
                    return bannerEvents.get(placementId);
                }
                break;
            case NATIVE:
                if (nativeEvents.containsKey(placementId)) {
                    return nativeEvents.get(placementId);
                }
                break;
            case REWARDED_VIDEO:
                if (rewardedEvents.containsKey(placementId)) {
                    return rewardedEvents.get(placementId);
                }
                break;
            case INTERSTITIAL:
                if (interstitialEvents.containsKey(placementId)) {
                    return interstitialEvents.get(placementId);
                }
                break;
            case LINK:
                if (linkEvents.containsKey(placementId)) {
                    return linkEvents.get(placementId);
                }
                break;
        }
        return null;
    }

    /**
     * Changes and returns the very object passed in; a later event of the same kind overwrites the
     * earlier timestamp only if the record method stores a single value.
     */
    private static AdMetrics applyEvent(TrackingEvent event, AdMetrics events, double timestamp) {
        switch (event) {
            case T0:
                events.recordT0(timestamp);
                break;
            case T1:
                events.recordT1(timestamp);
                break;
            case T2:
                events.recordT2(timestamp);
                break;
            case T3:
                events.recordT3(timestamp);
                break;
            case T4:
                events.recordT4(timestamp);
                break;
            case T5:
                events.recordT5(timestamp);
                break;
            case T6:
                events.recordT6(timestamp);
                break;
            case T7:
                events.recordT7(timestamp);
                break;
        }
        return events;
    }

    /**
     * Callers pass System.currentTimeMillis(); those values lie well below 2^53, so widening the
     * long to a double keeps every millisecond exact.
     */
    public static void trackEvent(Rm.AdUnit adUnit, String placementId, TrackingEvent event, double timestamp) {
        switch (adUnit) {
            case BANNER:
                if (bannerEvents.containsKey(placementId)) {
                    AdMetrics events = bannerEvents.get(placementId);
                    events = applyEvent(event, events, timestamp);
                    // The remove and put put back the same object, so the map ends up holding the
                    // updated record in either branch.
                    bannerEvents.remove(placementId);
                    bannerEvents.put(placementId, events);
                } else {
                    // The first event for an id creates the record; for example, cacheAd's T0
                    // creates it and a later T4 from getBannerAd updates that same object.
                    AdMetrics events = new AdMetrics();
                    events = applyEvent(event, events, timestamp);
                    bannerEvents.put(placementId, events);
                }
                break;
            case NATIVE:
                if (nativeEvents.containsKey(placementId)) {
                    AdMetrics events = nativeEvents.get(placementId);
                    events = applyEvent(event, events, timestamp);
                    nativeEvents.remove(placementId);
                    nativeEvents.put(placementId, events);
                } else {
                    AdMetrics events = new AdMetrics();
                    events = applyEvent(event, events, timestamp);
                    nativeEvents.put(placementId, events);
                }
                break;
            case REWARDED_VIDEO:
                if (rewardedEvents.containsKey(placementId)) {
                    AdMetrics events = rewardedEvents.get(placementId);
                    events = applyEvent(event, events, timestamp);
                    rewardedEvents.remove(placementId);
                    rewardedEvents.put(placementId, events);
                } else {
                    AdMetrics events = new AdMetrics();
                    events = applyEvent(event, events, timestamp);
                    rewardedEvents.put(placementId, events);
                }
                break;
            case INTERSTITIAL:
                if (interstitialEvents.containsKey(placementId)) {
                    AdMetrics events = interstitialEvents.get(placementId);
                    events = applyEvent(event, events, timestamp);
                    interstitialEvents.remove(placementId);
                    interstitialEvents.put(placementId, events);
                } else {
                    AdMetrics events = new AdMetrics();
                    events = applyEvent(event, events, timestamp);
                    interstitialEvents.put(placementId, events);
                }
                break;
            case LINK:
                if (linkEvents.containsKey(placementId)) {
                    AdMetrics events = linkEvents.get(placementId);
                    events = applyEvent(event, events, timestamp);
                    linkEvents.remove(placementId);
                    linkEvents.put(placementId, events);
                } else {
                    AdMetrics events = new AdMetrics();
                    events = applyEvent(event, events, timestamp);
                    linkEvents.put(placementId, events);
                }
                break;
        }
    }
}
