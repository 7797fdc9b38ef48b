/*
 * Displays a legal text from a raw HTML resource in a WebView, with accept and decline buttons.
 * onCreate finds the views, then calls initTerms. initTerms reads the resource chosen by
 * getSource, which subclasses override, so termsView must exist before that call. Accepting the
 * terms records that choice and moves on to the privacy policy if one exists, or to login
 * otherwise. Links inside the text open in another app.
 */
package com.brilavik.client.lawtext;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.start.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TermsActivity extends TableView implements View.OnClickListener {
    /**
     * Set from the hideToolbar extra; a missing extra leaves it false, and true hides the toolbar
     * and both buttons.
     */
    private boolean hideToolbar = false;
    protected Button acceptBtn;
    protected Button declineBtn;
    protected WebView termsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mtc2_terms_view);

        acceptBtn = (Button) findViewById(R.id.btn_accept);
        declineBtn = (Button) findViewById(R.id.btn_decline);

        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);

        termsView = (WebView) findViewById(R.id.webview_terms);

        // Subclasses that replace the WebViewClient after super.onCreate do so after the text has
        // already been loaded here.
        termsView.setWebViewClient(new MyWebViewClient());

        if (getIntent() != null && getIntent().getExtras() != null) {
            hideToolbar = getIntent().getExtras().getBoolean("hideToolbar");
        }

        try {
            initTerms();
        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        if (hideToolbar) {
            // hide tool bar entries
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.btn_accept).setVisibility(View.GONE);
            findViewById(R.id.btn_decline).setVisibility(View.GONE);
        }
    }

    /**
     * Joins lines with a newline after each one, so "a\nb" becomes "a\nb\n". The reader, and with
     * it the stream, is closed even if reading fails.
     */
    String readFile(InputStream ins) throws IOException {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader br = new BufferedReader(new InputStreamReader(ins));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    protected void initTerms() throws IOException {
        InputStream ins = getResources().openRawResource(getSource());
        String content = readFile(ins);

        // The HTML is loaded as data with an empty base URL rather than from a file URL.
        termsView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }

    /**
     * Return the id of the source text resource.
     *
     * @return the id of the raw resource that is displayed as the legal text.
     */
    protected int getSource() {
        // Default text is the raw resource agb_de; subclasses override this.
        return R.raw.agb_de;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        if (v.equals(acceptBtn)) {
            // Terms acceptance is recorded before the next screen is chosen, so the privacy policy
            // screen follows only when Controller reports one exists.
            Controller.getInstance(this).acceptTerms();

            if (Controller.getInstance(this).existsPrivacyPolicy()) {
                i = new Intent(TermsActivity.this, PrivacyPolicyActivity.class);
            } else {
                i = new Intent(TermsActivity.this, LoginActivity.class);
            }

            // CLEAR_TOP together with NEW_TASK starts the next screen as the top of its task, and
            // this screen is finished right after.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else if (v.equals(declineBtn)) {
            finish();
        }
    }

    @Override
    protected String getViewTitle() {
        return null;
    }

    @Override
    protected void createView() {

    }

    /**
     * An inner class, so it starts the external viewer through this activity. Returning true keeps
     * the WebView from loading the link.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("should override..");
            // Launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
    }
}
