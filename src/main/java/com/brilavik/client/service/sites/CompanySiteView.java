/*
 * Activity that shows one company site. It reads a site id from the launching intent and loads
 * both the CompanySite and its SiteSelection through SiteDBController. It then builds a parallax
 * list whose header holds the name, address, navigation button, favorite toggle and comment. Below
 * the header come grouped facility, service and property rows, each group opened by a
 * section-title object. The logo loads on a background AsyncTask. Tapping a row opens
 * CompanySitesDetails for facilities and services, or shows a disclaimer dialog before opening a
 * property's URL. Toggling the favorite flips the selection, calls SiteController.resetFavorites
 * and writes the selection back to the database.
 */
package com.brilavik.client.service.sites;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.brilavik.client.Controller;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.connection.sync2.SiteImageConnection;
import com.brilavik.client.controller.SiteController;
import com.brilavik.client.db.SiteDBController;
import com.brilavik.client.utils.android.AlertUtils;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.Facility;
import com.brilavik.model.client.xml.sites.Property;
import com.brilavik.model.client.xml.sites.Service;
import com.brilavik.model.client.xml.sites.SiteObject;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.List;

public class CompanySiteView extends AppCompatActivity implements AdapterView.OnItemClickListener, CustomActionBarInterface
{
	
	/**
	 * startCompanySiteActivity stores a Long under this key, and loadSite reads it back with
	 * getLongExtra, defaulting to -1.
	 */
	private static final String COMPANY_EXTRA = "at.brilavik.client.COMPANY_EXTRA";
	
	private CustomActionBar customActionBarHandler;
	private ImageView mImageView;
	private SiteExtrasAdapter siteExtrasAdapter;
	private ParallaxListView mListView;
	private long sid;
	private SiteSelection siteSelection;
	private CompanySite site;

	public static void startCompanySiteActivity(Context cxt, Long siteId) {
		Intent i = new Intent(cxt, CompanySiteView.class);
		i.putExtra(COMPANY_EXTRA, siteId);
		cxt.startActivity(i);
	}
	
	/**
	 * The selection is flipped before SiteDBController.update, so the database receives the new
	 * state; the sender's pressed state mirrors it.
	 */
	public void favorite(View sender) {
		siteSelection.setIsOn(!siteSelection.isOn());
		sender.setPressed(siteSelection.isOn());

		SiteController.resetFavorites();

		SiteDBController.update(this.getApplicationContext(), siteSelection);
	}

	public void navigation(View sender) {
		// Coordinates take precedence; a 0.0 in either one counts as missing and falls back to the
		// map URL. If neither is available, no alert is shown.
		if (site.getLatitude() != 0.d && site.getLongitude() != 0.d) {
			AlertUtils.createNavigationAlert(site.getLatitude(), site.getLongitude(), this);
		} else {
			if (site.getMapURL() != null) {
				AlertUtils.createNavigationAlert(site.getMapURL(), this);
			}
		}
		
		Log.d("CompanySiteview", "view click");
	}

