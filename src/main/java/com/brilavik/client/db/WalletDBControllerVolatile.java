/*
 * Keeps wallet entries in an in-memory map keyed by entry id, so they last only as long as this
 * instance.
 */
package com.brilavik.client.db;

import android.content.Context;

import com.brilavik.model.client.xml.wallet.WalletEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDBControllerVolatile implements WalletPersistence{

	/**
	 * One entry per id: inserting an entry with an existing id replaces the earlier one.
	 */
	private Map<Integer,WalletEntry> walletEntryMap = new HashMap<Integer, WalletEntry>();

	@Override
	public WalletEntry getEntry(Context cxt, int wid)
	{
		return walletEntryMap.get(wid);
	}


	@Override
	public List<WalletEntry> getAllEntries(Context cxt)
	{
		// Returns a new list, so callers can change it without affecting the map; its order is the
		// HashMap's unspecified iteration order.
		return new ArrayList<WalletEntry>(walletEntryMap.values());
	}

	@Override
	public void insertOrUpdate(Context cxt, WalletEntry we)
	{
		walletEntryMap.put(we.getId(), we);
	}


	@Override
	public void delete(Context cxt, WalletEntry we)
	{
		walletEntryMap.remove(we.getId());
	}

	@Override
	public void clearAllEntries(Context cxt)
	{
		walletEntryMap.clear();
	}
}
