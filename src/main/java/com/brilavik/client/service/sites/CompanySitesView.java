/*
 * Shows one company site, picked by the sid Intent extra and read from the local database, as rows
 * in a table. Below the name, image, comment and optional map link come up to three collapsible
 * sections: services, facilities and properties. Each section header inserts or removes its
 * prebuilt rows directly beneath it. Services and facilities open CompanySitesDetails with an id
 * and type code, while properties open their URL in a dialog. Two action-bar stars mark or unmark
 * the site as a favorite and save that to the database. A missing icon is fetched in the
 * background behind a progress row.
 */
package com.brilavik.client.service.sites;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.brilavik.client.CustomTableLayout;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.URLDialogFactory;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SiteController;
import com.brilavik.client.db.SiteDBController;
import com.brilavik.model.client.xml.sites.CompanySite;
import com.brilavik.model.client.xml.sites.Facility;
import com.brilavik.model.client.xml.sites.Property;
import com.brilavik.model.client.xml.sites.Service;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.ArrayList;
import java.util.List;

public class CompanySitesView extends TableView {

	/**
	 * View tags used to find the two star buttons, so each click handler can swap which one is
	 * visible.
	 */
	private static final int FAVORITE_TAG = 111;
	private static final int UNFAVORITE_TAG = 112;