	@Override
	public List<ActionBarItem> getActionBarItems()
	{
		List<ActionBarItem> actionBarItems = new ArrayList<ActionBarItem>();
		
		// The info item is added only when Controller allows it; otherwise an empty list is
		// returned.
		if (Controller.getInstance(this.getContext()).showInfoButton()) {
			ActionBarItem actionItemInfo = new ActionBarItem(R.drawable.info, getString(R.string.info), new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					AlertUtils.showInfo(CompanySiteView.this);
				}
			});
			actionBarItems.add(actionItemInfo);
		}
		
		return actionBarItems;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	public void showHelp()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parallax_list_view);
		
		// The rest of onCreate and the header reads site and siteSelection, which only loadSite
		// assigns. The activity therefore expects to be started with COMPANY_EXTRA, as
		// startCompanySiteActivity does.
		if (getIntent() != null && getIntent().hasExtra(COMPANY_EXTRA)) {
			loadSite();
		}

		setTitle(siteSelection.getCity());

		CustomActionBar ca = new CustomActionBar();
		View actionbar = ca.createActionBar(this, null);
		
		if (this.getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(actionbar);
		}

		//retrieving site image
		(new RetriveSiteImage()).execute();
		
		// The image task's onPostExecute writes into mImageView, which is assigned by
		// setUpHeaderView inside this call. That is in order, because onPostExecute runs on the
		// main thread only after onCreate has returned.
		mListView = createScrollable();
	}

	protected ParallaxListView createScrollable() {
		// Groups are added in the order facilities, services, properties, and only when non-empty.
		// Each group is preceded by a synthetic object named with the localized section title and
		// given a negative id (-3, -2, -1).
		List<SiteObject> all = new ArrayList<SiteObject>();
		if (site.getSOFacilities() != null && site.getSOFacilities().size() > 0) {
			Facility facility = new Facility("DUMMY");
			facility.setId(-3);
			facility.setName(getResources().getString(R.string.facilities));
			all.add(facility);
			all.addAll(site.getSOFacilities());
		}

		if (site.getSOServices() != null && site.getSOServices().size() > 0) {
			Service service = new Service("DUMMY");
			service.setFacilityId(-2);
			service.setName(getResources().getString(R.string.lbl_services));
			all.add(service);
			all.addAll(site.getSOServices());
		}

		if (site.getSOProperties() != null && site.getSOProperties().size() > 0) {
			Property prop = new Property("DUMMY");
			prop.setPropertyID(-1);
			prop.setName(getResources().getString(R.string.properties));
			all.add(prop);
			all.addAll(site.getSOProperties());
		}
		
		mListView = (ParallaxListView) findViewById(R.id.list_view);

		View headerView = setUpHeaderView();
		mListView.addParallaxedHeaderView(headerView);

		siteExtrasAdapter = new SiteExtrasAdapter(this, all);
		
		mListView.setAdapter(siteExtrasAdapter);

		mListView.setOnItemClickListener(this);
		
		return mListView;
	}
	
	public View setUpHeaderView() {
		View headerView = View.inflate(this, R.layout.activity_company_site_view, null);

		mImageView = (ImageView) headerView.findViewById(R.id.image);
		
		TextView siteTitle = (TextView) headerView.findViewById(R.id.siteTitle);
		siteTitle.setText(site.getName());
		
		// White text shadow
		siteTitle.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
		
		TextView addressView = (TextView) headerView.findViewById(R.id.siteAddress);
		// For address A, city C and country K the text becomes "A\nC\nK"; a null address leaves it
		// starting with a newline.
		String city = "\n" + siteSelection.getCity();
		city += "\n" + siteSelection.getCountryName();
		
		String cityAndCountry = ((site.getAddress() != null) ? site.getAddress() : "") + city;
		addressView.setText(cityAndCountry);

		// White text shadow
		addressView.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
		
		//navigation
		View navigationView = headerView.findViewById(R.id.navigationView);
		// Same coordinate-or-map-URL choice as navigation(View).
		navigationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (site.getLatitude() != 0.d && site.getLongitude() != 0.d) {
					AlertUtils.createNavigationAlert(site.getLatitude(), site.getLongitude(), CompanySiteView.this);
				} else {
					if (site.getMapURL() != null) {
						AlertUtils.createNavigationAlert(site.getMapURL(), CompanySiteView.this);
					}
				}
				
			}
		});
		
		final ImageView favorite = (ImageView) headerView.findViewById(R.id.favorite);
		// The initial pressed state comes from the stored selection. The click handler also sets
		// the selected state and persists the change, just as favorite(View) does.
		favorite.setPressed(siteSelection.isOn());
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				siteSelection.setIsOn(!siteSelection.isOn());
				favorite.setPressed(siteSelection.isOn());
				favorite.setSelected(siteSelection.isOn());

				SiteController.resetFavorites();

				SiteDBController.update(CompanySiteView.this.getApplicationContext(), siteSelection);
			}
		});
		
		View commentView = headerView.findViewById(R.id.commentView);
		
		// The comment is shown only when it is non-null and non-empty; otherwise the whole comment
		// block is removed from layout.
		if ((site.getComment() != null) && (!site.getComment().isEmpty())) {
			TextView siteComment = (TextView) headerView.findViewById(R.id.siteComment);
			siteComment.setText(site.getComment());
		} else {
			commentView.setVisibility(View.GONE);
		}

		return headerView;
	}


	/**
	 * A missing extra yields -1, which skips both lookups and leaves site and siteSelection unset.
	 */
	public void loadSite() {
		sid = getIntent().getLongExtra(COMPANY_EXTRA, -1);

		if (sid >= 0) {
			site = SiteDBController.getSite(this, sid);
			siteSelection = SiteDBController.getSiteSelection(this.getApplicationContext(), sid);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Only positive ids are handled. Type "P" opens a URL flow when the property has a URL and
		// does nothing otherwise. Types "F" and "S" open the details screen. Any other type is
		// ignored.
		if (id > 0) {
			final SiteObject object = siteExtrasAdapter.getActualItem(position);
			
			if (object.getType().equals("F") || object.getType().equals("S") || object.getType().equals("P")) {
				if (object.getType().equals("P")) {
					Property tmp = (Property) object;
					final String url = tmp.getUrl();
					if (url != null) {
						View.OnClickListener oclPositive = new View.OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								Uri uri;
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									uri = Uri.parse("http://" + url);
								}
								else {
									uri = Uri.parse(url);
								}
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(uri);
								// The activity is started from the application context rather than
								// an activity, which requires FLAG_ACTIVITY_NEW_TASK.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								CompanySiteView.this.getApplicationContext().startActivity(i);
								
							}
						};
				
						String message = this.getApplicationContext().getResources().getString(R.string.url_disclaimer, url);
						// The positive button opens the URL. The negative button gets a null
						// listener, and the dialog can also be dismissed by cancelling.
						Dialog d = DialogFactory.getTwoButtonAlert(
								this.getApplicationContext().getString(R.string.disclaimer), 
								message, 
								R.string.cmd_resume, 
								R.string.cmd_abort,
								oclPositive, 
								null, 
								this);
						d.setCancelable(true);
						d.show();
					}
				}
				else {
					CompanySitesDetails.startCompanyDetails(this, object);
				}
			}
		}
	}
	
	//----------------------------------------
	//
	// Image retrieval tasks
	//
	//----------------------------------------

	private class RetriveSiteImage extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Any exception from the image request is logged and turned into a null result, so
		 * onPostExecute falls back to the default site drawable.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap logo = null;

			SiteImageConnection http = new SiteImageConnection(CompanySiteView.this);

			try {
				logo = http.getImage(site.getLogo());
			} catch (Exception error) {
				Log.e(this.getClass().getName(), error.getMessage(), error);
			}

			return logo;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				mImageView.setImageBitmap(result);
			} else {
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.site_default));
			}
		}
	}
	
	/**
	 * Requests the site image sized to the display's pixel width and height through
	 * SiteController, using the activity's site field, and returns raw bytes.
	 */
	private class SiteImageRetriever extends AsyncTask<CompanySite, Void, byte[]> {

		@Override
		protected byte[] doInBackground(CompanySite... params) {
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			
			byte[] logo = null;
			
			final SiteController siteController = new SiteController();

			try {
				logo = siteController.requestSiteImage(getApplicationContext(), site, width, height);
			} catch (Exception error) {
				Log.e(this.getClass().getName(), error.getMessage(), error);
			}

			return logo;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			
			if (result != null) {
				// The bytes are decoded on the main thread; a null result shows the default site
				// drawable instead.
				mImageView.setImageBitmap(BitmapFactory.decodeByteArray(result, 0, result.length));
			} else {
				mImageView.setImageDrawable(getResources().getDrawable(R.drawable.site_default));
			}
		}
	}
}
