/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout of the
 * ActionBar-PullToRefresh library, which no package registry serves in the version the app uses.
 * Written from the app's calls (inflated as R.id.ptr_layout; setRefreshing, setRefreshComplete,
 * setMinimumHeight). The pull gesture and the progress spinner are the support library's
 * SwipeRefreshLayout, which takes exactly one direct child, the pulled view.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Layout around one scrollable child that starts a refresh when the child is pulled down.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

	/**
	 * Constructor used when the layout is inflated from XML.
	 */
	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ends the running refresh: the progress indicator goes away.
	 */
	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
