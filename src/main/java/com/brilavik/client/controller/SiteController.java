/*
 * Keeps site selections in the local database and builds cached, grouped views of them for
 * display. insert rewrites the stored selections while carrying over which sites were switched on.
 * getSiteSelectionContent, listAllSites, getGermanSites and getFavoriteSiteSelections each fill a
 * static cache on the first successful call and return that cache afterwards. reset clears the
 * selection content, its id map and the favorites; resetFavorites clears only the favorites; no
 * method here clears allSites or germanSites. The instance methods refresh a single site from the
 * network when a connection is up and store a downloaded site image back into the database.
 */
package com.brilavik.client.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brilavik.client.connection.synch.SiteConnection;
import com.brilavik.client.db.SiteDBController;
import com.brilavik.client.service.sites.SiteContainer;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.SiteObject;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteController {

	/**
	 * Type codes accepted by getSiteObject, which compares them ignoring case.
	 */
	public static final String TYPE_FACILITY = "F";
	public static final String TYPE_PROPERTY = "P";
	public static final String TYPE_SERVICE = "S";

	private static SiteSelectionContent siteSelectionContent;
	private static List<SiteSelection> favoriteSiteSelections;
	/**
	 * Maps site id to selection; it is filled together with siteSelectionContent and cleared with
	 * it by reset.
	 */
	private static Map<Long, SiteSelection> siteSelectionContentMap;

	public SiteController() {
	}

	private static List<SiteContainer> allSites;

	private static List<SiteContainer> germanSites;

	/**
	 * Uses equals so that Long values match by value, not identity; id1 and ids2 must be non-null.
	 */
	private static boolean contains(Long id1, List<Long> ids2) {

		for (Long id2 : ids2) {
			if (id1.equals(id2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null or empty input leaves the stored selections untouched.
	 */
	public static void insert(List<SiteSelection> sites, Context cxt) {

		if (sites != null && sites.size() > 0) {

			// Active ids are read before cleanSiteSelection so that the on state can be carried
			// over to the new rows; e.g. active ids [3, 7] and incoming sites 3, 5 and 7 mark
			// sites 3 and 7 as on.
			List<Long> activeSiteIDList = SiteDBController
					.getActiveSiteSelectionsIDs(cxt);

			SiteDBController.cleanSiteSelection(cxt);

			for (SiteSelection s : sites) {
				if (contains(s.getSiteId(), activeSiteIDList)) {
					s.setOn(true);
				}
			}

			SiteDBController.insert(cxt, sites);
		}
	}

	public static void reset() {
		siteSelectionContent = null;
		favoriteSiteSelections = null;
		siteSelectionContentMap = null;
	}

	public static SiteSelectionContent getSiteSelectionContent(Context cxt) {
		if (siteSelectionContent != null) {
			return siteSelectionContent;
		} else {

			// The inner class needs an enclosing instance, so a throwaway SiteController is
			// created for it.
			siteSelectionContent = new SiteController()
					.new SiteSelectionContent();

			siteSelectionContentMap = new HashMap<Long, SiteSelection>();

			List<String> countries = new ArrayList<String>();
			Map<String, List<SiteSelection>> content = new HashMap<String, List<SiteSelection>>();
			List<SiteSelection> sscontent = SiteDBController
					.getSiteSelections(cxt);

			if (sscontent != null && sscontent.size() != 0) {

				try {

					// Groups selections by getName() in a map, and countries holds each name once
					// in first-seen order; e.g. names X, Y, X give countries [X, Y], with X
					// holding two selections.
					for (SiteSelection siteSelection : sscontent) {

						siteSelectionContentMap.put(siteSelection.getSiteId(),
								siteSelection);

						String ct = siteSelection.getName();

						List<SiteSelection> countryContent = content
								.get(ct);

						if (countryContent == null) {
							countryContent = new ArrayList<SiteSelection>();
							countries.add(ct);
						}

						countryContent.add(siteSelection);

						content.put(ct, countryContent);
					}

				} catch (Exception e) {
					Log.e("", e.getMessage());
					// On failure the cache is left null so the next call rebuilds it, though
					// siteSelectionContentMap may already hold some entries.
					siteSelectionContent = null;
					return null;
				}
				siteSelectionContent.content = content;
				siteSelectionContent.countries = countries;
				return siteSelectionContent;
			} else {
				// With no stored selections, null is returned and nothing is cached, so each later
				// call queries again.
				siteSelectionContent = null;
				return null;
			}
		}

	}

	public static void resetFavorites() {
		favoriteSiteSelections = null;
	}

	/**
	 * Returns null without caching when no selections are stored; otherwise it returns containers
	 * grouped by country ISO code and sorted by country name.
	 */
	public static List<SiteContainer> listAllSites(FragmentActivity activity) {
		if (allSites != null) {
			return allSites;
		} else {

			List<SiteSelection> sscontent = SiteDBController
					.getSiteSelections(activity);

			if (sscontent == null || sscontent.size() == 0) {
				return null;
			} else {

				HashMap<String, SiteContainer> ssTmp = new HashMap<String, SiteContainer>(
						sscontent.size());
				SiteContainer container;

				for (SiteSelection selection : sscontent) {
					container = ssTmp.get(selection.getCountryISO());
					if (container == null) {
						container = new SiteContainer();
						container.setCountryName(selection.getCountryName());
						container.setCountryISO(selection.getCountryISO());
						// The container's country id is set from the country name, and its id from
						// the first selection seen for that ISO code.
						container.setCountryId(selection.getCountryName());
						container.setId(selection.getSiteId());
						ssTmp.put(selection.getCountryISO(), container);
					}

					container.addSite(selection);
				}

				allSites = new ArrayList<SiteContainer>(ssTmp.values());

				// A comparison that throws, such as on a null country name, counts as equal so
				// that the sort can finish.
				Collections.sort(allSites, new Comparator<SiteContainer>() {
					public int compare(SiteContainer lhs, SiteContainer rhs) {
						try {
							return (lhs.getCountryName()
									.compareTo(rhs.getCountryName()));
						} catch (Exception e) {
							return 0;
						}
					}
				});

				return allSites;
			}
		}
	}

	public static List<SiteSelection> getFavoriteSiteSelections(
			Context applicationContext) {
		// A null result from the database is not cached, so the lookup repeats until a list comes
		// back.
		if (favoriteSiteSelections != null) {
			return favoriteSiteSelections;
		} else {
			favoriteSiteSelections = SiteDBController
					.getActiveSiteSelections(applicationContext);
			return favoriteSiteSelections;
		}
	}

	public static List<SiteContainer> getGermanSites(Context applicationContext) {
		if (germanSites != null) {
			return germanSites;
		} else {

			// Selections are fetched for the country id 1 held in DE and grouped by city; each
			// container uses the city as its country name, so the same name sort applies.
			final Long DE = new Long(1);

			List<SiteSelection> germanSiteSel = SiteDBController
					.getSiteForCountry(applicationContext, DE);

			HashMap<String, SiteContainer> ssTmp = new HashMap<String, SiteContainer>(
					germanSiteSel.size());

			SiteContainer container;

			for (SiteSelection sel : germanSiteSel) {
				container = ssTmp.get(sel.getCity());
				if (container == null) {
					container = new SiteContainer();
					container.setCountryName(sel.getCity());
					ssTmp.put(sel.getCity(), container);
				}
				container.addSite(sel);
			}

			germanSites = new ArrayList<SiteContainer>(ssTmp.values());

			if (germanSites != null) {
				Collections.sort(germanSites, new Comparator<SiteContainer>() {
					public int compare(SiteContainer lhs, SiteContainer rhs) {
						try {
							return (lhs.getCountryName()
									.compareTo(rhs.getCountryName()));
						} catch (Exception e) {
							return 0;
						}
					}
				});
			}

			return germanSites;
		}
	}

	/**
	 * This is a non-static inner class, so instances exist only through a SiteController; content
	 * and countries are set only by getSiteSelectionContent.
	 */
	public class SiteSelectionContent {
		public Map<String, List<SiteSelection>> content;
		public List<String> countries;
	}

	/**
	 * Unknown type codes return null; type must be non-null.
	 */
	public static SiteObject getSiteObject(long id, String type, Context applicationContext) {

		if (type.equalsIgnoreCase(SiteController.TYPE_FACILITY)) {
			return SiteDBController.getFacility(id, applicationContext);
		} else if (type.equalsIgnoreCase(SiteController.TYPE_SERVICE)) {
			return SiteDBController.getService(id, applicationContext);
		} else if (type.equalsIgnoreCase(SiteController.TYPE_PROPERTY)) {
			return SiteDBController.getProperty(id, applicationContext);
		} else {
			return null;
		}

	}

	public CompanySite requestSite(Context cxt, Long siteId) {

		try {
			// When online, the site is synced and a sync failure is only logged; when offline, the
			// stored copy is used. Either way the result is read from SiteDBController, so a
			// failed sync still returns any cached site.
			ConnectivityManager connectivityManager = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();

			boolean hasInternet = false;
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				hasInternet = true;
			} else {
				hasInternet = false;
			}

			if (hasInternet) {
				try {
					Log.d("", "sync site!");
					SynchController sc = new SynchController();
					sc.synchSite(cxt, siteId);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}

			} else {
				Log.d("", "take cached site!");
			}
			CompanySite site = SiteDBController.getSite(cxt, siteId);

			if (site != null) {
				return site;
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}

		return null;
	}

	public byte[] requestSiteImage(Context cxt, CompanySite companySite,
			int width, int height) {

		SiteConnection sc = new SiteConnection();

		try {

			byte[] bs = sc.retrieveSiteImage(companySite.getId(), cxt, width,
					height);

			// Only a non-null image is set on the site and persisted; a null image or any
			// exception returns null and leaves the stored site as it was.
			if (bs != null) {

				companySite.setImgIcon(bs);

				SiteDBController.update(cxt, companySite);

				return bs;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}

		return null;
	}

}
