package com.brilavik.client.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brilavik.client.CordovaFinishedCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CustomCordovaView extends FrameLayout {

	private CordovaWebView cordovaWebView;
	private CordovaWebViewEngine cordovaEngine;

	public CustomCordovaView(Context context) {
		super(context);
		init(context);
	}

	public CustomCordovaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomCordovaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomCordovaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);

	}

	public CordovaWebViewEngine getCordovaEngine() {
		return cordovaEngine;
	}

	public CordovaWebView getCordovaWebView() {
		return cordovaWebView;
	}

	public void init(final Context context) {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(context);

		CordovaPreferences preferences = parser.getPreferences();
		ArrayList<PluginEntry> pluginEntries = parser.getPluginEntries();

		cordovaEngine = CordovaWebViewImpl.createEngine(context, preferences);

		cordovaWebView = new CordovaWebViewImpl(cordovaEngine);

		cordovaWebView.init(new CordovaContext(context), pluginEntries, preferences);

		View webView = cordovaWebView.getView();
		addView(webView);

	}

	public void sendJavaScript(String js) {
		try {

			if (cordovaEngine != null && cordovaEngine.getView() != null) {
				try {
					cordovaEngine.evaluateJavascript(js, null);

				} catch (NoSuchMethodError nse) {
					Log.e(this.getClass().getCanonicalName(), "Oh no i'm on an ancient client", nse);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "An error occured", e);
		}

	}

	public WebView getWebView() {
		View view = cordovaWebView.getView();
		if (view instanceof WebView) {
			return (WebView) view;
		} else {
			throw new IllegalStateException("unexpected view type");
		}
	}

	public void setInitialScale(int i) {
		getWebView().setInitialScale(i);
	}

	public void loadUrl(String url, TMInterface listener) {
		try {
			getWebView().setWebViewClient(new CordovaFinishedCallback((SystemWebViewEngine) cordovaEngine, listener));
			cordovaWebView.loadUrl(url);
		} catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "An error occured", e);
		}

	}

	public void loadUrl(String url) {
		try {

			cordovaWebView.loadUrl(url);
		} catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "An error occured", e);
		}

	}

	public void handleDestroy() {
		try {
			if (null != cordovaWebView) {
				cordovaWebView.handleDestroy();
			}
		} catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "An error occured", e);

		}

	}

	private class CordovaContext implements CordovaInterface {

		private final Activity activity;

		private final ExecutorService threadPool = Executors.newCachedThreadPool();

		public CordovaContext(Context context) {
			if (!(context instanceof Activity)) {
				throw new IllegalArgumentException("Context must be an Activity");
			}
			this.activity = (Activity) context;
		}

		@Override
		public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
			// not supported
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
			// not supported

		}

		@Override
		public AppCompatActivity getActivity() {
			return (AppCompatActivity) activity;
		}

		@Override
		public Context getContext() {
			return activity;
		}

		@Override
		public Object onMessage(String id, Object data) {
			return null;
		}

		@Override
		public ExecutorService getThreadPool() {
			return threadPool;
		}

		@Override
		public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
			// not supported
		}

		@Override
		public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
			// not supported
		}

		@Override
		public boolean hasPermission(String permission) {
			// not supported
			return false;
		}

	}

}
