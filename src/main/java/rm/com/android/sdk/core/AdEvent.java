/*
 * Fixed set of server request kinds, each carrying the lowercase operation string that
 * getOperation returns for the request.
 */
package rm.com.android.sdk.core;

/**
 * The kinds of request the SDK sends to the ad server; the operation is the value sent in the
 * request's "route" section.
 */
public enum AdEvent {

    FETCH("fetch"),
    AD_RECEIVED("ad_received"),
    IMPRESSION("impression"),
    CLICK("click"),
    TIME("time"),
    ERROR("error");

    private final String operation;

    AdEvent(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
