/*
 * Reads and writes company sites, their facilities, services and properties, and SiteSelection
 * rows, all through the shared helper from DatabaseController. Single-object getters query by a
 * column and return the first match or null; list getters return null on SQL errors.
 * insert(CompanySite) writes the child objects before the site, and the active-selection query
 * feeds getActiveSiteSelectionsIDs.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.Facility;
import com.brilavik.model.client.xml.sites.Property;
import com.brilavik.model.client.xml.sites.Service;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SiteDBController extends DatabaseController {

	/**
	 * queryForEq on id can yield several rows; only the first is returned, and null covers both no
	 * match and a logged SQL error.
	 */
	public static CompanySite getSite(Context cxt, Long siteId) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			List<CompanySite> companySites = dh.getSiteDAO().queryForEq("id",
					siteId);
			if (companySites != null && companySites.size() > 0) {
				return companySites.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Matches on the siteId column rather than the selection's own key, returning the first
	 * selection stored for that site.
	 */
	public static SiteSelection getSiteSelection(Context cxt, long siteId) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			List<SiteSelection> companySites = dh.getSiteSelectionDAO().queryForEq("siteId",
					siteId);
			if (companySites != null && companySites.size() > 0) {
				return companySites.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The facility, service and property getters follow the same first-match-or-null pattern on
	 * the id column.
	 */
	public static Facility getFacility(long id , Context cxt) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			List<Facility> facilities = dh.getFacilityDAO().queryForEq("id",
					id);
			if (facilities != null && facilities.size() > 0) {
				return facilities.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	public static Service getService(long id , Context cxt) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			List<Service> services = dh.getServiceDAO().queryForEq("id",
					id);
			if (services != null && services.size() > 0) {
				return services.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	public static Property getProperty(long id , Context cxt) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			List<Property> properties = dh.getPropertyDAO().queryForEq("id",
					id);
			if (properties != null && properties.size() > 0) {
				return properties.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Logs the number of rows updated, which is 0 when no stored row has the selection's id.
	 */
	public static void update(Context applicationContext, SiteSelection siteSelection) {
		try {
			DataBaseHelper dh = getDatabaseHelper(applicationContext);
			int i = dh.getSiteSelectionDAO().update(siteSelection);
			Log.d(TAG, i + " ");
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike the SiteSelection overload, the updated row count is ignored here.
	 */
	public static void update(Context cxt, CompanySite site) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			dh.getSiteDAO().update(site);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Each facility, service and property gets its back-reference set to the site before
	 * createOrUpdate, so its stored foreign column points at this site. Children are written
	 * before the site itself, and nothing here rolls back children already written when a later
	 * call throws.
	 */
	public static void insert(CompanySite cs, Context cxt) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			if (cs.getFacilities() != null) {
				for (Facility f : cs.getFacilities()) {
					f.setCompanySite(cs);
					dh.getFacilityDAO().createOrUpdate(f);
				}
			}
			if (cs.getServices() != null) {
				for (Service s : cs.getServices()) {
					s.setCompanySite(cs);
					dh.getServiceDAO().createOrUpdate(s);
				}
			}
			if (cs.getProperties() != null) {
				for (Property f :  cs.getProperties()) {
					f.setCompanySite(cs);
					dh.getPropertyDAO().createOrUpdate(f);
				}
			}
			dh.getSiteDAO().createOrUpdate(cs);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static List<CompanySite> getCompanySiteSelections(Context cxt) {
		List<CompanySite> list;
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			list = dh.getSiteDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}
	
	public static List<SiteSelection> getSiteSelections(Context cxt) {
		List<SiteSelection> list;
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			list = dh.getSiteSelectionDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}

	/**
	 * If getActiveSiteSelections returns null after an SQL error, iterating it throws, the catch
	 * logs that, and this method returns null too.
	 */
	public static List<Long> getActiveSiteSelectionsIDs(Context cxt) {
		List<Long> list;
		try {
			list = new ArrayList<Long>();
			for (SiteSelection siteSelection : getActiveSiteSelections(cxt)) { 
				list.add(siteSelection.getSiteId());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}
	
	public static List<SiteSelection> getSiteForCountry(Context cxt, Long countryId) {
		List<SiteSelection> list;
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			QueryBuilder<SiteSelection, Integer> qb = dh.getSiteSelectionDAO().queryBuilder();
			// Ordering clauses apply in call order: name ascending first, then city descending
			// only among equal names, within the rows matching countryID.
			qb.orderBy("name", true);
			qb.where().eq("countryID", countryId);
			qb.orderBy("city", false);
			list = qb.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}
	
	public static List<SiteSelection> getActiveSiteSelections(Context cxt) {
		List<SiteSelection> list;
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			QueryBuilder<SiteSelection, Integer> qb = dh.getSiteSelectionDAO().queryBuilder();
			// Only rows with isOn true are returned, ascending by siteId, so the id list built
			// from them keeps that order.
			qb.orderBy("siteId", true);
			qb.where().eq("isOn", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}

	/**
	 * Deletes every SiteSelection row, since no filter is set on the builder.
	 */
	public static void cleanSiteSelection(Context cxt) {
		try {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			DeleteBuilder<SiteSelection, Integer> deleteBuilder = dh.getSiteSelectionDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns the number of rows created; for example, three selections where one create fails
	 * give 2, and an exception escaping the batch gives 0.
	 */
	public static int insert(Context cxt, final List<SiteSelection> sites) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		int inserted = 0;
		final Dao<SiteSelection, Integer> tshdao = dh.getSiteSelectionDAO();
		try {
			inserted = tshdao.callBatchTasks(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					return doInsertSiteSelections(tshdao, sites);
				}
			});
		} catch (Exception e) {
			inserted = 0;
			Log.e(TAG, e.getMessage(), e);
		}
		return inserted;
	}

	protected static int doInsertSiteSelections(Dao<SiteSelection, Integer> dao,
			List<SiteSelection> sites) {
		int inserted = 0;
		for (SiteSelection n : sites) {
			try {
				// create returns the rows it affected, normally 1, so the sum counts successes; a
				// failing row adds nothing and is only logged.
				inserted+=dao.create(n);
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return inserted;
	}

}
