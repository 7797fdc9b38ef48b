/*
 * Shows the details of one booking offer and starts its booking through the BookingEngine named in
 * the response. onCreate parses the response XML from the intent, resolves the engine from it and
 * picks the item whose id matches KEY_SELECTED_ID, all before super.onCreate. The engine builds
 * the detail rows and handles the book action. If no picture was handed over, an ImageRetriever
 * fetches it and setImage inserts it at the engine's placeholder row. Successful or forwarded
 * results from later screens finish this activity with 666, and back finishes it with 555.
 */
package com.brilavik.client.service.booking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableLayout;

import com.brilavik.client.ImageDialog;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.booking.BookingEngine;
import com.brilavik.client.settings.wallet.WalletEditor;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class BookingView extends TableView {
	public final static String KEY_RESPONSE = "KEY_RESPONSE";
	public final static String KEY_FROMDATE = "KEY_FROMDATE";
	public final static String KEY_TODATE = "KEY_TODATE";
	public final static String KEY_OFFICE_ID = "KEY_OFFICE_ID";
	public final static String KEY_SELECTED_ID = "KEY_SELECTED_ID";
	public final static String KEY_PICTURE = "KEY_PICTURE";
	
	
	private BookingItem bookingItem;
	private BookingResponse bookingResponse;
	private XMLDate fromDate;
	private XMLDate toDate;
	private String officeID; 
	private Bitmap picture;
	
	private BookingEngine engine;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String xml = getIntent().getExtras().getString(KEY_RESPONSE);
		String fromDateString = getIntent().getExtras().getString(KEY_FROMDATE);
		String toDateString = getIntent().getExtras().getString(KEY_TODATE);
		officeID = getIntent().getExtras().getString(KEY_OFFICE_ID);
		String selected = getIntent().getExtras().getString(KEY_SELECTED_ID);
		// This is null when the list screen had no bitmap yet, which triggers the download below.
		picture = getIntent().getParcelableExtra(KEY_PICTURE);
		fromDate = new XMLDate(fromDateString);
		toDate = new XMLDate(toDateString);


		try {
			// existing booking list 
			bookingResponse = BookingResponse.createResponseFromXML(xml,this);
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		
		try {	
			// The engine is chosen by the engine value stored in the response, not by an intent
			// extra. A failure is only logged and leaves engine null.
			engine = BookingEngine.getBookingEngine(bookingResponse.getEngine());
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}


		// A linear search by id where the first match wins. If no item matches, bookingItem stays
		// null.
		for (BookingItem bi : bookingResponse.getBookings()) {
			if (bi.getItemId().equals(selected)) {
				bookingItem = bi;
				break;
			}
		}
		
		
		super.onCreate(savedInstanceState);
		
		// The download starts only when no picture came in the intent and the item has a URL, so
		// an image already passed from the list is not fetched again.
		if (bookingItem.getImageURL() != null && bookingItem.getImageURL().length() > 0 && picture == null) {
			ImageRetriever ir = new ImageRetriever();
			ir.execute(bookingItem);
		}
	}
	

	@Override
	protected String getViewTitle() {
		return null;
	}

	@Override
	protected void createView() {
		// The engine gets the picture as it is now, which may be null. A later download is added
		// by setImage.
		List<View> views = engine.createDetails(bookingItem, bookingResponse, fromDate, toDate, picture, this, officeID);
		
		for (View child : views) {
			table.addView(child);
		}
	}
	
	
	
	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		
		actionBarItems.add(new ActionBarItem(-1, getString(R.string.cmd_book), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The book action uses the same state that createView passed to the engine.
				engine.bookingClicked(BookingView.this, bookingResponse, bookingItem, fromDate, toDate, officeID);
			}
		}));
		
		return actionBarItems;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK, -66 and 666 all become 666 for the caller, and BookingList forwards that
		// further. When the wallet editor reports success, the booking is retried with unchanged
		// state.
		if (resultCode == RESULT_OK || resultCode == -66 || resultCode == 666) {
			Intent returnIntent = new Intent();
			setResult(666, returnIntent);
			finish();
		} else if (resultCode == WalletEditor.HAS_SUCCESFULLY_FINISHED) {
			// retry
			engine.bookingClicked(this, bookingResponse, bookingItem, fromDate, toDate, officeID);
		}
    }

	

	/**
	 * The placeholder is found by BookingEngine.IMAGE_VIEW_PLACE_HOLDER_TAG. Its index is read
	 * from its parent but used to insert into table, so the placeholder must be a direct child of
	 * table. The image goes in at that index, which pushes the placeholder down one row instead of
	 * replacing it.
	 */
	public void setImage(final Bitmap result) {
		if (result != null) {
			// The field is updated so later reads of picture see the downloaded bitmap.
			picture = result;
			View v = table.findViewWithTag(BookingEngine.IMAGE_VIEW_PLACE_HOLDER_TAG);
			int index = ((TableLayout)v.getParent()).indexOfChild(v);
			View image = cellFactory.createImageCell(result, result.getWidth(), result.getHeight());
			// Tapping the image opens the full bitmap in an ImageDialog. Errors while showing it
			// are only logged.
			image.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ImageDialog imgdialog = new ImageDialog(BookingView.this, result);
						imgdialog.show();

					} catch (Exception ex) {
						Log.e(getClass().getName(), ex.getMessage(), ex);
					}
					
				}
			});
			table.addView(image, index);
		}
	}
	

	
	/**
	 * Back always finishes this screen with 555, which BookingList does not forward.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		setResult(555, returnIntent);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through onBackPressed, then is also passed to the base class.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Downloads one item's image off the UI thread. The fetch is the same as BookingList's, but
	 * this one also disconnects HTTP connections.
	 */
	private class ImageRetriever extends AsyncTask<BookingItem, Void, Bitmap> {
		private BookingItem item;
		

		@Override
		protected Bitmap doInBackground(BookingItem... bookingItem) {
			item = bookingItem[0];
			String url = item.getImageURL();
			
			if (url != null && url.length() > 0) {
				try {
					URL aURL = new URL(url);
	                URLConnection conn = aURL.openConnection();
	                try {
	                    InputStream is = conn.getInputStream();
	                    try {
	                        return BitmapFactory.decodeStream(is);
	                    } finally {
	                        // The inner finally closes the stream even if decoding throws. The
	                        // outer finally then releases the connection.
	                        is.close();
	                    }
	                } finally {
	                    if (conn instanceof HttpURLConnection) {
	                        ((HttpURLConnection) conn).disconnect();
	                    }
	                }
				} catch (MalformedURLException e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				} catch (IOException e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
			}

			// Reached for an empty URL or after a logged failure. setImage ignores the null
			// result.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setImage(result);
		}
	}

}
