/*
 * Process-wide singleton map from placement id to RmListener. register overwrites any listener
 * already stored for that id, and getListener returns null for an unregistered one. Both methods
 * are synchronized on the instance.
 */
package rm.com.android.sdk.cache;

import java.util.HashMap;

import rm.com.android.sdk.RmListener;

/**
 * Hands the show listener from AdController to RmInterstitial, which finds it by placement id.
 */
public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();
    private final HashMap<String, RmListener> listeners = new HashMap<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String placementId, RmListener listener) {
        listeners.put(placementId, listener);
    }

    public synchronized RmListener getListener(String placementId) {
        return listeners.get(placementId);
    }
}
