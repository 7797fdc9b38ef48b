/*
 * Shows the account portal in a Cordova-based web view and hands an existing session over from the
 * native app. launch packs an optional session id into the intent. onCreate builds the bouncer URL
 * from the controller's account URL, clears session cookies, stores the id as a JSESSIONID cookie
 * for that URL and syncs the cookie store, and only then loads the page. The action bar is hidden
 * while the screen is up and shown again in onDestroy.
 */
package com.brilavik.client.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.cordova.CustomCordovaView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyAccountWebView extends AppCompatActivity implements OnRefreshListener {

    private static final String JSESSIONID = "com.brilavik.client.jsessionid"; //$NON-NLS-1$
    private ExecutorService service;
    private CustomCordovaView customWebView;
    private String url;

    /**
     * The extra is only added when jses is non-null, so onCreate then reads a null session id.
     */
    public static void launch(Context context, String jses) {
        Intent intent = new Intent(context, MyAccountWebView.class);
        if (jses != null)
            intent.putExtra(JSESSIONID, jses);
        context.startActivity(intent);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.myaccount_web_view);
        service = Executors.newCachedThreadPool();

        customWebView = (CustomCordovaView) findViewById(R.id.cordovaWebView);

        Bundle args = getIntent().getExtras();
        // /bouncer?pipe=./core/home
        url = Controller.getInstance(this).getMyAccountURL(this);
        url = url + "/bouncer?pipe=./core/home";
        // args is null when the activity was started without any extras.
        String jses = args != null ? args.getString(JSESSIONID) : null;
        // The sync manager has to be created before CookieSyncManager.getInstance() is called
        // below.
        CookieSyncManager.createInstance(customWebView.getContext());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Drops earlier session cookies so a stale session does not compete with the one set next.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, "JSESSIONID=" + jses);
        // Flushing before loadUrl lets the web view's first request carry the cookie.
        CookieSyncManager.getInstance().sync();
        customWebView.loadUrl(url);
    }

    @Override
    public void onRefreshStarted(View view) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportActionBar().show();
        // Lets the Cordova view release its resources together with the activity.
        customWebView.handleDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any menu item acts as Back and closes the screen.
     */
    public boolean onMenuItemSelected(int featureId, MenuItemCompat item) {
        onBackPressed();
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();

    }
}
