package com.ixdenor.analytics.mobile.aol;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class a$5 extends WebViewClient {
    private a_2 ˊ;

    a$5(a_2 parent) {
        ˊ = parent;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (!ˊ.ˎ) {
            try {
                a_2.access$3000(ˊ);
                ˊ.ˏ.ˏ();
                // Same steps as a$2, plus this call, which runs only if the two before it did not
                // throw.
                ˊ.ˏ.ˎ(ˊ.ˊ);
            } catch (Exception e) {
                o.ˎ(e);
            }
        }
    }
}
