/*
 * Cordova web view client that keeps Cordova's default page handling and also passes page start,
 * finish and error events to a TMInterface listener, which the check-in activity implements.
 * Another constructor takes a pull-to-refresh layout instead and stops its spinner when a page
 * finishes. Each constructor sets at most one of the two, and every hook checks for null before
 * using them.
 */
package com.brilavik.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.brilavik.client.cordova.TMInterface;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class CordovaFinishedCallback extends SystemWebViewClient {

    private volatile boolean called;

    private String autoFillJsCode;

    private PullToRefreshLayout pptrloading;

    private TMInterface listener;

    public CordovaFinishedCallback(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    public CordovaFinishedCallback(SystemWebViewEngine parentEngine, PullToRefreshLayout pptrloading) {
        super(parentEngine);
        this.pptrloading = pptrloading;
    }

    /**
     * Passes the page-load events on to listener, besides Cordova's own handling.
     */
    public CordovaFinishedCallback(SystemWebViewEngine parentEngine, TMInterface listener) {
        super(parentEngine);
        this.listener = listener;
    }

    public boolean isCalled() {
        return called;
    }

    public void setJSCode(String jsCode) {
        autoFillJsCode = jsCode;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Super runs first so Cordova handles the event before the listener sees it.
        super.onPageStarted(view, url, favicon);

        if (listener != null) {
            listener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (pptrloading != null) {
            pptrloading.setRefreshing(false);
        }
        if (listener != null) {
            listener.onPageFinishedLoading(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (listener != null) {
            listener.onReceivedError(errorCode, description, failingUrl);
        }
    }
}
