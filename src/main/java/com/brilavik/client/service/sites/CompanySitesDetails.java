/*
 * Detail screen for a single facility, service or property, built on TableView.
 * startCompanyDetails passes the object's id and type as extras. onCreate records a Countly event
 * and resolves the object through SiteController.getSiteObject before calling super.onCreate.
 * createView dispatches on the object's runtime class and appends rows to table. Rows are grouped
 * as a list header, one or more cells and a placeholder spacer, in the order the setup methods add
 * them.
 */
package com.brilavik.client.service.sites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.URLOpener;
import com.brilavik.client.controller.SiteController;
import com.brilavik.model.client.xml.sites.Facility;
import com.brilavik.model.client.xml.sites.Property;
import com.brilavik.model.client.xml.sites.Service;
import com.brilavik.model.client.xml.sites.SiteObject;

import ly.count.android.api.Countly;

public class CompanySitesDetails extends TableView {

	private SiteObject siteObject;
	private long id;
	private String type;
	private Property property;
	
    public static void startCompanyDetails(Context cxt, SiteObject siteObject) {
    	// A null object or a negative id starts nothing.
    	if ((siteObject != null) && (siteObject.getId() >= 0)) {
	    	Intent i = new Intent(cxt, CompanySitesDetails.class);
	    	i.putExtra("id", siteObject.getId());
	    	i.putExtra("type", siteObject.getType());
	    	cxt.startActivity(i);
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		Countly.sharedInstance().recordEvent("SITE_VIEW", 1);

		Intent i = getIntent();
		// A missing id becomes -1 and is still passed to getSiteObject together with the type
		// string.
		id = i.getLongExtra("id", -1);
		type = i.getStringExtra("type");
		siteObject = SiteController.getSiteObject(id, type, getApplicationContext());
	    super.onCreate(savedInstanceState);
	}
	
    @Override
    protected String getViewTitle() {
        return (siteObject.getName());
    }
	
    @Override
    protected void createView() {

    	// Objects that are none of these three classes get no rows.
    	if (siteObject instanceof Facility) {
    		setupFacility();
    	}
    	else if (siteObject instanceof Service) {
    		setupService();
    	}
    	else if (siteObject instanceof Property) {
    		setupProperty();
    	}
    }
    
    private void setupProperty() {
    	property = (Property) siteObject;
    	
    	if (property.getTypeAlias().equals("URL")) {
    		
    	}
	}

	private void setupService() {
    	final Service service = (Service) siteObject;
	    // The heading block and its spacer are added only if at least one of service name or name
	    // is non-empty; the service name comes first.
	    boolean serviceType = checkString(service.getServiceName());
	    boolean name = checkString(service.getName());
	    
	    if (serviceType || name) {

		    if (serviceType) {
		    	table.addView(createOneLineCell(service.getServiceName(), -1));
		    }
	
		    if (name) {
		    	table.addView(createOneLineCell(service.getName(), -1));
		    }

		    table.addView(createPlaceHolder());
	    }

    	createDescriptionCells(service);
    	createAddressMapCells(service);
    	
    	// Phone, mobile and email each get a header, a tappable cell and a spacer. Phone and
    	// mobile cells dial through CallServiceListener, and the email cell calls openMail.
    	if (checkString(service.getPhone())) {
    		table.addView(createListHeader(R.string.lbl_phone));
    		View v = createOneLineCell(service.getPhone(), -1, true);
    		v.setOnClickListener(new CallServiceListener(service.getPhone()));
    		table.addView(v);

    		table.addView(createPlaceHolder());
    	}

    	if (checkString(service.getMobile())) {
    		table.addView(createListHeader(R.string.lbl_mobile));
    		View v = createOneLineCell(service.getMobile(), -1, true);
    		v.setOnClickListener(new CallServiceListener(service.getMobile()));
    		table.addView(v);

    		table.addView(createPlaceHolder());
    	}
    	
    	if (checkString(service.getEmail())) {
    		table.addView(createListHeader(R.string.lbl_email));
    		View v = createOneLineCell(service.getEmail(), -1, true);
    		v.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View arg0) {
    				openMail(service.getEmail());
    			}
    		});
    		table.addView(v);
    		table.addView(createPlaceHolder());
    	}
    	
    	createWebsiteCell(service);
	}

	private void setupFacility() {
		Facility facility = (Facility) siteObject;

	    if (checkString(facility.getAlias())) {
	    	table.addView(createOneLineCell(facility.getAlias(), -1));
	    }
	    
	    if (checkString(facility.getName())) {
	    	table.addView(createOneLineCell(facility.getName(), -1));
	    }

	    // The owner section appears if either owner field is non-empty and lists the alias before
	    // the name.
	    if (checkString(facility.getOwnerAlias()) || checkString(facility.getOwnerName())) {
	    	table.addView(createListHeader(R.string.owner));

	    	if (checkString(facility.getOwnerAlias())) {
	        	table.addView(createOneLineCell(facility.getOwnerAlias(), -1));
	        }

	        if (checkString(facility.getOwnerName())) {
	        	table.addView(createOneLineCell(facility.getOwnerName(), -1));
	        }
	        
	        table.addView(createPlaceHolder());
	    }
	    
    	createDescriptionCells(facility);
    	createAddressMapCells(facility);
    	createWebsiteCell(facility);
	}
	
	/**
	 * The website cell ends its section without a trailing spacer.
	 */
	private void createWebsiteCell(SiteObject so) {
		if (checkString(so.getUrl())) {
	    	table.addView(createListHeader(R.string.cmd_website));
	    	
	    	View v = createOneLineCell(so.getUrl(), 0, true);
	    	v.setOnClickListener(new URLOpener(so.getUrl(), this));
	    	table.addView(v);
		}
	}
	
	private void createAddressMapCells(SiteObject so) {
    	boolean hasMap = checkString(so.getMapURL());
    	boolean hasAddress = checkString(so.getAddress());
	    
	    // A single cell is used: the address text when present, otherwise the localized map label.
	    // It becomes tappable only when a map URL exists; i++ passes 0 as the cell index.
	    if (hasAddress || hasMap) {
	    	int i = 0;
	    	table.addView(createListHeader(R.string.address));

	    	View v;
	    	
	    	if (hasAddress) {
		    	v = createOneLineCell(so.getAddress(), i++, hasMap);
	    	}
	    	else {
		    	v = createOneLineCell(getString(R.string.map), i++, true);
	    	}
	    	
	    	if (hasMap) {
		    	v.setOnClickListener(new URLOpener(so.getMapURL(), this));
	    	}
	    	table.addView(v);
	    	table.addView(createPlaceHolder());
	    }
	    
	}

	private void createDescriptionCells(SiteObject so) {
		if (checkString(so.getDescription())) {
	    	table.addView(createListHeader(R.string.details));
	    	table.addView(createOneLineCell(so.getDescription(), 0));
	    	table.addView(createPlaceHolder());
	    }
	}
    
    /**
     * Both null and "" count as empty, while whitespace such as " " counts as present.
     */
    private boolean checkString(String string) {
		return ((string != null) && (string.length() > 0));
	}
}
