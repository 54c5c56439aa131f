package com.ixdenor.analytics.mobile.aol;

import android.content.Context;
import android.webkit.WebView;

/**
 * The analytics web view, prepared for a partner code, if any. Its client (a$5, or a$2 where no
 * partner code is given) runs the ready steps when the first page has finished loading.
 */
final class a_2 {
    final WebView webView;
    /** Set once the first page has finished; the clients then do nothing. */
    boolean ˎ;
    /** The ready steps run on the loaded page. */
    final Page ˏ = new Page();
    /** The partner code the view is prepared for. */
    final String ˊ;

    a_2(Context context, String partnerCode) {
        this.ˊ = partnerCode;
        this.webView = new WebView(context);
        this.webView.setWebViewClient(partnerCode == null ? new a$2(this) : new a$5(this));
        this.webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
    }

    /** Marks the first page as finished. */
    static void access$3000(a_2 view) {
        view.ˎ = true;
    }

    /** The state of the loaded page: ready for tracking, and the partner code handed to it. */
    static final class Page {
        boolean ready;
        String partnerCode;

        void ˏ() {
            ready = true;
            MoatLog.log(3, "WebView", this, "Page ready.");
        }

        void ˎ(String partnerCode) {
            this.partnerCode = partnerCode;
            MoatLog.log(3, "WebView", this, "Prepared for partner code " + partnerCode + ".");
        }
    }
}
