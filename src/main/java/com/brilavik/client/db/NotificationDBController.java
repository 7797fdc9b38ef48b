/*
 * Persists notifications split across two tables, TransportStatus and TransportStatusHotel, and
 * reads them back either together or per trip item. Unlike the other controllers, every method
 * here builds its own DataBaseHelper and closes it in a finally block instead of using the shared
 * one. Inserts sort incoming Notification objects by subtype and write each group in its own
 * ORMLite batch.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;
import com.brilavik.model.client.xml.notification.TransportStatusHotel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationDBController extends DatabaseController {

	/**
	 * Transport statuses are appended before hotel ones; both queries run before anything is
	 * added, so on any SQL error the empty list is returned.
	 */
	public static List<Notification> getTransportAllStati(Context cxt) {
		DataBaseHelper dh = new DataBaseHelper(cxt);
		List<Notification> notifications = new ArrayList<Notification>();
		try {
			List<TransportStatus> transportStati = dh.getTransportStatusDAO()
					.queryForAll();
			List<TransportStatusHotel> transportStatiHotel = dh
					.getTransportStatusHotelDAO().queryForAll();
			notifications.addAll(transportStati);
			notifications.addAll(transportStatiHotel);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			dh.close();
		}
		return notifications;
	}

	/**
	 * Empties both tables; if the first delete fails, the second is not attempted.
	 */
	public static void clearNotifications(Context cxt) {
		DataBaseHelper dh = new DataBaseHelper(cxt);
		try {
			DeleteBuilder<TransportStatus, Integer> deleteBuilder = dh
					.getTransportStatusDAO().deleteBuilder();
			deleteBuilder.delete();
			DeleteBuilder<TransportStatusHotel, Integer> deleteBuilder2 = dh
					.getTransportStatusHotelDAO().deleteBuilder();
			deleteBuilder2.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			dh.close();
		}
	}

	public static void insertNotifications(List<Notification> notification,
			Context cxt) {
		if (notification != null) {
			final List<TransportStatus> tslist = new ArrayList<TransportStatus>();
			final List<TransportStatusHotel> tshlist = new ArrayList<TransportStatusHotel>();
			for (Notification not : notification) {
				// Every element is prepared for insert, even one of another subtype that the
				// checks below then drop.
				not.prepareForDBInsert();
				if (not instanceof TransportStatus) {
					tslist.add((TransportStatus) not);
				} else if (not instanceof TransportStatusHotel) {
					tshlist.add((TransportStatusHotel) not);
				}
			}
			// The helper opened here is closed in the finally block after both batches, whether
			// they succeed or fail.
			DataBaseHelper dh = new DataBaseHelper(cxt);
			try {

			if (tslist.size() > 0) {
				final Dao<TransportStatus, Integer> tsdao = dh
						.getTransportStatusDAO();
				try {
					tsdao.callBatchTasks(new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							doInsertsTransportStatus(tsdao, tslist);
							return null;
						}
					});
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			// Runs even when the first batch failed, because that failure was caught and logged
			// above.
			if (tshlist.size() > 0) {
				final Dao<TransportStatusHotel, Integer> tshdao = dh
						.getTransportStatusHotelDAO();
				try {
					tshdao.callBatchTasks(new Callable<Void>() {

						@Override
						public Void call() throws Exception {
							doInsertsTransportstatusHotel(tshdao, tshlist);
							return null;
						}
					});
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			} finally {
				dh.close();
			}

		}
	}

	/**
	 * No per-row catch here: the first failing create throws out of the batch, the remaining rows
	 * are skipped, and insertNotifications logs the error.
	 */
	protected static void doInsertsTransportstatusHotel(
			Dao<TransportStatusHotel, Integer> dao,
			List<TransportStatusHotel> tshlist) throws SQLException {
		for (TransportStatusHotel n : tshlist) {
			dao.create(n);
		}
	}

	private static void doInsertsTransportStatus(
			Dao<TransportStatus, Integer> dao, List<TransportStatus> tslist)
			throws SQLException {
		for (TransportStatus n : tslist) {
			dao.create(n);
		}
	}

	public static List<TransportStatus> getTransportStati(long tid, Context cxt) {
		DataBaseHelper dh = new DataBaseHelper(cxt);
		List<TransportStatus> list;
		try {
			// Filters on the itemDBId column; the hotel variant below filters on tripItemId
			// instead.
			list = dh.getTransportStatusDAO().queryForEq("itemDBId", tid);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		} finally {
			dh.close();
		}
		return list;
	}
	
	public static List<TransportStatusHotel> getTransportStatusHotel(long tid, Context cxt) {
		DataBaseHelper dh = new DataBaseHelper(cxt);
		List<TransportStatusHotel> list;
		try {
			list = dh.getTransportStatusHotelDAO().queryForEq("tripItemId", tid);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		} finally {
			dh.close();
		}
		return list;
	}

}
