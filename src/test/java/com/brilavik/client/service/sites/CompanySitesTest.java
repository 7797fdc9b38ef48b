package com.brilavik.client.service.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.sites.SiteObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Services tab, job company sites: the sites the stand-in lists, as favourites, by German city and
 * by country; a site's page with its picture from the stand-in, kept as a favourite; its services,
 * facilities and properties with call, mail, map and web.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanySitesTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void sitesAreListedShownAndKeptAsFavourites() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		ActivityController<CompanySitesList> sites = openSites(tabs);
		// favourites: the headquarters, as the stand-in marks them; countries: Germany with two, Switzerland with one
		assertNotNull(AppDriver.find(page(sites.get(), 0), "Brilavik Headquarters"));
		assertNull(AppDriver.find(page(sites.get(), 0), "Brilavik Berlin Office"));
		View germanyRow = AppDriver.find(page(sites.get(), 2), "Deutschland");
		assertEquals("2", text((View) germanyRow.getParent(), R.id.count));
		assertNotNull(AppDriver.find(page(sites.get(), 2), "Schweiz"));

		// Germany, by city: the Berlin office's page
		ListView germany = page(sites.get(), 1);
		tapRow(germany, "Berlin");
		tapRow(germany, "Brilavik Berlin Office");
		Activity site = AppDriver.next();
		AppDriver.waitUntil(() -> ((ImageView) site.findViewById(R.id.image)).getDrawable() != null);
		assertEquals("Friedrichstrasse 120, 10117 Berlin\nBerlin\nDeutschland", text(site.getWindow().getDecorView(), R.id.siteAddress));
		assertEquals("Third floor", text(site.getWindow().getDecorView(), R.id.siteComment));
		// the stand-in's 96x96 logo, not the 96x64 default picture
		assertEquals(96, ((BitmapDrawable) ((ImageView) site.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());

		// made a favourite, it is on the favourites page on return and after a new start
		AppDriver.click(site.findViewById(R.id.favorite));
		sites.pause().resume();
		assertNotNull(AppDriver.find(page(sites.get(), 0), "Brilavik Berlin Office"));
		sites.pause().stop().destroy();
		assertNotNull(AppDriver.find(page(openSites(tabs).get(), 0), "Brilavik Berlin Office"));
	}

	@Test
	public void servicesFacilitiesAndPropertiesOfASite() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		ListView favourites = page(openSites(tabs).get(), 0);
		tapRow(favourites, "Brilavik Headquarters");
		Activity site = AppDriver.next();
		ListView extras = site.findViewById(R.id.list_view);

		// a service: call, mobile, mail, map and website
		tapItem(extras, "Jonas Weber");
		Activity service = AppDriver.next();
		assertNotNull(AppDriver.find(service, "IT help desk"));
		AppDriver.click(service, "+49 69 4711 200");
		assertEquals("tel:+49 69 4711 200", AppDriver.dialled());
		AppDriver.click(service, "+49 170 4711200");
		assertEquals("tel:+49 170 4711200", AppDriver.dialled());
		AppDriver.click(service, "helpdesk.fra@brilavik.example");
		Intent mail = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("helpdesk.fra@brilavik.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		AppDriver.click(service, "Building B, room 0.12");
		assertEquals("http://maps.google.com/maps?q=50.1129,8.6698", AppDriver.nextIntent().getDataString());
		AppDriver.click(service, "http://brilavik.example/it");
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("http://brilavik.example/it", AppDriver.nextIntent().getDataString());

		// a facility with its owner
		tapItem(extras, "Canteen");
		Activity facility = AppDriver.next();
		assertNotNull(AppDriver.find(facility, "Facility Management"));
		assertNotNull(AppDriver.find(facility, "Mon-Fri 11:30-14:00"));

		// a property opens its page after the disclaimer
		tapItem(extras, "Visitor parking");
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("http://brilavik.example/sites/fra/parking", AppDriver.nextIntent().getDataString());
	}

	/** Opens the company sites of the services tab once the stand-in's sites have arrived. */
	private static ActivityController<CompanySitesList> openSites(Activity tabs) {
		View services = AppDriver.services(tabs);
		// the site list arrives after the first sync's refresh: pulling the tab shows its cell
		AppDriver.pull((SwipeRefreshLayout) services.findViewById(R.id.ptr_layout));
		AppDriver.waitUntil(() -> !AppDriver.refreshing(services));
		AppDriver.click(services, tabs.getString(R.string.sites));
		return Robolectric.buildActivity(CompanySitesList.class, AppDriver.nextIntent()).setup();
	}

	/** Taps the entry with the name in the list of a site's extras. */
	private static void tapItem(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof SiteObject && name.equals(((SiteObject) item).getName())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				AppDriver.idle();
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}

	private static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The list of the page of the sites screen. */
	private static ListView page(Activity sites, int position) {
		Fragment f = ((CompanySitesList) sites).getFragmentbyPosition(position);
		return layout((ListView) f.getView().findViewById(R.id.details_list));
	}

	/** Lays the list out again, as the next frame does, so that its rows show what its adapter holds. */
	private static ListView layout(ListView list) {
		AppDriver.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list;
	}

	/** Taps the row of the list that shows the text. */
	private static void tapRow(ListView list, String text) {
		View row = AppDriver.find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		layout(list);
	}
}
