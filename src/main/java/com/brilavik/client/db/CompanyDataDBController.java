package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.companydata.CompanyData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the travel offices (company data), as the sync delivers them.
 */
public class CompanyDataDBController extends DatabaseController {

	/**
	 * Deletes every stored office. Errors are logged, not thrown.
	 */
	public static void clear(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		try {
			DeleteBuilder<CompanyData, Integer> deleteBuilder = dh.getCompanyDataDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Stores the offices in one batch. Failed rows are logged and skipped.
	 */
	public static void insert(final ArrayList<CompanyData> offices, Context cxt) {
		final Dao<CompanyData, Integer> dao = getDatabaseHelper(cxt).getCompanyDataDAO();
		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (CompanyData office : offices) {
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
	 * Returns every stored office, or null if the query fails.
	 */
	public static List<CompanyData> getAll(Context cxt) {
		List<CompanyData> list;
		try {
			list = getDatabaseHelper(cxt).getCompanyDataDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = null;
		}
		return list;
	}

	/**
	 * Returns the office with this id ("dbId"), or null if there is none or the query fails.
	 */
	public static CompanyData get(Context cxt, long dbId) {
		try {
			return getDatabaseHelper(cxt).getCompanyDataDAO().queryBuilder().where()
					.eq("dbId", new SelectArg(dbId)).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}
}
