/*
 * Full-screen translucent activity that hosts an AdContainer for the placement id and ad unit in
 * its launching intent. The Show listener does not travel in the intent; it is looked up in
 * ListenerRegistry by placement id. Lifecycle events go to the container: back press is delegated,
 * a configuration change pauses it, and onPause destroys it.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import rm.com.android.sdk.cache.ListenerRegistry;
import rm.com.android.sdk.ads.view.AdContainer;

public class RmInterstitial extends Activity {

    //-- variables ------------------------------------------------------------------------------

    private AdContainer adContainer;

    //-- overrides --------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        adContainer.handleBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adContainer.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Translucent);

        Intent intent = getIntent();

        // Both extras may be missing, and then null is passed to the container; the enum cast
        // works because enums are Serializable.
        String placementId = intent.getStringExtra("placementId");
        Rm.AdUnit adUnit = (Rm.AdUnit) intent.getSerializableExtra("adUnit");

        // Fails with a ClassCastException if the listener stored under this id is not a Show.
        RmListener.Show listener = (RmListener.Show) ListenerRegistry.getInstance().getListener(placementId);

        this.adContainer = new AdContainer(this, placementId, listener, adUnit);

        // Android requires window features to be requested before setContentView, which follows
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View contentView = adContainer.getView();
        // With a null view no content is set, leaving an empty translucent window.
        if (contentView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            setContentView(contentView, params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The container is destroyed on every pause, not in onDestroy, so leaving the screen ends
        // the ad.
        adContainer.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
