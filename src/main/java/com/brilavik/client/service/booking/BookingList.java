/*
 * Lists the booking offers of a serialized booking response as table rows and opens the detail
 * screen for the row that is tapped. onCreate parses the response XML and the from/to dates from
 * the intent extras before super.onCreate. createView stores each row in cellMap under its item id
 * and starts one ImageRetriever per item. When a download finishes, the bitmap is cached in
 * imageMap and inserted into that row, so a later tap can pass it on to BookingView. Result code
 * 666 from the detail screen is passed up to this activity's caller, and the back key ends it with
 * 555.
 */
package com.brilavik.client.service.booking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.model.item.CarBookingItem;
import com.brilavik.model.client.xml.booking.model.item.HotelBookingItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class BookingList extends TableView {
	public final static String KEY_RESPONSE = "KEY_RESPONSE";
	public final static String KEY_FROMDATE = "KEY_FROMDATE";
	public final static String KEY_TODATE = "KEY_TODATE";
	public final static String KEY_OFFICE_ID = "KEY_OFFICE_ID";
	
	
	private BookingResponse bookingResponse;
	private XMLDate fromDate;
	private XMLDate toDate;
	private String officeID; 
	
	/**
	 * Downloaded bitmaps keyed by item id. An entry can hold null when the item has no URL or its
	 * download failed, and that null then reaches BookingView as the picture extra.
	 */
	private Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>(); 
	/**
	 * Row views keyed by item id, filled in createView so setImage can find the row a finished
	 * download belongs to. Two items with the same id would overwrite each other here.
	 */
	private Map<String, View> cellMap = new HashMap<String, View>(); 
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String xml = getIntent().getExtras().getString(KEY_RESPONSE);
		String fromDateString = getIntent().getExtras().getString(KEY_FROMDATE);
		String toDateString = getIntent().getExtras().getString(KEY_TODATE);
		officeID = getIntent().getExtras().getString(KEY_OFFICE_ID);
		fromDate = new XMLDate(fromDateString);
		toDate = new XMLDate(toDateString);

		// A parse failure is only logged, which leaves bookingResponse null.
		try {
			// existing booking list 
			bookingResponse = BookingResponse.createResponseFromXML(xml,
					this);
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		
		
		// Called only after every field above is set, so base-class work during onCreate can rely
		// on them.
		super.onCreate(savedInstanceState);
	}
	

	
	/**
	 * Called from ImageRetriever.onPostExecute. A null bitmap leaves the row unchanged. Otherwise
	 * the item id must already be in cellMap, and its row must contain an R.id.imageView
	 * LinearLayout, which receives a new ImageView.
	 */
	public void setImage(String itemId, Bitmap result) {
		if (result != null) {
			View v = cellMap.get(itemId);
			LinearLayout cellLayout = (LinearLayout) v.findViewById(R.id.imageView);
			
			ImageView imageView = new ImageView(this);

			// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout
			// parent accepts these fill-parent params.
			imageView.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			imageView.setImageBitmap(result);

			cellLayout.addView(imageView);
		}
	}
	
	
	
	@Override
	protected String getViewTitle() {
		return "";
	}

	@Override
	protected void createView() {
		// index is the row position handed to setBgColor. It counts 0, 1, 2… in response order.
		int index = 0;
		for (final BookingItem bookingItem : bookingResponse.getBookings()) {
			final View v = createBookingItemListItem(bookingItem, index++);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Log.d(TAG, "SELECTED:\n\t"+bookingItem.getName()+"\n\t"+fromDate+" - "+toDate+"\n\t"+officeID);
						
						Context cxt = getApplicationContext();
						Intent intent = new Intent(cxt, BookingView.class);
						// This is null if the download has not finished or has failed. BookingView
						// then fetches the image itself when the item has a URL.
						Bitmap bm = imageMap.get(bookingItem.getItemId());
						intent.putExtra(BookingView.KEY_PICTURE, bm);
						// The whole response is serialized again because BookingView parses it and
						// looks the item up by KEY_SELECTED_ID.
						intent.putExtra(BookingView.KEY_RESPONSE, bookingResponse.toXML(cxt));
						intent.putExtra(BookingView.KEY_FROMDATE, fromDate.toString());
						intent.putExtra(BookingView.KEY_TODATE, toDate.toString());
						intent.putExtra(BookingView.KEY_OFFICE_ID, officeID);
						intent.putExtra(BookingView.KEY_SELECTED_ID, bookingItem.getItemId());
						
						// The request code 0 is never checked; onActivityResult looks only at the
						// result code.
						startActivityForResult(intent, 0);
					} catch (Exception ex) {
						Log.e(getClass().getName(), ex.getMessage(), ex);
					}
				}
			});
			// The row is registered before its download starts, so onPostExecute can always find
			// it.
			cellMap.put(bookingItem.getItemId(), v);
			table.addView(v);
			new ImageRetriever().execute(bookingItem);
		}
	}
	

	private View createBookingItemListItem(final BookingItem bookingItem, int i) {
		// The row is inflated without a parent, so the root layout params from the XML are not
		// applied until the table adds the row.
		TableRow tr =  (TableRow) inflater.inflate(R.layout.details_booking_list_item, null);
		
		TextView price = (TextView) tr.findViewById(R.id.price);
		TextView title = (TextView) tr.findViewById(R.id.title);
		TextView label = (TextView) tr.findViewById(R.id.label);
		
		// The payment-required icon is shown only for items that need payment. It is removed from
		// the layout otherwise.
		if (bookingItem.getPaymentRequired()){
			tr.findViewById(R.id.paymentRequiredImage).setVisibility(View.VISIBLE);
		} else {
			tr.findViewById(R.id.paymentRequiredImage).setVisibility(View.GONE);
		}
		
		if (bookingItem instanceof CarBookingItem) {
			price.setText(((CarBookingItem)bookingItem).getPrice());
			title.setText(((CarBookingItem)bookingItem).getName());
			
			String bodyStyle = ((CarBookingItem)bookingItem).getBodyStyle();
			String acriss = ((CarBookingItem)bookingItem).getAcrissCode();
			String labelText = "";
			
			// The label shows whichever of the body style and the acriss code is non-empty. When
			// both are non-empty they go on two lines, so "A" and "B" give "A\nB". When neither is
			// set, the label is blank.
			if ( (bodyStyle != null && acriss != null) && (bodyStyle.length() >0 && acriss.length() > 0) ) {
				labelText = bodyStyle + "\n" + acriss;
			} else if (bodyStyle != null && bodyStyle.length() > 0) {
				labelText = bodyStyle;
			} else if (acriss != null && acriss.length() > 0) {
				labelText = acriss;
			}

			label.setText(labelText);
			
		} else if (bookingItem instanceof HotelBookingItem) {
			HotelBookingItem hbi = (HotelBookingItem)bookingItem;
			price.setText(hbi.getPrice());
			title.setText(hbi.getName());
			
			label.setText( (hbi.getDestinationAddress() != null)?hbi.getDestinationAddress():"");
		}
		
		
		// setBgColor returns a View, which is cast back to the TableRow it was given.
		tr = (TableRow) setBgColor(tr, i);
		
		return tr;
	}
	
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 666 is forwarded up the chain; any other result keeps this list open.
        if (resultCode == 666) {
        	Intent returnIntent = new Intent();
        	setResult(666,returnIntent);
        	finish();	
        }
    }
	
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 555 and finishes, then still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			setResult(555, returnIntent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}




	/**
	 * Downloads one item's image off the UI thread. The item is kept in a field so onPostExecute
	 * can key the result by its id.
	 */
	private class ImageRetriever extends AsyncTask<BookingItem, Void, Bitmap> {
		private BookingItem item;
		

		@Override
		protected Bitmap doInBackground(BookingItem... bookingItem) {
			// Only the first argument is used; createView passes exactly one item per task.
			item = bookingItem[0];
			String url = item.getImageURL();
			
			if (url != null && url.length() > 0) {
				try {
					URL aURL = new URL(url);
	                URLConnection conn = aURL.openConnection();

	                InputStream is = conn.getInputStream();
	                // The stream is closed even if decoding throws. decodeStream returns null for
	                // data it cannot decode.
	                try {
	                	return BitmapFactory.decodeStream(is);
	                } finally {
	                	is.close();
	                }
				} catch (MalformedURLException e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				} catch (IOException e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}			

			}

			// Reached for an empty URL or after a logged failure. onPostExecute still runs and
			// caches the null.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageMap.put(item.getItemId(), result);
			setImage(item.getItemId(), result);
		}
	}

}
