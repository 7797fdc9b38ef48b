/*
 * Base for booking engines: it holds a name, an icon, a numeric type and the Context and TableView
 * that subclasses work with, and it supplies shared UI helpers. Static factories turn a type name
 * or number into a new concrete engine. Subclasses build the list cells, forms and details, and
 * implement search and booking. The confirmation dialogs here call book only from their positive
 * button. ConnectionTask sends a BookingRequest off the UI thread, then dismisses the TableView's
 * loading dialog and hands the response, or null on failure, to handleResponse. It relies on the
 * cxt and tv fields, which this class never assigns.
 */
package com.brilavik.client.booking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.CellFactory;
import com.brilavik.client.DatePickerFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.synch.BookingConnection;
import com.brilavik.client.db.BookingInvoiceOfficeDBController;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingRequest;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.tc.BookingTermsCondition;
import com.brilavik.model.client.xml.booking.tc.BookingTermsConditionItem;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class BookingEngine {

	protected String name;
	protected int icon;
	public static final Object IMAGE_VIEW_PLACE_HOLDER_TAG = 66666;
	/**
	 * Uses the runtime class, so log entries name the concrete subclass.
	 */
	protected final String TAG = getClass().getName();
	protected static final String SETTINGSSTORE = "BOOKING_SETTINGS_STORE";
	protected int type;

	protected Context cxt;
	protected TableView tv;

	protected static SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
	protected static SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd.MM.yy HH.mm", Locale.getDefault());
	protected static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
	protected static SimpleDateFormat sdfDayOfWeek = new SimpleDateFormat("EEE", Locale.getDefault());
	protected static SimpleDateFormat sdfDateWithDayOfWeek = new SimpleDateFormat("EEE dd.MM", Locale.getDefault());
	protected static SimpleDateFormat sdfDayMonth = new SimpleDateFormat("dd.MM", Locale.getDefault());
	
	public BookingEngine(int type, String name, int icon){
		this.name = name;
		this.icon = icon;
		this.type = type;
	}
	
	
	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Only the resource text "true", in any letter case, yields true. It reads through cxt, so cxt
	 * must already be set.
	 */
	public boolean isWalletPersistent() {
		return "true".equalsIgnoreCase(cxt.getString(R.string.persistent_wallet));
	}

	public abstract View createListCell(BookingItem b, TableView tableView, int row);
	public abstract List<View> createFormView(TableView tableView);
	public abstract List<View> createDetails(BookingItem b, BookingResponse br, XMLDate from, XMLDate to, Bitmap location, TableView tableView, String bookingid);
	public abstract void bookingClicked(TableView tv, BookingResponse response, BookingItem bookingItem, XMLDate fromDate, XMLDate toDate, String officeID);
	protected abstract void  handleResponse(BookingResponse result);
	public abstract void book(TableView tv, BookingResponse response, BookingItem bookingItem, XMLDate fromDate, XMLDate toDate, String officeID, String type, String lastName, String numberOrUsername, String cvcOrPassword, String month, String year);
	public abstract void searchForOffers(TableView tableView);
	
	/**
	 * The match is case-insensitive and the two known names map to types 0 and 1. Any other name
	 * returns null instead of throwing, unlike the numeric overload.
	 */
	public static BookingEngine getBookingEngine(String engine) throws Exception{
		if(engine.equalsIgnoreCase("sixt")){
			return getBookingEngine(0);
		}else if(engine.equalsIgnoreCase("hrs")){
			return getBookingEngine(1);
		}
		return null;
	}
	
	/**
	 * Every call builds a new instance. Any type other than 0 or 1 throws a plain Exception.
	 */
	public static BookingEngine getBookingEngine(int type) throws Exception{
		BookingEngine engine;
		
		switch (type) {
		case 0:
			engine = new SIXTBookingEngine();
			break;
		case 1:
			engine = new HRSBookingEngine();
			break;
		default:
			throw new Exception("UNKNOWN BOOKING ENGINE");
		}
		
		return engine;
	} 
	
	
	/**
	 * Keeps the database order but moves the office whose id equals lastChoice to the front, so
	 * the spinner's default row is the previous choice. Example: ids [3, 7, 9] with lastChoice 7
	 * become [7, 3, 9]. When no id matches, the order is unchanged.
	 */
	protected List<BookingInvoiceOffice> getBookingInvoiceOffices(String type, Context cxt, int lastChoice){
		List<BookingInvoiceOffice> offices = new ArrayList<BookingInvoiceOffice>();
		List<BookingInvoiceOffice> tmp = BookingInvoiceOfficeDBController.getAllFor(type, cxt);
		for (BookingInvoiceOffice t : tmp) {
			if(t.getId() == lastChoice)
				offices.add(0, t);
			else offices.add(t);
		}
		return offices;
	}
	
	/**
	 * Reads the saved office id under lastchoiceKey, defaulting to -1, but never writes it. It
	 * returns the spinner view in every case, even after showing the no-offices warning.
	 */
	public View createOfficeSpinnerAndShowDialogIfNoOfficePreselection(final String type, Context cxt, String lastchoiceKey, final TableView tv){
		SharedPreferences settings = cxt.getSharedPreferences(SETTINGSSTORE, Context.MODE_PRIVATE);
		int lastChoice = settings.getInt(lastchoiceKey, -1);
		final List<BookingInvoiceOffice> offices = getBookingInvoiceOffices(type, cxt, lastChoice);
		
		// Only a warning is shown here. The spinner below is still built, just with an empty list.
		if(offices == null || offices.size() == 0){
			DialogFactory.getAlert(R.string.warning, R.string.msg_no_booking_offices, true, tv).show();
		}
		
		final View spinnerView =  tv.createTitleSpinnerView(-1, offices, null);
		spinnerView.setBackgroundColor(Color.WHITE);
		// No dialog is shown when there is only one office or when a saved choice exists, because
		// the spinner's first row is already the right default.
		if(lastChoice == -1 && offices != null && offices.size() > 1){
			//no id was preselected there are several choices -> select one!
			String[] names = new String[offices.size()];
			int i = 0;
			for (BookingInvoiceOffice bo : offices) {
				names[i++] = bo.getName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(tv, android.R.layout.simple_list_item_1, names);
			AlertDialog.Builder builder = new AlertDialog.Builder(tv);
			builder.setTitle(R.string.select_customer_number);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int position) {
			    	// The spinner is looked up inside the returned view each time the user clicks.
			    	Spinner spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
			    	spinner.setSelection(position);
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
				
		}	
		
		return spinnerView;
		
	}
	
	@SuppressLint("NewApi")
	protected Dialog createDatePicker(final TableView parent, Calendar fromDate, Calendar toDate) {
		return DatePickerFactory.createDatePicker(parent, fromDate, toDate);
	}


	/**
	 * Builds the message from the please_accept_tc text followed by each item's URL on its own
	 * line. Only the first terms entry of the item is used, so the list must not be empty. Accept
	 * calls book with the same arguments, while decline or cancel does nothing. The parameters
	 * take lastName before type, but book takes type before lastName; the call reorders them.
	 */
	public void showTermsDialog(final TableView tv, final BookingResponse response, final BookingItem bookingItem,
			final XMLDate fromDate, final XMLDate toDate, final String officeID, final String lastName, final String type, final String numberOrUsername, final String cvcOrPassword, final String month, final String year) {
		
		BookingTermsCondition btc = bookingItem.getTermsAndConditionList().get(0); 
		String tmp = tv.getContext().getString(R.string.please_accept_tc);
		
		for (BookingTermsConditionItem btci : btc.getTcItems()) {
			tmp += btci.getUrl() +"\n";
		}
		
		TextView messageView = new TextView(tv);
		messageView.setPadding(10, 10, 10, 10);
		messageView.setTextSize(16);
		messageView.setText(tmp);
		// Mask value 1 is Linkify.WEB_URLS, so URLs in the text become links, and the movement
		// method lets taps open them.
		messageView.setAutoLinkMask(1);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString spannable = new SpannableString(tmp);
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		
		// set alert properties
    	AlertDialog.Builder builder = new AlertDialog.Builder(tv);
    	builder.setCancelable(true)
    	       .setPositiveButton(R.string.lbl_accept,
    	        		new DialogInterface.OnClickListener() {
    							
    						@Override
    						public void onClick(DialogInterface dialog, int id) {
    							book(tv, response, bookingItem, fromDate, toDate, officeID, type, lastName, numberOrUsername, cvcOrPassword, month, year);
    						}
    					}
    	        	)
    	       .setNegativeButton(R.string.lbl_decline,
    	                new DialogInterface.OnClickListener() {
    	                    @Override
    	                    public void onClick(DialogInterface dialog, int id) {
    	                    	//skip
    	                    }
    	                    }
    	                ).setView(messageView)
    	               .show();
  
	}

	/**
	 * A yes/no confirmation in which only yes calls book. As in showTermsDialog, lastName and type
	 * arrive in the opposite order to book's parameters, and the call reorders them.
	 */
	public void showReallyBookAlert(final TableView tableView, final BookingResponse response, final BookingItem bookingItem, final XMLDate fromDate, final XMLDate toDate, final String officeID, final String lastName, final String type, final String number, final String cvc, final String month, final String year) {
		String title = tableView.getContext().getString(R.string.booking), message = tableView.getContext().getString(R.string.bookquestion);
		
		View.OnClickListener oclPositive = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//lets book
				book(tableView, response, bookingItem, fromDate, toDate, officeID, type, lastName, number, cvc, month, year);
			}
		};
		
		View.OnClickListener oclNegative = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//go back!
			}
		};
		
		Dialog alertDialog = DialogFactory.getTwoButtonAlert(title, message,
				R.string.yes, R.string.no, oclPositive, oclNegative, tableView);

		alertDialog.show();
	}

	/**
	 * The single-date overload passes null as the second calendar.
	 */
	@SuppressLint("NewApi")
	protected Dialog createDatePicker(final TableView parent, Calendar fromDate) {
		return createDatePicker(parent, fromDate, null);		
	}


	/**
	 * Inflates the price row and sets its label. TableView.setBgColor then colors the row
	 * according to type, and its result is cast back to TableRow.
	 */
	public View createPriceCell(TableView tableView, String price, int type) {
		TableRow tr = (TableRow) tableView.getLayoutInflater().inflate(R.layout.details_price, null);
		
		TextView priceLabel = (TextView) tr.findViewById(R.id.details_item_label);
		priceLabel.setText(price);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TableRow coloredRow = (TableRow) tableView.setBgColor(tr, type);
		
		return coloredRow;
	}
	
	
	/**
	 * Checks if two calendars represent the same day ignoring time.
	 * @param cal1 the first date, not altered, not null
	 * @param cal2 the second date, not altered, not null
	 * @return true if they represent the same day
	 */
	protected boolean isSameDay(Calendar cal1, Calendar cal2) {
	    // A null argument throws instead of returning false.
	    if (cal1 == null || cal2 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    // Time of day is ignored: 23:59 and 00:01 on the same day give true. The same day-of-year
	    // in different years gives false because YEAR differs.
	    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	                      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Checks if a calendar date represents "today".
	 * @param date the calendar, not altered, not null.
	 * @return true if the calendar date is today.
	 */
	protected boolean isToday(Calendar date) {
	    // Compares against a new Calendar for the current moment in the default time zone and
	    // locale.
	    return isSameDay(date, Calendar.getInstance());
	}
	
	/**
	 * Executed with one BookingRequest. The network call runs in the background and the result is
	 * delivered on the UI thread.
	 */
	protected class ConnectionTask extends AsyncTask<BookingRequest, Void, BookingResponse> {
        
        @Override
        protected BookingResponse doInBackground(BookingRequest... params) {
                
        	BookingResponse response = null;
        	BookingConnection connection = new BookingConnection();
        	try {
				// Only the first request is sent; any further arguments are ignored.
				response = connection.sendBookingRequest(params[0], cxt);
			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				response = null;
			}
            
            return response;
        }
        
        @Override
        protected void onPostExecute(BookingResponse result) {
        	// The dialog is dismissed before handleResponse, so subclass handlers run with it
        	// already gone.
        	tv.dismissLoadingDialog();
        	
        	handleResponse(result);
		}
        
 }


	/**
	 * Builds a one-line cell with the payment_required text and makes the label bold. The index i
	 * is passed straight to the cell factory.
	 */
	protected View createPaymentRequiredRow(TableView tv, CellFactory cf, int i) {
		View tr = cf.createOneLineCell(tv.getString(R.string.payment_required), i, false, false);
		TextView text = (TextView)tr.findViewById(R.id.label);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		return tr;
	}

	
}
