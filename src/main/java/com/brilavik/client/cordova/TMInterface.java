package com.brilavik.client.cordova;

/**
 * Page-load callbacks of a CustomCordovaView, passed with loadUrl(String, TMInterface) and
 * delivered by its web view client (CordovaFinishedCallback).
 */
public interface TMInterface {

	/**
	 * A page starts loading.
	 */
	void onPageStarted(String url);

	/**
	 * A page has finished loading.
	 */
	void onPageFinishedLoading(String url);

	/**
	 * Loading a page failed.
	 *
	 * @param errorCode one of WebViewClient's ERROR_ codes
	 */
	void onReceivedError(int errorCode, String description, String failingUrl);
}
