/*
 * Shows a booking search form whose fields and search action come from a BookingEngine chosen by
 * an integer type passed in the launching intent. onCreate resolves the engine before calling
 * super.onCreate, so the engine is already set when the TableView base asks for the title and the
 * view. A 666 result from any screen started from here is passed on to this activity's caller.
 */
package com.brilavik.client.service.booking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.booking.BookingEngine;

import java.util.List;

public class BookingFormActivity extends TableView {
	public static final String BOOKING_ENGINE_TYPE = "BOOKING_ENGINE_TYPE";
	
	private BookingEngine bookingEngine;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The type defaults to -1 when the extra is absent, but getExtras() itself must not be
		// null because it is dereferenced directly.
		final int type = getIntent().getExtras().getInt(BOOKING_ENGINE_TYPE, -1);
				
		try {
			bookingEngine = BookingEngine.getBookingEngine(type);
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
			finish();
		}
		
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected String getViewTitle() {
		return bookingEngine.getName();
	}

	@Override
	protected void createView() {
		List<View> table = bookingEngine.createFormView(this);
		
		for (View v : table) {
			this.table.addView(v);
		}
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		
		// The search button hands this activity to the engine, which drives the search from the
		// form it built.
		actionBarItems.add(new ActionBarItem(R.drawable.suchen, getString(R.string.search), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bookingEngine.searchForOffers(BookingFormActivity.this);
			}
		}));
		
		
		return actionBarItems;
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 666) {
			Intent returnIntent = new Intent();
			setResult(666, returnIntent);
			finish();
		}
	}
}