	private CompanySite site;
	private long sid;
	private SiteSelection siteSelection;
	/**
	 * Each section keeps its row views in a list while collapsed, so expanding re-adds the same
	 * views instead of building new ones. The matching flag records whether they are currently in
	 * the table.
	 */
	private List<View> services;
	private boolean serviceOpen;
	private List<View> facilities;
	private boolean facilityOpen;
	private List<View> properties;
	private boolean propertyOpen = false;
	private View serviceHeader;
	private View facilityHeader;
	private View propertiesHeader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// site and siteSelection are loaded before super.onCreate, and getViewTitle,
		// getActionBarItems and createView all dereference them. Without a sid extra, both lookups
		// use -1.
		sid = getIntent().getLongExtra("sid", -1);
		site = SiteDBController.getSite(this, sid);
		siteSelection = SiteDBController.getSiteSelection(getApplicationContext(), sid);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getViewTitle() {
		return site.getName();
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem>actionBarItems = super.getActionBarItems();
		// The last ActionBarItem argument is !isFavorite for the filled star and isFavorite for
		// the empty one, matching the visibility that the click handlers later swap.
		boolean isFavorite = siteSelection.isOn();
		
		actionBarItems.add(new ActionBarItem(
				android.R.drawable.btn_star_big_on, 
				"", 
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the filled star hides it, shows the empty star, sets the
						// selection on, calls SiteController.resetFavorites and saves the
						// selection; the handler below does the reverse.
						customActionBarHandler.findButton(FAVORITE_TAG).setVisibility(View.GONE);
						customActionBarHandler.findButton(UNFAVORITE_TAG).setVisibility(View.VISIBLE);
						siteSelection.setOn(true);
						SiteController.resetFavorites();
						SiteDBController.update(getApplicationContext(), siteSelection);
					}
				}, 
				FAVORITE_TAG,
				!isFavorite));
		actionBarItems.add(new ActionBarItem(
				android.R.drawable.btn_star_big_off, 
				"", 
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customActionBarHandler.findButton(UNFAVORITE_TAG).setVisibility(View.GONE);
						customActionBarHandler.findButton(FAVORITE_TAG).setVisibility(View.VISIBLE);
						siteSelection.setOn(false);
						SiteController.resetFavorites();
						SiteDBController.update(getApplicationContext(), siteSelection);
					}
				}, 
				UNFAVORITE_TAG,
				isFavorite));
		return actionBarItems;
	}

	@Override
	protected void createView() {
		// row numbers the one-line cells of the top block; each section numbers its own rows from
		// 0.
		int row = 0;
		table.addView(createOneLineCell(site.getName(), row++));
		// The name cell is child 0, so a progress row added when no icon bytes are stored lands at
		// child 1, the index SiteImageRetriever later replaces. When icon bytes exist, row is not
		// advanced for the image.
		if (site.getImgIcon()!=null && site.getImgIcon().length>0) {
			View image = createImageCell(site.getImgIcon());
			if (image != null) {
				table.addView(image);
			}
		} else {
			table.addView(createProgressView(row++));
			SiteImageRetriever simg = new SiteImageRetriever();
			simg.execute(site);
		}
		table.addView(createPlaceHolder());
		table.addView(createOneLineCell(site.getComment(), row++));
		// The map row appears only for a non-empty URL, which is opened with an ACTION_VIEW
		// Intent.
		if (site.getMapURL()!=null && site.getMapURL().length()>0) {
			View v = createOneLineCell(
							getString(R.string.map),
							row++,
							true);
			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site.getMapURL()));
					startActivity(intent);
				}
			});
			table.addView(v);
		}

		// A section is built only when its list is non-empty. Its rows are created into the list,
		// and the single headerClicked call at the end flips the closed default to open, which
		// inserts them.
		if (site.getServices()!=null && site.getServices().size()>0) {
			int row2 = 0;
			table.addView(createPlaceHolder());
			serviceHeader = createExpandableListHeader(getString(R.string.lbl_services));
			serviceHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceHeaderClicked();
				}
			});
			table.addView(serviceHeader);
			services = new ArrayList<View>();
			for (final Service service: site.getServices()) {
				View v = createOneLineCell(
								service.getName(),
								row2++,
								true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						open(service);
					}
				});
				services.add(v);
			}
			serviceHeaderClicked();
		}

		if (site.getFacilities()!=null && site.getFacilities().size()>0) {
			int row2 = 0;
			table.addView(createPlaceHolder());
			facilityHeader = createExpandableListHeader(getString(R.string.facilities));
			facilityHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					facilityHeaderClicked();
				}
			});
			table.addView(facilityHeader);
			facilities = new ArrayList<View>();
			for (final Facility facility: site.getFacilities()) {
				View v = createOneLineCell(
								facility.getName(),
								row2++,
								true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						open(facility);
					}
				});
				facilities.add(v);
			}
			facilityHeaderClicked();
		}

		if (site.getProperties()!=null && site.getProperties().size()>0) {
			int row2 = 0;
			table.addView(createPlaceHolder());
			propertiesHeader = createExpandableListHeader(getString(R.string.properties));
			propertiesHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					propertyHeaderClicked();
				}
			});

			table.addView(propertiesHeader);
			properties = new ArrayList<View>();
			for (final Property property: site.getProperties()) {
				// Only properties with a non-empty URL get a row; if none has one, the header
				// still appears but expands to nothing.
				if (property.getUrl()!=null && property.getUrl().length()>0) {
					View v = createOneLineCell(
							property.getName(),
							row2++,
							true);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							open(property);
						}
					});
					properties.add(v);
				}
			}
			propertyHeaderClicked();
		}
	}

	/**
	 * Facility maps to type F with its id; any other non-Property object is cast to Service and
	 * maps to type S with its service id. Both are sent to CompanySitesDetails as the extras id
	 * and type.
	 */
	protected void open(Object o) {
		if (o instanceof Property) {
			Property p = (Property) o;
			URLDialogFactory.showURLDialog(this, p.getUrl());
		}
		else {
			Intent intent = new Intent(getApplicationContext(), 
					CompanySitesDetails.class);

			Bundle bundle = new Bundle();
			String type="";
			Long id;
			if(o instanceof Facility) {
				Facility facility = (Facility) o;
				type = "F";
				id = facility.getId();
			}
			else {
				Service service = (Service) o;
				type = "S";
				id = service.getServiceId();
			}

			bundle.putLong("id", id);
			bundle.putString("type", type);
			if (intent!=null) {
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@SuppressLint("NewApi")
	protected void serviceHeaderClicked() {
		// On API 11 and up the arrow is rotated 90 degrees when open; older versions swap the
		// arrow drawable instead.
		serviceOpen = !serviceOpen;
		if (Build.VERSION.SDK_INT>=11)
			((ImageView)serviceHeader.findViewById(R.id.accesor)).setRotation(serviceOpen?90:0);
		else
			((ImageView)serviceHeader.findViewById(R.id.accesor)).setImageResource(serviceOpen?R.drawable.pfeil_u:R.drawable.arrow_right);
		if (serviceOpen) {
			// The insert position is recomputed from the header's current index, so rows land
			// right under it even after sections above it have expanded or collapsed. For example,
			// a header at child 5 puts three rows at 6, 7 and 8.
			int position = table.indexOfChild(serviceHeader)+1;
			for (int i=0; i<services.size(); i++)
				table.addView(services.get(i), position++);
		}
		else
			for (View v: services)
				table.removeView(v);
	}

	@SuppressLint("NewApi")
	protected void propertyHeaderClicked() {
		// Same toggle as serviceHeaderClicked, applied to the properties section.
		propertyOpen = !propertyOpen;
		if (Build.VERSION.SDK_INT>=11)
			((ImageView)propertiesHeader.findViewById(R.id.accesor)).setRotation(propertyOpen?90:0);
		else
			((ImageView)propertiesHeader.findViewById(R.id.accesor)).setImageResource(propertyOpen?R.drawable.pfeil_u:R.drawable.arrow_right);
		if (propertyOpen) {
			int position = table.indexOfChild(propertiesHeader)+1;
			for (int i=0; i<properties.size(); i++)
				table.addView(properties.get(i), position++);
		}
		else
			for (View v: properties)
				table.removeView(v);
	}

	@SuppressLint("NewApi")
	protected void facilityHeaderClicked() {
		// Same toggle as serviceHeaderClicked, applied to the facilities section.
		facilityOpen = !facilityOpen;
		if (Build.VERSION.SDK_INT>=11)
			((ImageView)facilityHeader.findViewById(R.id.accesor)).setRotation(facilityOpen?90:0);
		else
			((ImageView)facilityHeader.findViewById(R.id.accesor)).setImageResource(facilityOpen?R.drawable.pfeil_u:R.drawable.arrow_right);
		if (facilityOpen) {
			int position = table.indexOfChild(facilityHeader)+1;
			for (int i=0; i<facilities.size(); i++)
				table.addView(facilities.get(i), position++);
		}
		else
			for (View v: facilities)
				table.removeView(v);
	}

	private class SiteImageRetriever extends AsyncTask<CompanySite, Void, byte[]> {
		@Override
		protected byte[] doInBackground(CompanySite... siteImageId) {
			// The display width and height are passed along with the request to
			// SiteController.requestSiteImage.
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			SiteController siteController = new SiteController();
			byte[] image = null;
			try {
				image = siteController.requestSiteImage(
						getApplicationContext(),
						siteImageId[0],
						width,
						height);
			} catch (Exception e) {
				// A failed request returns null instead of propagating the exception.
				Log.e(getClass().getName(), e.getMessage(), e);
				image = null;
			}
			return image;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// replaces the progress view at index 1
			table.removeViewAt(1);
			// If createImageCell gives null, the progress row is removed and nothing takes its
			// place.
			View image = createImageCell(result);
			if (image != null) {
				table.addView(image,1);
			}
		}
	}
}
