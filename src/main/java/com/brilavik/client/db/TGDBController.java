/*
 * Android persistence helpers for travel-guard rules, their actions and client rule links, built
 * on ORMLite DAOs fetched through getDatabaseHelper from the parent DatabaseController. Each query
 * method builds a where clause on one DAO and runs it. If SQLException is thrown, it logs the
 * error and returns null; when nothing matches it returns an empty list. The update and
 * soft-delete methods call setChanged on the entity before writing it back. insert takes a
 * TGSettings bundle and writes rules first, then each rule's actions, then the links. A small
 * SharedPreferences store keeps an uncommitted-changes flag and a local rule id outside the
 * database.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.travelGuard.TGClientRuleLink;
import com.brilavik.model.client.xml.travelGuard.TGRule;
import com.brilavik.model.client.xml.travelGuard.TGRuleAction;
import com.brilavik.model.client.xml.travelGuard.TGSettings;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class TGDBController extends DatabaseController {


	/**
	 * Name of the SharedPreferences file used by the four flag and id accessors at the end of the
	 * class.
	 */
	private static final String TGSTORE = "TGStore";

	private static final String TG_LOCAL_RULE_ID = "TG_LOCAL_RULE_ID";

	private static String TG_UNCOMMITED_CHANGES = "TG_UNCOMMITED_CHANGES";


	
	/**
	 * Selects links whose hasChanges column is true. The rule query below uses a different column
	 * name, hasChanged.
	 */
	public static List<TGClientRuleLink> getRuleLinksWithChanges(Context cxt) 
	{
		List<TGClientRuleLink> results = null;
		try {
			QueryBuilder<TGClientRuleLink, Integer> qb = getDatabaseHelper(cxt).getTglinkDAO().queryBuilder();

			qb.where().eq("hasChanges", true);
			PreparedQuery<TGClientRuleLink> pq = qb.prepare();
			results = getDatabaseHelper(cxt).getTglinkDAO().query(pq);
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
		return results;
		
	}

	/**
	 * Same pattern as getRuleLinksWithChanges, on the rule table with the hasChanged column.
	 */
	public static List<TGRule> getRulesWithChanges(Context cxt) 
	{
		List<TGRule> results = null;
		try {
			QueryBuilder<TGRule, Integer> qb = getDatabaseHelper(cxt).getTgruleDAO().queryBuilder();

			qb.where().eq("hasChanged", true);
			PreparedQuery<TGRule> pq = qb.prepare();
			results = getDatabaseHelper(cxt).getTgruleDAO().query(pq);
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
		return results;
		
	}
	
	/**
	 * Returns every rule, including those in state 2, sorted by name ascending.
	 */
	public static List<TGRule> getAllRules(Context cxt) 
	{
		List<TGRule> results = null;
		
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			QueryBuilder<TGRule, Integer> bQb = dbh.getTgruleDAO().queryBuilder();

			bQb.orderBy("name", true);
			results = bQb.query();

			
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);

		}

		return results;
		
	}


	/**
	 * Same name ordering as getAllRules, but filters out soft-deleted rules.
	 */
	public static List<TGRule> getNotDeletedRules(Context cxt) 
	{
		List<TGRule> results = null;
		
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
	
			QueryBuilder<TGRule, Integer> bQb = dbh.getTgruleDAO().queryBuilder();
			Where<TGRule, Integer> cr= bQb.where();
			// state 2 marks a deleted rule
			cr.ne("state", 2);
			bQb.orderBy("name", true);

			results = bQb.query();

			
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);

		}

		return results;
		
	}


	
	/**
	 * Looks rules up by id. It returns null when no rule has the id or the query throws.
	 */
	public static TGRule getRule(long rid, Context cxt) 
	{
		TGRule  result = null;
		
		try {
			QueryBuilder<TGRule, Integer> bQb = getDatabaseHelper(cxt).getTgruleDAO().queryBuilder();

			bQb.where().eq("id", rid);
			PreparedQuery<TGRule> pq = bQb.prepare();
			List<TGRule> found = getDatabaseHelper(cxt).getTgruleDAO().query(pq);
			if (!found.isEmpty()) result = found.get(0);
			
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}

		return result;
		
	}


	/**
	 * A link matches only when every listed column equals its argument, joined by AND. The airport
	 * is matched through its IATA code in the airportId column. Both the string and the
	 * millisecond forms of the scheduled time must match.
	 */
	public static List<TGClientRuleLink> getRulesForFlight(String number, String carrier, String airportIata,String schedTime, long schedMillis, Context cxt)
	{
		List<TGClientRuleLink> results = null;
		         
		try {
			QueryBuilder<TGClientRuleLink, Integer> qb = getDatabaseHelper(cxt).getTglinkDAO().queryBuilder();

			qb.where().eq("number", number).and().eq("carrierId", carrier)
			
                   .and().eq("airportId", airportIata).and().eq("number", number)
			
                   .and().eq("schedTimeString", schedTime).and().eq("schedTimeLong", schedMillis);
			PreparedQuery<TGClientRuleLink> pq = qb.prepare();
			results = getDatabaseHelper(cxt).getTglinkDAO().query(pq);

		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);

		}

		return results;
		
	}
	
	
	

	/**
	 * Train counterpart of getRulesForFlight. The station is matched by name in the airportName
	 * column, not in airportId.
	 */
	public static List<TGClientRuleLink> getRulesForTrain(String number, String carrier, String stationName,String schedTime, long schedMillis, Context cxt)
	{
		List<TGClientRuleLink> results = null;
		         
		try {
			QueryBuilder<TGClientRuleLink, Integer> qb = getDatabaseHelper(cxt).getTglinkDAO().queryBuilder();

			Where<TGClientRuleLink, Integer> crr= qb.where();
			crr.eq("number", number);
			crr.and().eq("carrierId", carrier);
			crr.and().eq("airportName", stationName);
			crr.and().eq("number", number);
			crr.and().eq("schedTimeString", schedTime);
			crr.and().eq("schedTimeLong", schedMillis);
		
			PreparedQuery<TGClientRuleLink> pq = qb.prepare();
			results = getDatabaseHelper(cxt).getTglinkDAO().query(pq);

		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);

		}

		return results;
		
	}

	
	
	
	
	/**
	 * Returns every link for the booking, whatever its type. getTripObservationLinks narrows this
	 * to one type.
	 */
	public static List<TGClientRuleLink> getAllLinksForTrip(long bmid, Context cxt)
	{
		List<TGClientRuleLink> results = null;

		try {
			QueryBuilder<TGClientRuleLink, Integer> qb = getDatabaseHelper(cxt).getTglinkDAO().queryBuilder();
			qb.where().eq("bookingId", bmid);
			PreparedQuery<TGClientRuleLink> pq =qb.prepare();
			results = getDatabaseHelper(cxt).getTglinkDAO().query(pq);

		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
		return results;
	}
	

	public static List<TGClientRuleLink> getTripObservationLinks(long bmid, Context cxt)
	{
		List<TGClientRuleLink> results = null;

		try {
			QueryBuilder<TGClientRuleLink, Integer> qb = getDatabaseHelper(cxt).getTglinkDAO().queryBuilder();
			// type 8 marks an observation link
			qb.where().eq("bookingId", bmid).and().eq("type", 8);
			PreparedQuery<TGClientRuleLink> pq =qb.prepare();
			results = getDatabaseHelper(cxt).getTglinkDAO().query(pq);

		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
		return results;
	}


	
	/**
	 * Filters on the dataBaseId column rather than id. It returns the first match, or null when
	 * none match or the query throws.
	 */
	public static TGRuleAction getAction(long aid, Context cxt) 
	{
		TGRuleAction  result = null;
		
		try {
			QueryBuilder<TGRuleAction, Integer> qb = getDatabaseHelper(cxt).getTgruleactionDAO().queryBuilder();

			qb.where().eq("dataBaseId", aid);
			PreparedQuery<TGRuleAction> pq = qb.prepare();
			
			List<TGRuleAction> found = getDatabaseHelper(cxt).getTgruleactionDAO().query(pq);
			if (!found.isEmpty()) result = found.get(0);
			
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}

		return result;
		
	}

	//update action
	public static void update(TGRuleAction a,Context cxt) 
	{
		// The change mark is set on the object before the write, so the stored row already carries
		// it.
		a.setChanged();
		try 
		{
			getDatabaseHelper(cxt).getTgruleactionDAO().update(a);
			
		} catch (SQLException e) 
		{
			Log.e("DatabaseController", e.getMessage(),e);
		}
	}
	
	//update rulelink 
	public static void update(TGClientRuleLink r,Context cxt) 
	{
		r.setChanged();
		try 
		{
			getDatabaseHelper(cxt).getTglinkDAO().update(r);
			
		} catch (SQLException e) 
		{
			Log.e("DatabaseController", e.getMessage(),e);
		}
	}
	

	//delete action: marks it deleted (state 2) instead of removing the row
	public static void delete(TGRuleAction a,Context cxt) 
	{
 
		// The row stays in the table, so getAction still finds it afterwards. Only its state and
		// change mark differ.
		a.setState(2);
		a.setChanged();
		try 
		{
			getDatabaseHelper(cxt).getTgruleactionDAO().update(a);
			
		} catch (SQLException e) 
		{
			Log.e("DatabaseController", e.getMessage(),e);
		}
	}


	
	
	//update rule 
	public static void update(TGRule r,  Context cxt) 
	{
		r.setChanged();
		try 
		{
			getDatabaseHelper(cxt).getTgruleDAO().update(r);
			
		} catch (SQLException e) 
		{
			Log.e("DatabaseController", e.getMessage(),e);
		}
	}



	/**
	 * Deletes every row of links, then actions, then rules. One try covers all three, so a failure
	 * stops the remaining deletes and is only logged. Actions point to their rule through setRule,
	 * so they are removed before the rules.
	 */
	public static void clearAll(Context c) {
		try {
			getDatabaseHelper(c).getTglinkDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getTgruleactionDAO().deleteBuilder().delete();
			getDatabaseHelper(c).getTgruleDAO().deleteBuilder().delete();
		} catch (Exception e) {
			Log.e("",e.getMessage());
		}
			
		
	}
	


	/**
	 * Each rule is created before its actions so it exists when doInsertActions attaches them. A
	 * SQLException from creating a rule leaves the loop, which skips the remaining rules and all
	 * links. A failed action batch is only logged, and the loop goes on to the next rule.
	 */
	public static void insert(final TGSettings settings,  Context cxt) 
	{
		
		
		List<TGRule> rules = settings.getRules();
		final List<TGClientRuleLink> links = settings.getClientRuleLinks();
		try {
			for (final TGRule rule : rules) {
				 	getDatabaseHelper(cxt).getTgruleDAO().create(rule);		
				// Rules with no action list are stored without an action batch.
				if(rule.getTgActionList() != null){
					final Dao<TGRuleAction, Integer> dao = getDatabaseHelper(cxt).getTgruleactionDAO();
					// callBatchTasks runs the whole action list for this rule as one batch on the
					// action DAO.
					Callable<Void> cal = new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							doInsertActions(dao,rule.getTgActionList(),rule);
							return null;
						}
					};
					try {
						dao.callBatchTasks(cal);
					} catch (Exception e) {
						Log.e("DatabaseController", e.getMessage(),e);
					}
				}
			}
			
			// Links are written only after every rule has been processed, all in a single batch.
			if(links != null){
				final Dao<TGClientRuleLink, Integer> dao = getDatabaseHelper(cxt).getTglinkDAO();
				Callable<Void> cal = new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						doInsertRules(dao,links);
						return null;
					}
				};
				try {
					dao.callBatchTasks(cal);
				} catch (Exception e) {
					Log.e("DatabaseController", e.getMessage(),e);
				}
			}
			
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
		
	}
	
	
	
	public static void insert(TGRuleAction action,  Context cxt) 
	{
		
		Dao<TGRuleAction, Integer> dao = getDatabaseHelper(cxt).getTgruleactionDAO();
		try {
			dao.create(action);
		} catch (SQLException e) {
			Log.e("DatabaseController", e.getMessage(),e);
		}
	}

	
	
	
	/**
	 * Each link is prepared with prepareForDBInsert before create. One failed create is logged,
	 * and the following links are still inserted.
	 */
	protected static void doInsertRules(Dao<TGClientRuleLink, Integer> dao,
			List<TGClientRuleLink> list) {
		
		for (TGClientRuleLink l : list) {
			l.prepareForDBInsert();
			try {
				dao.create(l);
			} catch (SQLException e) {
				Log.e("DatabaseController", e.getMessage(),e);
			}
		}
	}

	protected static void doInsertActions(Dao<TGRuleAction, Integer> dao,
			Collection<TGRuleAction> collection, TGRule rule) {
		// setRule ties each action to the rule just created before it is stored. A failed create
		// is logged and the loop continues.
		for (TGRuleAction t : collection) {
			t.setRule(rule);
			try {
				dao.create(t);
			} catch (SQLException e) {
				Log.e("DatabaseController", e.getMessage(),e);
			}
		}
	}
	
	
	
	/**
	 * Sets the flag to true; commit writes synchronously and its result is ignored.
	 */
	public static void setUncommitedChanges(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(TGSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TG_UNCOMMITED_CHANGES, true);
		editor.commit();
	}

	/**
	 * Returns false when the flag has never been written.
	 */
	public static boolean getUncommitedChanges(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(TGSTORE, 0);
		return settings.getBoolean(TG_UNCOMMITED_CHANGES, false);
	}

	/**
	 * Returns -1 when no id has been stored yet.
	 */
	public static long getLocalRuleID(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(TGSTORE, 0);
		
		return settings.getLong(TG_LOCAL_RULE_ID, -1);
	
	}

	/**
	 * Stores the id read back by getLocalRuleID. Unlike the other accessors, it is an instance
	 * method and needs an object to call it.
	 */
	public void setLocalRuleID(long localRuleId, Context cxt) {

		SharedPreferences settings = cxt.getSharedPreferences(TGSTORE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TG_LOCAL_RULE_ID, localRuleId);
		editor.commit();
		
	}



	
}
