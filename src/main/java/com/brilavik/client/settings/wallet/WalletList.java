/*
 * Lists the stored wallet entries and opens WalletEditor to add or edit one. createView reloads
 * the entries and the available skeletons, rebuilds every row and recreates the action bar, so the
 * add button appears only while a skeleton is available. Each resume after the first rebuilds the
 * list again, so changes made in the editor show up on return.
 */
package com.brilavik.client.settings.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.WalletController;
import com.brilavik.model.client.xml.wallet.WalletEntry;
import com.brilavik.model.client.xml.wallet.WalletSkeleton;

import java.util.List;

public class WalletList extends TableView {
	private List<WalletEntry> entries;
	private List<WalletSkeleton.WalletEntrySkeleton> availableEntries;
	/**
	 * Lets the first resume after onCreate skip the rebuild; later resumes, such as returning from
	 * WalletEditor, refresh the list.
	 */
	private boolean firstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		if (!firstStart) {
			supportInvalidateOptionsMenu();
			createView();
		}
		firstStart = false;
		super.onResume();
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.wallet);
	}

	@Override
	protected void createView() {
		
		WalletController w = WalletController.getInstance(getApplicationContext());
		entries = w.getWalletEntries(getApplicationContext());
		availableEntries=w.getAvailableSkeletons(getApplicationContext());
		
		// Removes every row, including the disclaimer, so repeated rebuilds never add duplicate
		// rows.
		table.removeAllViews();
		
		String discl = getString(R.string.wallet_disclaimer);
		// Fills the template's placeholder with nothing; if that placeholder sits between two
		// spaces, the replace collapses the double space to one.
		discl = String.format(discl, "");
		discl = discl.replace("  ", " ");
		table.addView(createTextCell(discl));
		table.addView(createPlaceHolder());
	
		
		if(entries != null && entries.size() > 0) {
			int index = 0;
			for (final WalletEntry entry : entries) {
				String name = entry.getName();
				// The running index is passed to each cell and counts up from 0.
				View v = createOneLineCell(name, index++, true);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), WalletEditor.class);
						Bundle b = new Bundle();
						// Passing "wid" opens the editor in edit mode for this entry.
						b.putInt("wid", entry.getId());
						i.putExtras(b);
						startActivity(i);
					}
				});
				table.addView(v);
			}
		} else {
			String name = getString(R.string.wallet_no_entries);
			View v = createOneLineCell(name, 0, true);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no extras, the editor offers the available skeletons to create a new
					// entry.
					Intent i = new Intent(getApplicationContext(), WalletEditor.class);
					startActivity(i);
					
				}
			});
			table.addView(v);
		}
		// Rebuilds the action bar after availableEntries is reloaded, so the add button follows
		// the new list.
		this.recreateActionBar();
	}
	
	/**
	 * Erstellen der Action Bar Item
	 */
	@Override
	public List<ActionBarItem> getActionBarItems() {

		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		
		// Add is offered only when at least one skeleton is available.
		if ((availableEntries != null && availableEntries.size() >0)) {
			actionBarItems.add(new ActionBarItem(
				R.drawable.hinzufuegen,
				getString(R.string.cmd_add), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), WalletEditor.class);
						startActivity(i);
					}
				}));
		}

		return actionBarItems;

	}

}
