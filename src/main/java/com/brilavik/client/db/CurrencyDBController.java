/*
 * Stores currency rows through the shared ORMLite helper and keeps the user's last chosen pair of
 * currency codes, plus a last-update timestamp, in the private preferences file named by
 * CURRENCYSTORE. Lookups turn a remembered code back into its Currency row through get, falling
 * back to EUR or USD when nothing was saved. Database failures are logged or swallowed, so callers
 * see null or no effect rather than an exception.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.currency.Currency;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class CurrencyDBController extends DatabaseController {

	/**
	 * Preferences file shared by every getter and setter below; the key constants that follow only
	 * have meaning inside it.
	 */
	private static final String CURRENCYSTORE = "CURRENCYSTORE";
	private static final String PREFS_LAST_UPDATE = "LAST_UPDATE";
	private static final String PREFS_PREVIOUS_FROM = "PREVIOUS_FROM";
	private static final String PREFS_PREVIOUS_TO = "PREVIOUS_TO";
	private static final String DEFAULT_FROM = "EUR";
	private static final String DEFAULT_TO = "USD";

	/**
	 * The list must be non-null; an empty list returns before the helper is touched. All creates
	 * run inside one callBatchTasks call so ORMLite can group them, and any exception escaping the
	 * batch is logged, not thrown.
	 */
	public static void insert(final ArrayList<Currency> currencies, Context cxt) {
		if (currencies.size() > 0) {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			final Dao<Currency, String> tshdao = dh.getCurrencyDao();
			try {
				tshdao.callBatchTasks(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						doInsertCurrencies(tshdao, currencies);
						return null;
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	protected static void doInsertCurrencies(Dao<Currency, String> dao,
			ArrayList<Currency> currencies) {
		// Each create has its own catch, so a row that fails, for example on a duplicate code, is
		// logged and the loop moves on to the remaining rows.
		for (Currency n : currencies) {
			try {
				dao.create(n);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + " ", e);
			}
		}

	}

	public static void clear(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		try {
			DeleteBuilder<Currency, String> deleteBuilder = dh
					.getCurrencyDao().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Looks up by primary key; returns null both when no row has that code and when the query
	 * fails, since the exception is discarded.
	 */
	public static Currency get(String code, Context cxt) {
		Currency currency = null;
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			currency = dbh.getCurrencyDao().queryForId(code);
		} catch (Exception e) {
			// Nothing to do here
		}
		return currency;
	}
	
	public static List<Currency> getAll(Context cxt) {
		List<Currency> list = null;
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			QueryBuilder<Currency, String> bQb = dbh.getCurrencyDao()
					.queryBuilder();
			// Rows come back ascending by the sort column; the result is null, not an empty list,
			// if the query throws.
			bQb.orderBy("sort", true);
			list = bQb.query();
		} catch (Exception e) {
			// Nothing to do here
		}
		return list;
	}

	public static Currency getPreviousFrom(Context cxt) {
		SharedPreferences sharedPref = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		String from = sharedPref.getString(PREFS_PREVIOUS_FROM, null);
		// A missing key and an empty stored string both fall back to the default code.
		if (from != null && from.length() > 0) {
			return get(from, cxt);
		} else {
			return get(DEFAULT_FROM, cxt);
		}
	}

	public static Currency getPreviousTo(Context cxt) {
		SharedPreferences sharedPref = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		String to = sharedPref.getString(PREFS_PREVIOUS_TO, null);
		if (to != null && to.length() > 0) {
			return get(to, cxt);
		} else {
			return get(DEFAULT_TO, cxt);
		}
	}
	
	public static Date getLastUpdate(Context cxt) {
		SharedPreferences sharedPref = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		long lupdate = sharedPref.getLong(PREFS_LAST_UPDATE, 0);
		// Zero is the default for a missing key, so a stored 0 and no value both read as never
		// updated and give null.
		if (lupdate > 0) {
			return new Date(lupdate);
		} else {
			return null;
		}
	}

	public static void setPreviousFrom(String from, Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_PREVIOUS_FROM, from);
		// Commit the edits!
		editor.commit();

	}

	public static void setPreviousTo(String to, Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_PREVIOUS_TO, to);

		// Commit the edits!
		editor.commit();
	}

	public static void setLastUpdate(long lupdate, Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(CURRENCYSTORE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREFS_LAST_UPDATE, lupdate);
		// Commit the edits!
		editor.commit();
	}

}
