/*
 * A null state field, rather than a second constant, means uninitialized.
 */
package rm.com.android.sdk.core;

enum InitState {
    READY
}
