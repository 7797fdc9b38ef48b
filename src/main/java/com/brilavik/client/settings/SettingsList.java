/*
 * Builds the settings screen as a table of tappable rows and, alongside it, one combined help
 * text. createView adds rows in a fixed order, showing optional rows only when a permission check,
 * a string resource or a controller check allows them, and for most rows appends the matching help
 * snippet plus a separator to helpText. createRow makes a row launch an activity by numeric id
 * unless that id is -1, in which case the caller attaches its own click handler or none.
 * getActionBarItems reads helpText, which is assigned only in createView, so createView must run
 * before the action bar items are requested.
 */
package com.brilavik.client.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.permissions.PermissionController;

import java.util.ArrayList;
import java.util.List;

public class SettingsList extends TableView {
	
	private static final String kSettingsHeader = "SettingsListHeader";	
	private static final String kSettingsMyaccount = "SettingsListMyAccount";
	private static final String kSettingsTripSettings = "SettingsListTripSettings";
	private static final String kSettingsSynchAtStart = "SettingsListSynchAtStart";
	private static final String kSettingsAbout = "SettingsListAbout";
	private static final String kSettingsCrisis = "SettingsListCrisis";
	private static final String kSettingsCalendar = "SettingsListCalendar";
	private static final String kSettingsWallet = "SettingsListWallet";
	/**
	 * Appended after every help snippet; its length is used at the end of the help-building steps
	 * to cut the trailing separator off again.
	 */
	private static final String SEPARATOR = "\n\n";
	
	
	/**
	 * Built up in createView and captured by the help button's listener; it is null until
	 * createView has run.
	 */
	private String helpText;
	
	@Override
	protected String getViewTitle() {
		return getString(R.string.settings);
	}
	
	/**
	 * Asks the permission controller singleton whether the named feature type is enabled; the
	 * result decides which optional rows and help snippets appear.
	 */
	private boolean isAllowed(String type) {
		return PermissionController.getInstance(this.getApplicationContext()).isAllowed(type, this.getApplicationContext());
	}
	
	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = new ArrayList<ActionBarItem>();
		
		// Any occurrence of "null", such as a null snippet turned into text by string
		// concatenation, suppresses the whole help button, as does text that is only whitespace.
		if (!helpText.contains("null") && !helpText.trim().isEmpty()) {
			actionBarItems.add(new ActionBarItem(R.drawable.hilfe, getString(R.string.cmd_help), new View.OnClickListener() {
				public void onClick(View arg0) {
					showHelpText(helpText);
				}
			}));
		}
		
