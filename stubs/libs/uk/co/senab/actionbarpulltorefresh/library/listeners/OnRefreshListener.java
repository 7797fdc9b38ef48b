/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener of the
 * ActionBar-PullToRefresh library, which no package registry serves in the version the app uses.
 * Written from the app's implementations (MyFragment, CordovaCheckInWebView, WeatherList,
 * MyAccountWebView, DetailsView).
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when the user has pulled a PullToRefreshLayout far enough to refresh.
 */
public interface OnRefreshListener {

	/**
	 * Called when a refresh starts; view is the PullToRefreshLayout that was pulled.
	 */
	void onRefreshStarted(View view);
}
