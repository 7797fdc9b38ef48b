package com.brilavik.client.utils;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a handle image on the screen edge of a drawer, at a settable height, that opens the drawer
 * when tapped and closes it when tapped again. Set it as the DrawerLayout's listener so that the
 * handle follows the drawer's state: the first image while closed, the second while open.
 */
public class DrawerLayoutEdgeToggle implements DrawerLayout.DrawerListener {

	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int drawerImageRes2;
	private final boolean moveWithDrawer;
	private final int gravity;
	private final ImageView handle;
	private final ViewGroup container;

	/**
	 * Vertical position of the handle in percent: 0 puts it at the top, 100 at the bottom.
	 */
	private int verticalTopOffset = 0;

	/**
	 * Adds the handle on top of the activity's content.
	 *
	 * @param drawerImageRes the handle image while the drawer is closed
	 * @param drawerImageRes2 the handle image while the drawer is open
	 * @param moveWithDrawer true to move the handle along with the drawer's edge, so it stays beside
	 *            the open drawer; false to keep it on the screen edge
	 * @param gravity the drawer's edge, e.g. Gravity.START
	 */
	public DrawerLayoutEdgeToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int drawerImageRes2,
			boolean moveWithDrawer, int gravity) {
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.drawerImageRes2 = drawerImageRes2;
		this.moveWithDrawer = moveWithDrawer;
		this.gravity = gravity;

		handle = new ImageView(activity);
		handle.setImageResource(drawerLayout.isDrawerOpen(gravity) ? drawerImageRes2 : drawerImageRes);
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		container = (ViewGroup) activity.findViewById(android.R.id.content);
		container.addView(handle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.TOP));
		// Sizes are known only after layout; the handle is placed again whenever they change.
		container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				placeHandle();
			}
		});
	}

	/**
	 * @param percent vertical position of the handle, 0 (top) to 100 (bottom) of the free height
	 */
	public void setVerticalTopOffset(int percent) {
		this.verticalTopOffset = percent;
		placeHandle();
	}

	private void placeHandle() {
		int freeHeight = container.getHeight() - handle.getHeight();
		handle.setTranslationY(Math.max(0, freeHeight) * verticalTopOffset / 100f);
	}

	/**
	 * Opens the drawer when it is closed, closes it otherwise.
	 */
	public void toggle() {
		if (drawerLayout.isDrawerOpen(gravity)) {
			drawerLayout.closeDrawer(gravity);
		} else {
			drawerLayout.openDrawer(gravity);
		}
	}

	/**
	 * Shows the closed-state image.
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
		handle.setImageResource(drawerImageRes);
	}

	/**
	 * Shows the open-state image.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		handle.setImageResource(drawerImageRes2);
	}

	/**
	 * Moves the handle along with the drawer's edge if so configured.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		if (moveWithDrawer) {
			int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(drawerLayout));
			int direction = (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -1 : 1;
			handle.setTranslationX(direction * drawerView.getWidth() * slideOffset);
		}
	}

	/**
	 * Nothing to do: the images follow the settled states.
	 */
	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
