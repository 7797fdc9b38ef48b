/*
 * Stand-in for com.nirhart.parallaxscroll.views.ParallaxListView of the ParallaxScroll library,
 * which no package registry serves. Written from the app's calls (service/sites/CompanySiteView:
 * inflated as R.id.list_view, addParallaxedHeaderView, then the ListView's own setAdapter and
 * setOnItemClickListener): a ListView whose header scrolls slower than the list.
 */
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a header that moves at a fraction of the scroll speed while the list scrolls,
 * so the rows slide over it.
 */
public class ParallaxListView extends ListView {

	/** Share of the scroll distance the parallaxed header moves. */
	private static final float PARALLAX_FACTOR = 0.5f;

	private View parallaxedHeader;

	/**
	 * Constructor used when the list is inflated from XML.
	 */
	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				moveParallaxedHeader();
			}
		});
	}

	/**
	 * Adds view as the list's first header; as the list scrolls, it moves only
	 * PARALLAX_FACTOR of the distance the rows move.
	 */
	public void addParallaxedHeaderView(View view) {
		addHeaderView(view);
		parallaxedHeader = view;
	}

	private void moveParallaxedHeader() {
		if (parallaxedHeader != null && parallaxedHeader.getParent() == this) {
			// getTop() is minus the distance the header has been scrolled up; the translation
			// gives back (1 - PARALLAX_FACTOR) of it
			parallaxedHeader.setTranslationY(-parallaxedHeader.getTop() * (1 - PARALLAX_FACTOR));
		}
	}
}
