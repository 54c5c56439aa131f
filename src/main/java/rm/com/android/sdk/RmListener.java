/*
 * Callback contracts grouped by call: Cache for caching results, Get for embedded ads, Open for
 * links, Show for full-screen ads, and ShowRewardedVideo adds a completion event.
 */
package rm.com.android.sdk;

public interface RmListener {

    interface Cache extends RmListener {

        void onRmAdNotReceived(String errorMessage);

        void onRmAdReceived();
    }

    interface Get extends RmListener {

        void onRmAdClicked();

        void onRmAdDisplayed();

        void onRmAdDismissed();

        void onRmAdFailed(String errorMessage);
    }

    interface Open extends RmListener {

        void onRmAdClicked();

        void onRmAdFailed(String errorMessage);
    }

    interface Show extends RmListener {

        void onRmAdClicked();

        void onRmAdDisplayed();

        void onRmAdDismissed();

        void onRmAdFailed(String errorMessage);
    }

    /**
     * Extends Show, so it can be passed wherever a Show listener is expected.
     */
    interface ShowRewardedVideo extends Show {

        void onRmRewardedVideoCompleted();

    }
}
