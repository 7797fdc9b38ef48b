package com.brilavik.client.lawtext;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavik.client.R;

import java.io.IOException;

/**
 * Read-only legal text. It reuses the terms layout but hides the toolbar and both buttons, so the
 * accept and decline handling is never reachable.
 */
public abstract class LawTextActivity extends TermsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This replaces the layout built by TermsActivity.onCreate, so termsView must be found
        // again to point at the new WebView.
        setContentView(R.layout.mtc2_terms_view);

        // hide tool bar entries
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        findViewById(R.id.btn_accept).setVisibility(View.GONE);
        findViewById(R.id.btn_decline).setVisibility(View.GONE);

        termsView = (WebView) findViewById(R.id.webview_terms);
        // With a plain WebViewClient, links load inside this WebView instead of opening in another
        // app.
        termsView.setWebViewClient(new WebViewClient());
        try {
            initTerms();
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Return the id of the source text resource.
     *
     * @return the id of the raw resource that is displayed as the legal text.
     */
    @Override
    protected int getSource() {
        return getSourceString();
    }

    protected abstract int getSourceString();

}
