package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.checkinitem.CheckInItem;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the airlines' online check-in links, as the sync delivers them.
 */
public class CheckinDBController extends DatabaseController {

	/**
	 * Deletes every stored link. Errors are logged, not thrown.
	 */
	public static void clear(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		try {
			DeleteBuilder<CheckInItem, Integer> deleteBuilder = dh.getCheckinDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Stores the links in one batch. Failed rows are logged and skipped.
	 */
	public static void insert(final List<CheckInItem> checkinLinks, Context cxt) {
		final Dao<CheckInItem, Integer> dao = getDatabaseHelper(cxt).getCheckinDAO();
		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (CheckInItem item : checkinLinks) {
						try {
							dao.create(item);
						} catch (SQLException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns the link of the airline with this IATA code, or null if there is none or the query
	 * fails.
	 */
	public static CheckInItem get(Context cxt, String carrierIata) {
		try {
			return getDatabaseHelper(cxt).getCheckinDAO().queryBuilder().where()
					.eq("iata", new SelectArg(carrierIata)).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns every stored link, or null if the query fails.
	 */
	public static List<CheckInItem> getAll(Context cxt) {
		List<CheckInItem> list;
		try {
			list = getDatabaseHelper(cxt).getCheckinDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}
}
