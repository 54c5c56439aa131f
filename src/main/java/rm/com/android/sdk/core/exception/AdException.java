/*
 * toString drops the class-name prefix that Throwable adds, so printing or concatenating the
 * exception gives only its message. A null message makes toString return null.
 */
package rm.com.android.sdk.core.exception;

/**
 * A failure the SDK explains to the app; its text is the message alone, which the cache listeners
 * receive.
 */
public class AdException extends Exception {

    public AdException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
