/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh of the
 * ActionBar-PullToRefresh library, which no package registry serves in the version the app uses.
 * Written from the app's calls: from(activity).allChildrenArePullable() or
 * .theseChildrenArePullable(ids), then .listener(l).setup(layout). The PullToRefreshLayout is a
 * SwipeRefreshLayout, whose refresh callback setup connects to the listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Sets up pull-to-refresh on a PullToRefreshLayout.
 */
public final class ActionBarPullToRefresh {

	private ActionBarPullToRefresh() {
	}

	/**
	 * Starts the setup for a layout shown in activity. The progress indicator is drawn by the
	 * layout itself, so nothing is added to the activity's action bar.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	/**
	 * Collects which children are pullable and the listener, then applies them to a layout.
	 */
	public static final class SetupWizard {

		/** Ids of the views whose top position allows a pull; null means the layout's child. */
		private int[] pullableIds;
		private OnRefreshListener listener;

		private SetupWizard() {
		}

		/**
		 * The layout's child can be pulled whenever it is scrolled to its top.
		 */
		public SetupWizard allChildrenArePullable() {
			pullableIds = null;
			return this;
		}

		/**
		 * Only the views with these ids (inside the layout) can be pulled, each when it is scrolled
		 * to its top. Ids that name no view (e.g. -1, View.NO_ID) are skipped; when none names a
		 * view, the layout's child is pullable as with allChildrenArePullable.
		 */
		public SetupWizard theseChildrenArePullable(int... ids) {
			pullableIds = ids;
			return this;
		}

		/**
		 * Sets the listener told when a pull starts a refresh.
		 */
		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Applies the pullable children and the listener to the layout.
		 */
		public void setup(final PullToRefreshLayout layout) {
			final OnRefreshListener refreshListener = listener;
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshListener.onRefreshStarted(layout);
				}
			});
			final int[] ids = pullableIds;
			if (ids == null) {
				layout.setOnChildScrollUpCallback(null);
				return;
			}
			layout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
				@Override
				public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
					boolean found = false;
					for (int id : ids) {
						View pullable = parent.findViewById(id);
						if (pullable != null) {
							if (!pullable.canScrollVertically(-1)) {
								return false;
							}
							found = true;
						}
					}
					return found || child.canScrollVertically(-1);
				}
			});
		}
	}
}