		return actionBarItems;
	}
	
	@Override
	protected void createView() {
		// Running index handed to each row builder; it advances only when a row is actually
		// created, so hidden optional rows leave no gap in the numbering.
		int row = 0;

		helpText = helpController.getHelpText(kSettingsHeader) + SEPARATOR;
		
		this.table.addView(createRow(getString(R.string.profile), 22, row++));		
		
		helpText += helpController.getHelpText(kSettingsMyaccount) + SEPARATOR;
				
		if (isAllowed("travelguard")) {
			this.table.addView(createRow(getString(R.string.trip_settings), 9, row++));	
			helpText += helpController.getHelpText(kSettingsTripSettings) + SEPARATOR;
		}
		
		if (isAllowed("calendar")) {
			this.table.addView(createRow(getString(R.string.calendarSettings), 40, row++));	
			helpText += helpController.getHelpText(kSettingsCalendar) + SEPARATOR;
		}
		
		if (isAllowed("crisis")) {	
			this.table.addView(createRow(getString(R.string.lbl_crisis_managment), 32, row++));				
			helpText += helpController.getHelpText(kSettingsCrisis) + SEPARATOR;
		}
				
		String persistentWallet = getString(R.string.persistent_wallet);
		
		
		// The wallet row needs two things: the persistent_wallet string resource must read "true"
		// (any letter case), and at least one of the two booking permissions must be granted.
		if ("true".equalsIgnoreCase(persistentWallet)) {
			if (isAllowed("booking_sixt") || isAllowed("booking_hrs")) {
				this.table.addView(createRow(getString(R.string.wallet), 35, row++));	
				String w = helpController.getHelpText(kSettingsWallet);
				// The wallet snippet is used as a format string, with the wallet label filling its
				// placeholder.
				helpText += String.format(w , getString(R.string.wallet)) + SEPARATOR;
			}
		}
		
		helpText += helpController.getHelpText(kSettingsSynchAtStart) + SEPARATOR;
		
		// Declared final so the sync checkbox listener below can capture it.
		final Controller controller = Controller.getInstance(this.getApplicationContext());
		boolean syncOn = controller.isSyncOn();
		
		CompoundButton.OnCheckedChangeListener syncListener = new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {
		    	controller.setSyncOn(isChecked);
		    }
		};
		
		// The checkbox starts from the stored sync flag, and every toggle is written straight back
		// through the controller with no confirmation.
		View syncAtStart = createCheckboxRow(R.string.lbl_syncatstart, syncOn, syncListener, row++);
		this.table.addView(syncAtStart);
		
		this.table.addView(createPlaceHolder());
		
		// Passing -1 keeps createRow from attaching an activity launch, so the version dialog
		// listener set below is the row's only click handler.
		View aboutRow = createRow(getString(R.string.about), -1, row++);
		
		helpText += helpController.getHelpText(kSettingsAbout) + SEPARATOR;
		
		aboutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				about();
			}
		});
		
		this.table.addView(aboutRow);

		// the last two line breaks are in the help text only for separation between topics (not needed for the last entry) - remove them
		helpText = helpText.substring(0, helpText.length() - SEPARATOR.length());

		// Rows from here on add no help text, which is why the trailing separator could already be
		// removed right after the About snippet.
		this.table.addView(createPlaceHolder());
		
		// Returns null when neither a FAQ nor a manual URL exists, so the row is then skipped.
		View manualRow = createFaqManualCell(row++);
		if ( manualRow != null ) {
			this.table.addView(manualRow);
		}

		if(controller.existsTerms()){
		
			String termsTitle = getString(R.string.short_terms);
			View termsRow = createRow(termsTitle, -1, row++);
			
			termsRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Started from the application context rather than this activity, which on
					// Android requires FLAG_ACTIVITY_NEW_TASK; the extra tells the opened screen
					// to hide its toolbar.
					Intent termIntent = ActivityStarter.getIntent(getApplicationContext(), 29);
					termIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					termIntent.putExtra("hideToolbar", true);
					getApplicationContext().startActivity(termIntent);

				}
			});
			
			this.table.addView(termsRow );
		}
		
		if(controller.existsPrivacyPolicy()){
			
			String dsTitle = getString(R.string.privacypolicy);
			View dsRow = createRow(dsTitle, -1, row++);
			
			dsRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same launch pattern as the terms row, with a different activity id.
					Intent termIntent = ActivityStarter.getIntent(getApplicationContext(), 36);
					termIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					termIntent.putExtra("hideToolbar", true);
					getApplicationContext().startActivity(termIntent);

				}
			});
			
			this.table.addView(dsRow );
		}
		
		// The imprint and long privacy policy rows rely on createRow's own activity launch instead
		// of a custom listener.
		if(controller.existsImprint()){
			String impressumTitle = getString(R.string.imprint);
			View impressumRow = createRow(impressumTitle, 37, row++);
			this.table.addView(impressumRow );
		}

		if(controller.existsLongPrivacyPolicy()){
			String impressumTitle = getString(R.string.privacypolicy_long);
			View impressumRow = createRow(impressumTitle, 41, row++);
			this.table.addView(impressumRow );
		}
	}
	
	/**
	 * Picks the title from which URLs are non-empty: both gives the combined label, only FAQ gives
	 * the FAQ label, only manual gives the manual label; the row opens the same activity id in
	 * every case.
	 */
	private View createFaqManualCell(int row){

		Controller controller = Controller.getInstance(getApplicationContext());
		String faqUrl = controller.getFAQURL(this);
		String manualUrl = controller.getManualURL(this);
		
		boolean hasFaq = faqUrl != null && faqUrl.length() > 0;
		boolean hasManual = manualUrl != null && manualUrl.length() > 0;
		if ( ! (hasFaq || hasManual)) {
			return null;
		}

		String title;
		if (hasFaq && hasManual) {
			title = getString(R.string.manual_faq);
		} 
		else if (hasFaq) {
			title = getString(R.string.faq);
		}
		else {
			title = getString(R.string.manual);
		}
		
		View manualRow = createRow(title, 38, row++);
		return manualRow;
	}
	
	/**
	 * Rows get full width and a fixed height of 70 pixels; a spaceID of -1 or lower leaves the row
	 * without a click listener.
	 */
	private View createRow(String title, final int spaceID, int row) {
		View view = createOneLineCell(title, row, true,false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				70);
		view.setLayoutParams(params);
		
		
		if(spaceID > -1) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ActivityStarter.startActivity(SettingsList.this, spaceID);
				}
			});
		}
		return view;
	}
	
	 /**
	  * Reads the versionName and versionCode of this app's own package and shows them in one alert
	  * as "label:\tname : code"; a failed package lookup is only logged and no alert appears.
	  */
	 private void about() {
	    	try {
	    		PackageInfo pinfo;
	    		pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    		int versionNumber = pinfo.versionCode;
	    		String versionName = pinfo.versionName;	
	    	
	    		showAlert(getString(R.string.version), getString(R.string.version) + ":\t" + versionName + " : " + versionNumber);
	    	} catch (PackageManager.NameNotFoundException e) {
	    		Log.e(this.getClass().getName(), e.getMessage(), e);
			}
	    }
}
