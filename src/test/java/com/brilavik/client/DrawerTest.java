package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilavik.client.service.currencyconverter.CurrencyConverter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab screen's drawer (useDrawer): the handle on the screen edge opens a drawer with the
 * service cells, headed by the check-in cell of the next trip item when that is a flight; a cell
 * opens its service.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void theHandleOpensTheServicesWhoseCellsOpenTheirScreens() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		// the drawer is built on resume, from what the sync brought
		AppDriver.returnTo(tabs);
		DrawerLayout drawer = tabs.findViewById(R.id.drawer_layout);
		ImageView handle = AppDriver.find(tabs.findViewById(android.R.id.content), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.drawer_handle);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		AppDriver.click(handle);
		slide(tabs);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		ListView list = tabs.findViewById(R.id.listview_drawer);
		AppDriver.click(list, tabs.getString(R.string.currencyconverter));
		assertEquals(CurrencyConverter.class, AppDriver.next().getClass());
	}

	/** Lets the drawer's slide run: it advances as the window is drawn, which Robolectric does not do by itself. */
	private static void slide(Activity activity) {
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			window.draw(canvas);
		}
	}
}
