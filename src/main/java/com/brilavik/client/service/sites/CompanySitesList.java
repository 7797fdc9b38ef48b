/*
 * Shows a three-page ViewPager of site lists (favorites, germany, countries) above a row of three
 * buttons that stay in step with the current page, and opens a chosen site in its own screen.
 * Button clicks, page swipes and ActionBar tab selections all move the pager, and activeButton
 * then marks the matching button as selected. adapterIndex holds the current page. It is saved
 * both in the state Bundle and as an extra on the Activity's Intent, so onResume can return to it.
 * openSite(SiteSelection) fetches the full site in the background behind a loading dialog, then
 * opens it or shows a no-connection alert.
 */
package com.brilavik.client.service.sites;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.sync2.SiteConnection;
import com.brilavik.client.controller.SiteController;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.List;

public class CompanySitesList extends TableView implements ActionBar.TabListener {

	/**
	 * Key for the current page index, used both in the saved-state Bundle and as an Intent extra.
	 */
	private static final String RESTORE_FRAGMENT_INDEX = "com.brilavik.restore_key";
	private boolean firstStart;
	
	private AppSectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private List<Button> buttons;
	private List<SiteSelection>favorites;
	private SiteController.SiteSelectionContent allSites;
	/**
	 * Current pager page. It starts at 1, the page whose button is labelled germany, and is
	 * overwritten by restored state, the Intent extra and page swipes.
	 */
	private int adapterIndex;
	
	public CompanySitesList() {
		super();
		firstStart = true;
		adapterIndex = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public Fragment getFragmentbyPosition(int position) {
	    return mSectionsPagerAdapter.getFragment(mViewPager, position, getSupportFragmentManager());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState!=null)
			outState.putInt(RESTORE_FRAGMENT_INDEX, mViewPager.getCurrentItem());
		// The index is also written onto the Activity's Intent because onResume reads it back from
		// there.
		getIntent().putExtra(RESTORE_FRAGMENT_INDEX, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState!=null)
			adapterIndex = savedInstanceState.getInt(RESTORE_FRAGMENT_INDEX);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onRestoreInstanceState, so when the Intent extra exists, its value
		// wins over the one read from the Bundle.
		if (getIntent()!=null && getIntent().hasExtra(RESTORE_FRAGMENT_INDEX))
			adapterIndex = getIntent().getIntExtra(RESTORE_FRAGMENT_INDEX, 0);
		// The guard skips paging until createView has built the pager and its adapter.
		if (mViewPager!=null && mSectionsPagerAdapter!=null)
			mViewPager.setCurrentItem(adapterIndex);
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.sites);
	}

	@Override
	protected void createView() {
		setContentView(R.layout.sectionpagerview_v);
		// Buttons are added in page order, so a button's list index equals the page it stands for;
		// activeButton depends on this.
		buttons = new ArrayList<Button>(3);
		mSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);
		mViewPager = (ViewPager) findViewById(R.id.pager2);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		

		Button button = (Button)findViewById(R.id.first);
		buttons.add(button);
		button.setText(R.string.favorites);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeButton(0);
			}
		});
		button = (Button)findViewById(R.id.second);
		buttons.add(button);
		button.setText(R.string.germany);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeButton(1);
			}
		});

		button = (Button)findViewById(R.id.last);
		buttons.add(button);
		button.setText(R.string.countries);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activeButton(2);
			}
		});
		
	       /*
         * Create a listener that is called when the user changes pages.
         */
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                    // When swiping between pages, select the
                    // corresponding tab.
                	adapterIndex=position;
                	activeButton(position);
            }
        });
        // Selects the starting page using whatever adapterIndex holds when the view is built, 1
        // unless it was already changed.
        activeButton(adapterIndex);
	}
	
	/**
	 * Moves the pager to position and marks only the button at that index as selected. For
	 * example, position 2 selects the countries button and clears the other two; a position
	 * outside 0..2 leaves no button selected.
	 */
	public void activeButton(int position) {
		mViewPager.setCurrentItem(position);
		int index = 0;
		for (Button tmp: buttons) {
			tmp.setSelected(position==index);
			index++;
		}
	}

	/**
	 * The loading dialog is dismissed in SiteConnectionRetriever.onPostExecute on both success and
	 * failure.
	 */
	protected void openSite(SiteSelection siteSelection) {
		showLoadingDialog();
		new SiteConnectionRetriever().execute(siteSelection.getSiteId());
	}
	
	public void openSite(CompanySite result) {
		CompanySiteView.startCompanySiteActivity(this, result.getId());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	protected void onDestroy() {
		SiteController.reset();
		super.onDestroy();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
	
	@Override
	public View createListHeader(String title) {
		return super.createListHeader(title);
	}

	/**
	 * Loads a site through a SiteController with the application context and handles the result
	 * the same way as SiteConnectionRetriever.
	 */
	private class SiteRetriever extends AsyncTask<Long, Void, CompanySite> {

		@Override
		protected CompanySite doInBackground(Long... siteId) {
			CompanySite site = null;
			if (siteId!=null) {
				SiteController siteController = new SiteController();
				try {
					site = siteController.requestSite(getApplicationContext(), siteId[0]);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
			}
			return site;
		}
		
		@Override
		protected void onPostExecute(CompanySite result) {
			dismissLoadingDialog();
			if (result!=null) {
				openSite(result);
			} else {
				Dialog d = DialogFactory.getAlert(R.string.warning, R.string.msg_noconnection,
						false, CompanySitesList.this);
				d.show();
			}
		}
	}
	
	/**
	 * Loads the site with the given id off the main thread through a SiteConnection bound to this
	 * Activity. Any exception is logged and yields a null result.
	 */
	private class SiteConnectionRetriever extends AsyncTask<Long, Void, CompanySite> {

		@Override
		protected CompanySite doInBackground(Long... siteId) {
			CompanySite site = null;
			if (siteId!=null) {
				SiteConnection siteConnection = new SiteConnection(CompanySitesList.this);
				try {
					site = siteConnection.requestSite(siteId[0]);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
			}
			return site;
		}
		
		@Override
		protected void onPostExecute(CompanySite result) {
			// The dialog is dismissed first so it never stays up behind the opened site or the
			// alert. A null result, whether from a failure or an empty answer, shows the
			// no-connection warning.
			dismissLoadingDialog();
			if (result!=null) {
				openSite(result);
			} else {
				Dialog d = DialogFactory.getAlert(R.string.warning, R.string.msg_noconnection,
						false, CompanySitesList.this);
				d.show();
			}
		}
	}
}
