/*
 * Defines the wallet storage operations shared by the database-backed and in-memory
 * implementations, each taking a Context.
 */
package com.brilavik.client.db;

import android.content.Context;

import com.brilavik.model.client.xml.wallet.WalletEntry;

import java.util.List;

public interface WalletPersistence
{
	public List<WalletEntry> getAllEntries(Context cxt);

	public WalletEntry getEntry(Context cxt, int wid);

	public void insertOrUpdate(Context cxt, WalletEntry we);

	public void delete(Context cxt, WalletEntry we);

	public void clearAllEntries(Context cxt);

}
