/*
 * Cordova web view client that, after each finished page, injects the script given through
 * setJSCode as a javascript: URL, records that a page has finished, and stops an optional
 * pull-to-refresh spinner.
 */
package com.brilavik.client;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class CustomWebViewClient extends SystemWebViewClient {

    private volatile boolean called;

    private String autoFillJsCode;

    private PullToRefreshLayout pptrloading;

    public CustomWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    public CustomWebViewClient(SystemWebViewEngine parentEngine, PullToRefreshLayout pptrloading) {
        super(parentEngine);
        this.pptrloading = pptrloading;
    }

    public boolean isCalled() {
        return called;
    }

    public void setJSCode(String jsCode) {
        autoFillJsCode = jsCode;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        
        // From here on isCalled returns true; the field is volatile, so a read from another thread
        // sees the update.
        called = true;

        // The script has to be set before a page finishes for it to run on that load.
        webView.loadUrl("javascript:" + autoFillJsCode);

        if (pptrloading != null) {

            pptrloading.setRefreshing(false);
        }
    }
}
