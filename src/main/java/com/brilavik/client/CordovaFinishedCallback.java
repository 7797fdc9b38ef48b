package com.brilavik.client;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class CordovaFinishedCallback extends SystemWebViewClient {

    private volatile boolean called;

    private String autoFillJsCode;

    private PullToRefreshLayout pptrloading;

    public CordovaFinishedCallback(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    public CordovaFinishedCallback(SystemWebViewEngine parentEngine, PullToRefreshLayout pptrloading) {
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
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (pptrloading != null) {
            pptrloading.setRefreshing(false);
        }
    }
}
