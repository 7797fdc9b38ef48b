/*
 * Shows one transfer container as a vertical list. createView reads the parcelled container from
 * the intent and initialises it, and createList then builds a start header, one card per transfer
 * and a goal footer. Each card is made by createTransfer and holds a carrier header, start and end
 * cells tagged with badge numbers, and optional phone, direction, description, details and
 * duration cells, with a down arrow between consecutive cards. getBadgeNumber keeps badgeMap
 * across all cards, so a place that ends one transfer and starts the next shows the same number.
 */
package com.brilavik.client.itinerary;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.model.client.xml.itinerary.Transfer;
import com.brilavik.model.client.xml.itinerary.TransferContainer;
import com.brilavik.model.client.xml.itinerary.poi.POI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferDetails extends DetailsView {

	private POI poi = null;
	
	private TransferContainer transferContainer;
	
	private List<Marker> markers = new ArrayList<Marker>();
	
	/**
	 * Maps each badge number to {latitude, longitude}; entries are only added, so numbers run 1,
	 * 2, 3 in the order new positions are met.
	 */
	Map<Integer, Double[]> badgeMap = new HashMap<Integer, Double []>();
	private GoogleMap googleMap;
	
	@Override
	protected String getViewTitle() {
		return getString(R.string.transfer);
	}

	@Override
	protected void createView() {
		transferContainer = (TransferContainer) this.getIntent().getParcelableExtra("item");
		// init runs before createList reads the transfer list.
		transferContainer.init(getContext());
		createList();
	}
	
	
	
private void createTransfer(int c, Transfer transfer, List<View> rr, boolean b) {
		
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.cardlayout, null);
		Double beginLat = transfer.getStartLat();
		Double beginLng = transfer.getStartLon();
		Double endLat = transfer.getEndLat();
		Double endLng = transfer.getEndLon();
	
		tr.addView(createListHeader(null, transfer.getReadableSubType() , null, transfer.getCarrierCode() != null ? transfer.getCarrierCode() : ""));
		
		
		Integer fromNum = null;
		Integer toNum = null;
		
		// Start and end are numbered in this order, so for a new card the start gets the lower
		// number; for example A→B then B→C gives 1, 2, then 2, 3.
		fromNum = getBadgeNumber(beginLat, beginLng);
		toNum = getBadgeNumber(endLat, endLng);
		
		
		// i is the row index handed to each cell builder, incremented once per cell added to this
		// card.
		int i = 0;
		boolean otherDay = false;
		String beginDate = "";
		String endDate = "";
		
		// If a date cannot be read, its string stays empty: with no start date both strings are
		// empty and same-day cells are used, while a start date without an end date counts as
		// another day.
		try {
			beginDate = transfer.getStartDate().getDateDayMonth();
			endDate = transfer.getEndDate().getDateDayMonth();
		} catch (Exception e) {}
		
		// cells with the date are used when the transfer ends on another day
		otherDay = (! beginDate.equals(endDate)); 
			if (otherDay)
				tr.addView(createTimeLocBadgeCellDate(transfer.getBeginDate(), transfer.getStartName(), null, fromNum, i++));
			else
				tr.addView(createTimeLocBadgeCell(transfer.getBeginDate(), transfer.getStartName(), null, fromNum, i++));
		if ( otherDay ) {
			tr.addView(createTimeLocBadgeCellDate(transfer.getEndDate(), transfer.getEndName(), null, toNum, i++));
		} else {
			tr.addView(createTimeLocBadgeCell(transfer.getEndDate(), transfer.getEndName(), null, toNum, i++));
		}
		

			// The phone cell gets a call listener for the start phone; each of the remaining cells
			// appears only when its value is non-null.
			if(transfer.getStartPhone() != null) {
				TableView.CallServiceListener infosPhoneListener = new TableView.CallServiceListener(transfer.getStartPhone());
				tr.addView(this.createIconTextCell(R.drawable.action_call_smart, transfer.getStartPhone(), infosPhoneListener, i++));
			}
			if(transfer.getDirection() != null) {
				tr.addView(this.createOneLineCell(transfer.getDirection(), i++));
			}
			if (transfer.getDescription() != null ) {
				tr.addView(this.createOneLineCell(transfer.getDescription(), i++));
			}
			if (transfer.getDetails() != null) {
				tr.addView(this.createOneLineCell(transfer.getDetails().toString(), i++));
			}
			String duration = transfer.getDuration();
			if (duration != null) {
				tr.addView(this.createTwoLine(R.string.lbl_duration, duration, i++));
			}
			rr.add(tr);
			// No arrow follows the last transfer, so arrows only sit between cards.
			if (!b)
				rr.add(createIconCell(R.drawable.ng_arrow_down));
	}



	/**
	 * Returns the badge number for the given position; a new number is
	 * assigned to positions not seen before.
	 */
	private Integer getBadgeNumber(Double be, Double bn) {
		
		Integer num = null;
		
		// A position with at least one coordinate is matched on equal latitude and longitude; when
		// both are null there is no badge and null is returned.
		if (be != null || bn != null) {
			for (Integer i : badgeMap.keySet()) {
				Double[] ar = badgeMap.get(i);
				if (ar[0].equals(be) && ar[1].equals(bn)) {
					return i;
				}
		}
		Double[] nar = new Double[2];
		nar[0] = be;
		nar[1] = bn;
		// A new number is the current count plus one; for example, with badges 1 and 2 stored, the
		// next new position gets 3.
		num = new Integer(badgeMap.keySet().size() + 1);
		badgeMap.put(num, nar);
		return num;
		}
		return null;
		
	}

	private void createList() {
		
		// Views are gathered in rr first and added to the table in one pass at the end, keeping
		// header, cards and footer in order.
		List<View> rr = new ArrayList<View>();
		// c counts only the header and footer rows: the header gets 0 and the footer gets 1.
		int c = 0;
		TableRow row;
		// 1. Header
		row = createHeaderRow(transferContainer,getString(R.string.start),c++);
		add(row, rr);
		// 2. Items
		for (int i=0;i < transferContainer.getTransferList().size();i++) {
			// last tells createTransfer to leave out the trailing arrow.
			boolean last = (i == transferContainer.getTransferList().size()-1);
			
			Transfer t = transferContainer.getTransferList().get(i);
			createTransfer(i + 1, t, rr, last);
		}
		
		// 3. Footer
		row = this.createFooterRow(getString(R.string.goal), c++);
			add(row, rr);
	
			
		for (View r : rr) {
			table.addView(r);
		}		
	}

	/**
	 * Builds the goal row with a bold label and the transfer icon, and setBgColor picks its
	 * background for index c.
	 */
	protected TableRow createFooterRow(String label, int c) {
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_footer_row, null);
		TextView tv = (TextView) tr.findViewById(R.id.label);
		tv.setText(label);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		ImageView iv = (ImageView) tr.findViewById(R.id.icon);
		iv.setImageResource(R.drawable.ng_transfer);

		tr = (TableRow) this.setBgColor(tr, c);
		return tr;
		}

	
	
}
