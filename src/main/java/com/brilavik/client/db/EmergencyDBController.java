/*
 * Reads, clears and bulk-inserts Emergency rows through the shared helper's Emergency DAO. Queries
 * return null when the database throws, and inserts are grouped in one ORMLite batch with failures
 * logged row by row.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.mybayer.Emergency;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class EmergencyDBController extends DatabaseController {

	/**
	 * Matches rows whose mcc column equals the argument exactly; a null result signals a query
	 * error, while no match gives an empty list.
	 */
	public static List<Emergency> getEmergencies(String mcc, Context cxt) {
		List<Emergency> list;
		try {
			QueryBuilder<Emergency, Integer> queryBuilder = getDatabaseHelper(
					cxt).getEmergencyDAO().queryBuilder();
			queryBuilder.where().eq("mcc", mcc);
			PreparedQuery<Emergency> preparedQuery = queryBuilder.prepare();
			list = getDatabaseHelper(cxt).getEmergencyDAO().query(
					preparedQuery);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}

	public static List<Emergency> getEmergencies(Context cxt) {
		List<Emergency> list;
		try {
			list = getDatabaseHelper(
					cxt).getEmergencyDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}

	/**
	 * Deletes every Emergency row, since the delete builder is given no where clause.
	 */
	public static void clearAll(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		try {
			DeleteBuilder<Emergency, Integer> deleteBuilder = dh.getEmergencyDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	
	/**
	 * The list must be non-null; nothing happens when it is empty. Exceptions leaving the batch
	 * are logged and not rethrown.
	 */
	public static void insert(final List<Emergency> emergencyNumbers, Context cxt) {
		if (emergencyNumbers.size() > 0) {
			DataBaseHelper dh = getDatabaseHelper(cxt);
			final Dao<Emergency, Integer> emergencyDao = dh.getEmergencyDAO();
			try {
				emergencyDao.callBatchTasks(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						doInsertEmergencyNumbers(emergencyDao, emergencyNumbers);
						return null;
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	protected static void doInsertEmergencyNumbers(Dao<Emergency, Integer> dao,
			List<Emergency> emergencyNumbers) {
		// The per-row catch keeps one failed create from stopping the remaining inserts.
		for (Emergency n : emergencyNumbers) {
			try {
				dao.create(n);
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

}
