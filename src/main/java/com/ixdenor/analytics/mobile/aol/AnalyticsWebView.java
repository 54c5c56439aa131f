/*
 * Builds a WebView, chooses its client by whether a partner code was given, and loads a blank HTML
 * page. The first onPageFinished marks the view finished and the Page ready; with a partner code,
 * it also hands the code to the Page. pageFinished is the guard both clients share: each checks it
 * first, so later page loads change nothing. An exception thrown in the callback goes to
 * ExceptionLogger.
 */
package com.ixdenor.analytics.mobile.aol;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The analytics web view, prepared for a partner code, if any. Its client (PartnerPageClient, or
 * PageClient where no partner code is given) runs the ready steps when the first page has finished
 * loading.
 */
final class AnalyticsWebView {
    final WebView webView;
    /** Set once the first page has finished; the clients then do nothing. */
    boolean pageFinished;
    /** The ready steps run on the loaded page. */
    final Page page = new Page();
    /** The partner code the view is prepared for. */
    final String partnerCode;

    /**
     * The client is set before loadData, so the first finished page is the one the client sees.
     */
    AnalyticsWebView(Context context, String partnerCode) {
        this.partnerCode = partnerCode;
        this.webView = new WebView(context);
        // Only a null partnerCode picks PageClient; any other value picks PartnerPageClient.
        this.webView.setWebViewClient(partnerCode == null ? new PageClient(this) : new PartnerPageClient(this));
        // Loads a document from a string, not from the network; its finish is what triggers the
        // ready steps.
        this.webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
    }

    /** Marks the first page as finished. */
    static void markPageFinished(AnalyticsWebView view) {
        view.pageFinished = true;
    }

    /** The state of the loaded page: ready for tracking, and the partner code handed to it. */
    static final class Page {
        /**
         * False until markReady; nothing here clears it again.
         */
        boolean ready;
        String partnerCode;

        /**
         * Logs with this Page as caller, so the line reads "Page: Page ready." under the tag
         * MoatWebView.
         */
        void markReady() {
            ready = true;
            MoatLog.log(Log.DEBUG, "WebView", this, "Page ready.");
        }

        /**
         * A null code is stored, and string concatenation logs it as "null".
         */
        void setPartnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
            MoatLog.log(Log.DEBUG, "WebView", this, "Prepared for partner code " + partnerCode + ".");
        }
    }

    static final class PageClient extends WebViewClient {
        private AnalyticsWebView parent;

        PageClient(AnalyticsWebView parent) {
            this.parent = parent;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Does nothing once pageFinished is true; any exception goes to ExceptionLogger
            // instead of escaping the callback.
            if (!parent.pageFinished) {
                try {
                    // The flag is set before markReady, so even if markReady throws, a later page
                    // load does nothing.
                    AnalyticsWebView.markPageFinished(parent);
                    parent.page.markReady();
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }
    }

    static final class PartnerPageClient extends WebViewClient {
        private AnalyticsWebView parent;

        PartnerPageClient(AnalyticsWebView parent) {
            this.parent = parent;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (!parent.pageFinished) {
                try {
                    // The flag is set first here too, for the same reason as in PageClient.
                    AnalyticsWebView.markPageFinished(parent);
                    parent.page.markReady();
                    // Same steps as PageClient, plus this call, which runs only if the two before it
                    // did not throw.
                    parent.page.setPartnerCode(parent.partnerCode);
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        }
    }

    // Int constants standing in for a two-valued enum.
    static final class d {
        /**
         * Values start at 1, so a zero int matches neither constant.
         */
        public static final int ˏ = 1;
        public static final int ˋ = 2;

        protected d() {
        }
    }
}
