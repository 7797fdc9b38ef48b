package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOfficesResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the invoice offices of the booking engines, as the sync delivers them.
 */
public class BookingInvoiceOfficeDBController extends DatabaseController {

	/**
	 * Deletes every stored office. Errors are logged, not thrown.
	 */
	public static void clear(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		try {
			DeleteBuilder<BookingInvoiceOffice, Integer> deleteBuilder = dh.getBookingInvoiceOfficeDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Stores the response's offices in one batch. Failed rows are logged and skipped.
	 */
	public static void insert(final BookingInvoiceOfficesResponse response, Context cxt) {
		final Dao<BookingInvoiceOffice, Integer> dao = getDatabaseHelper(cxt).getBookingInvoiceOfficeDAO();
		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (BookingInvoiceOffice office : response.getInvoiceOffices()) {
						try {
							dao.create(office);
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
	 * Returns the offices of one booking engine ("sixt", "hrs"); an empty list if there are none
	 * or the query fails, never null.
	 */
	public static List<BookingInvoiceOffice> getAllFor(String type, Context cxt) {
		List<BookingInvoiceOffice> list;
		try {
			list = getDatabaseHelper(cxt).getBookingInvoiceOfficeDAO().queryBuilder().where()
					.eq("type", new SelectArg(type)).query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = new ArrayList<BookingInvoiceOffice>();
		}
		return list;
	}
}
