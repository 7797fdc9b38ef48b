/*
 * Shows SiteSelection entries as rows with the name, the city, a capitalised country code and a
 * drawable named after that code. The list may be null, and replaceList swaps it and triggers a
 * redraw. Count, item and id lookups swallow errors and fall back to 0, null and -1.
 */
package com.brilavik.client.service.sites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.model.client.xml.sites.SiteSelection;

import java.util.List;

public class SitesListAdapter extends BaseAdapter {

	private Context context;
	private List<SiteSelection> siteSelection;

	public SitesListAdapter(Context context, List<SiteSelection> siteSelection) {
		super();
		this.context = context;
		this.siteSelection = siteSelection;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows instead of throwing.
		int ct = 0;
		try {
			ct = siteSelection.size();
		} catch (Exception e) {
		}
		return ct;
	}

	@Override
	public SiteSelection getItem(int position) {
		SiteSelection sl = null;

		try {
			// A null list or an out-of-range position yields null.
			sl = siteSelection.get(position);
		} catch (Exception e) {

		}

		return sl;
	}

	@Override
	public long getItemId(int position) {

		// Stays -1 when the item is missing or its id cannot be read.
		long id = -1;

		try {
			SiteSelection sl = getItem(position);
			id = sl.getSiteId();
		} catch (Exception e) {
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SiteSelection sel = getItem(position);

		View v = convertView;

		if (v == null) {
			v = View.inflate(context, R.layout.site_icon_text_sub, null);

		}

		TextView label = (TextView) v.findViewById(R.id.label);
		label.setText(sel.getName());

		// set the count of the row
		// the count is the country iso
		try {
			label = (TextView) v.findViewById(R.id.count);
			String upper = sel.getCountryISO().toLowerCase();
			// Lowercases the code, then capitalises the first letter, e.g. "DE" becomes "De"; a
			// null or empty code throws, and the catch hides the count label.
			upper = upper.substring(0, 1).toUpperCase() + upper.substring(1, upper.length());

			label.setText(upper);
			label.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			label.setVisibility(View.INVISIBLE);
		}
		label = (TextView) v.findViewById(R.id.subtext);
		label.setText(sel.getCity());

		ImageView iv = (ImageView) v.findViewById(R.id.icon);

		try {
			// Looks up a drawable named after the lowercase code, e.g. "de"; getIdentifier returns
			// 0 when no such resource exists, and the icon is then removed from the layout.
			int i = context.getResources().getIdentifier(sel.getCountryISO().toLowerCase(), "drawable",
					context.getPackageName());
			if (i > 0) {
				iv.setImageResource(i);
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			iv.setVisibility(View.GONE);
		}
		return v;
	}

	public void replaceList(List<SiteSelection> siteSelection) {
		this.siteSelection = siteSelection;
		// notifyDataSetChanged makes the attached list query the count and the views again.
		notifyDataSetChanged();
	}
}
