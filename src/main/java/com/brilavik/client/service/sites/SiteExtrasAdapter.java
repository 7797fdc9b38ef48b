/*
 * Feeds a flat list of SiteObject rows to an Android list. Rows whose type is "DUMMY" are drawn as
 * disabled section headers, and all others as black-text cells, each on a white background. A
 * recycled view is reused only when its root id shows it has the layout the row needs.
 */
package com.brilavik.client.service.sites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.model.client.xml.sites.SiteObject;

import java.util.List;

public class SiteExtrasAdapter extends BaseAdapter {

	private Context contex;
	private List<SiteObject> siteExtras;
	private int white;

	public SiteExtrasAdapter(Context contex, List<SiteObject> siteExtras) {
		super();
		this.contex = contex;
		this.siteExtras = siteExtras;
		// Resolved once here, so getView does not look up the colour for every row.
		white = contex.getResources().getColor(android.R.color.white);
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from SiteObject.getId through getItemId.
		return true;
	}

	@Override
	public int getCount() {
		return siteExtras.size();
	}

	@Override
	public SiteObject getItem(int position) {
		return siteExtras.get(position);
	}

	public SiteObject getActualItem(int position){
		SiteObject o = null;
		try {			
			// Tries the entry before position; at position 0 the lookup throws, and the entry at
			// position itself is returned instead.
			o = siteExtras.get(position-1);
		} catch (Exception e) {
			o = siteExtras.get(position);
		}
		return o;
	}
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View headerView(View convertView, SiteObject object) {
		// return a section header view
		View v = convertView;
		// A recycled cell view lacks the header's layout, so it is replaced; the root view id
		// tells the two row kinds apart.
		if (v == null || v.getId() == R.id.service_cell) {
			v = View.inflate(contex, R.layout.list_header_view, null);
		}

		TextView txtView = (TextView) v.findViewById(R.id.title);
		txtView.setText(object.getName());
		v.setEnabled(false);
		return v;
	}

	public View siteObjectView(View convertView, SiteObject object) {

		View v = convertView;
		// A recycled header view is replaced for the same reason, because a cell needs the
		// service_cell layout.
		if (v == null || v.getId() == R.id.list_header_view) {
			v = View.inflate(contex, R.layout.service_cell, null);
		}

		TextView txtView = (TextView) v.findViewById(R.id.title);
		txtView.setText(object.getName());
		txtView.setTextColor(contex.getResources().getColor(android.R.color.black));

		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteObject object = getItem(position);
		View v = null;
		// Header rows are marked only by the type "DUMMY"; every other type gets the cell layout.
		if (object.getType().equals("DUMMY")) {
			// special view for the headers
			v = headerView(convertView, object);
		} else {
			v = siteObjectView(convertView, object);
		}

		if (v != null) {
			v.setBackgroundColor(white);
		}

		return v;
	}

}
