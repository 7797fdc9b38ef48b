/*
 * Stores wallet entries in the database through the ORMLite wallet entry DAO, implementing
 * WalletPersistence. Every method catches and logs its failure, so reads yield null and writes do
 * nothing when the database call fails.
 */
package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import java.sql.SQLException;
import java.util.List;

public class WalletDBController extends DatabaseController implements
		WalletPersistence {

	@Override
	public List<WalletEntry> getAllEntries(Context cxt) {
		List<WalletEntry> weList = null;
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			weList = dbh.getWalletEntryDAO().queryForAll();
		} catch (Exception e) {
			Log.e(DatabaseController.class.getSimpleName(), e.getMessage(), e);
		}
		return weList;
	}

	/**
	 * Looks up by the id column and takes the first match; when nothing matches, get(0) throws,
	 * the exception is logged and null is returned.
	 */
	@Override
	public WalletEntry getEntry(Context cxt, int wid) {
		WalletEntry we = null;
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			we = dbh.getWalletEntryDAO().queryForEq("id", wid).get(0);
		} catch (Exception e) {
			Log.e(DatabaseController.class.getSimpleName(), e.getMessage(), e);
		}
		return we;
	}

	/**
	 * createOrUpdate inserts the entry, or updates the row with the same id if one exists.
	 */
	@Override
	public void insertOrUpdate(Context cxt, WalletEntry we) {
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			dbh.getWalletEntryDAO().createOrUpdate(we);
		} catch (Exception e) {
			Log.e(DatabaseController.class.getSimpleName(), e.getMessage(), e);
		}

	}

	@Override
	public void delete(Context cxt, WalletEntry we) {
		try {
			DataBaseHelper dbh = getDatabaseHelper(cxt);
			dbh.getWalletEntryDAO().delete(we);
		} catch (Exception e) {
			Log.e(DatabaseController.class.getSimpleName(), e.getMessage(), e);
		}

	}

	/**
	 * Deletes every wallet entry row with an unconditioned delete builder.
	 */
	@Override
	public void clearAllEntries(Context cxt) {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		DeleteBuilder<WalletEntry, Integer> deleteBuilder;
		try {
			deleteBuilder = dh.getWalletEntryDAO().deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(DatabaseController.class.getSimpleName(), e.getMessage(), e);
		}
	}
}
