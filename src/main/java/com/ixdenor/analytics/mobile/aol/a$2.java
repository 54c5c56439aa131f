package com.ixdenor.analytics.mobile.aol;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class a$2 extends WebViewClient {
    private a_2 ˋ;

    a$2(a_2 parent) {
        ˋ = parent;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Does nothing once ˎ is true; any exception goes to o.ˎ instead of escaping the callback.
        if (!ˋ.ˎ) {
            try {
                a_2.access$3000(ˋ);
                ˋ.ˏ.ˏ();
            } catch (Exception e) {
                o.ˎ(e);
            }
        }
    }
}
