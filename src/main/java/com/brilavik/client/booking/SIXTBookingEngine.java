/*
 * Runs a car rental search and booking flow inside a TableView. createFormView builds the search
 * form and searchForOffers sends the first request; handleResponse interprets the answers;
 * createDetails and createListCell render offers; bookingClicked and book move a chosen offer
 * through payment to the final booking. Each request goes to a ConnectionTask, and connectionStep,
 * set just before it is sent, tells handleResponse whether an answer is a location list or a
 * booking result. The pickup and drop-off Calendars are changed in place by the pickers and read
 * later when requests and intents are built, so createFormView must run before the search and
 * response handlers.
 */
package com.brilavik.client.booking;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.brilavik.client.ActivityStarter;
import com.brilavik.client.CellFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.WalletController;
import com.brilavik.client.service.booking.CreditCardActivity;
import com.brilavik.client.service.booking.MapListActivity;
import com.brilavik.client.settings.wallet.WalletEditor;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingRequest;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.enums.BookingConnectionStep;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.model.item.CarBookingItem;
import com.brilavik.model.client.xml.booking.payment.BookingPaymentInfo;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SIXTBookingEngine extends BookingEngine {
	
	/**
	 * Preference key under which searchForOffers stores the chosen office id; createFormView hands
	 * the same key to the office spinner helper.
	 */
	private static final String LASTCHOICE_KEY = "lastchoice_sixt";

	public static final int TYPE = 0;

	/**
	 * Used both as a connectionStep value and as the request code for WalletEditor screens started
	 * from this engine.
	 */
	private static final int BOOKING = 1;
	
	/**
	 * Used both as a connectionStep value and as the request code for the MapListActivity launch,
	 * so it shares the value 0 with TYPE and with the credit card request code.
	 */
	private static final int LOCATION_SELECTION = 0;

	private EditText fromEdit;

	private EditText toEdit;

	private Spinner spinner;
	
	/**
	 * Set to LOCATION_SELECTION by searchForOffers and to BOOKING by book, just before the request
	 * is executed, so handleResponse knows which branch applies.
	 */
	private int connectionStep;

	/**
	 * Pickup moment; the date picker, the time picker and dateSelected all change this same
	 * instance, so it must not be replaced after the listeners capture it.
	 */
	private Calendar fromDate;

	private Calendar toDate;

	public SIXTBookingEngine(int type, String name, int imageResId) {
		super(type, name, imageResId);
	}

	public SIXTBookingEngine() {
		// Default engine registered with TYPE, its display name and its logo drawable.
		super(TYPE, "SIXT", R.drawable.logo_sixt);
	}

	@Override
	public List<View> createFormView(final TableView tableView) {

		// The base class fields tv and cxt are refreshed here because later callbacks such as
		// handleResponse read them instead of taking parameters.
		tv = tableView;
		List<View> table = new ArrayList<View>();
		cxt = tv.getContext();
		View from = tv.createEditView(R.string.car_pickup, false);
		from.setBackgroundColor(Color.WHITE);
		fromEdit = (EditText) from.findViewById(R.id.editText);
		fromEdit.setSingleLine();
		fromEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		fromEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		table.add(from);

		// Default pickup is tomorrow, one hour later than now, e.g. Monday 10:30 gives Tuesday
		// 11:30.
		fromDate = Calendar.getInstance();
		fromDate.add(Calendar.DAY_OF_YEAR, 1);
		fromDate.add(Calendar.HOUR_OF_DAY, 1);

		LinearLayout fromDateButtons = (LinearLayout) tv.inflater.inflate(
				R.layout.two_buttons_cell, null);
		final Button fromDateButton = (Button) fromDateButtons
				.findViewById(R.id.leftButton);
		formatDateButton(fromDate.getTime(), fromDateButton);

		final Button fromTimeButton = (Button) fromDateButtons
				.findViewById(R.id.rightButton);
		// The time picker edits fromDate in place and writes the new time onto the button it is
		// given.
		fromTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				TableView.TimePickerFragment newFragment = new TableView.TimePickerFragment(
						fromDate, null, fromTimeButton, null,
						sdfTime);
				newFragment.show(tableView.getSupportFragmentManager(),
						"timePicker");
			}
		});
		fromTimeButton.setText(sdfTime.format(fromDate.getTime()));
		table.add(fromDateButtons);

		View to = tv.createEditView(R.string.dropoff, false);
		to.setBackgroundColor(Color.WHITE);
		table.add(to);
		toEdit = (EditText) to.findViewById(R.id.editText);
		toEdit.setSingleLine();
		toEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		toEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Default drop-off is one day after the default pickup at the same hour, e.g. Monday 10:30
		// gives Wednesday 11:30, so a fresh form always holds a one-day rental.
		toDate = Calendar.getInstance();
		toDate.add(Calendar.DAY_OF_YEAR, 2);
		toDate.add(Calendar.HOUR_OF_DAY, 1);

		LinearLayout toDateButtons = (LinearLayout) tv.inflater.inflate(
				R.layout.two_buttons_cell, null);
		final Button toDateButton = (Button) toDateButtons
				.findViewById(R.id.leftButton);
		final Button toTimeButton = (Button) toDateButtons
				.findViewById(R.id.rightButton);
		toTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				TableView.TimePickerFragment newFragment = new TableView.TimePickerFragment(
						toDate, null, toTimeButton, sdfDate,
						sdfTime);
				newFragment.show(tableView.getSupportFragmentManager(),
						"timePicker");
			}
		});
		formatDateButton(toDate.getTime(), toDateButton);
		toTimeButton.setText(sdfTime.format(toDate.getTime()));
		table.add(toDateButtons);

		View spinnerHeader = tv.createListHeader(R.string.lbl_customer_number);
		spinnerHeader.setBackgroundColor(Color.WHITE);
		table.add(spinnerHeader);

		// Spinner
		View officeRow = createOfficeSpinnerAndShowDialogIfNoOfficePreselection("sixt", cxt, LASTCHOICE_KEY, tv);
		table.add(officeRow);
		this.spinner = (Spinner) officeRow.findViewById(R.id.spinner);

		// Both date buttons open the same picker on fromDate; only the isFrom flag decides which
		// Calendar the chosen day goes into.
		fromDateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDatePicker(tableView, fromDateButton, fromDate, toDateButton, toDate, true);
			}
		});

		toDateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDatePicker(tableView, fromDateButton, fromDate, toDateButton, toDate, false);
			}
		});

		// Every change to the pickup text replaces the whole drop-off text, so editing pickup
		// after typing a drop-off place overwrites that drop-off.
		fromEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}

			public void afterTextChanged(Editable s) {
				toEdit.setText(s.toString());
			}
		});
		
		CellFactory cellFactory = new CellFactory(cxt);
		table.add(cellFactory.createBlindSeparator());
		// The search button reads the current field values only when tapped, via searchForOffers.
		table.add(cellFactory.createButtonRow(R.string.search,
				R.drawable.suchen, new OnClickListener() {
					public void onClick(View v) {
						searchForOffers(tableView);
					}
				}));

		return table;
	}

	private void showDatePicker(final TableView tv, final Button fromButton, final Calendar fromDate, final Button toButton, final Calendar toDate, final boolean isFrom) {
		// The dialog is built on fromDate, even when the drop-off date is being picked.
		final Dialog datePicker = createDatePicker(tv, fromDate);

		((Button) datePicker.findViewById(R.id.positiveButton)).setVisibility(View.GONE);
		LinearLayout customcontentlayout = (LinearLayout) datePicker.findViewById(R.id.customcontent);
		// Expects the CalendarPickerView to be the first child of the dialog's custom content
		// area.
		final CalendarPickerView calendar = (CalendarPickerView) customcontentlayout.getChildAt(0);		
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {					
			public void onDateUnselected(Date date) {
			}
			
			public void onDateSelected(Date date) {
				Date newDate = calendar.getSelectedDate();
				boolean dismiss = dateSelected(newDate, fromButton, fromDate, toButton, toDate, isFrom);
				if (dismiss) {
					datePicker.dismiss();
				}
			}
		});
		datePicker.show();
	}

	
	/**
	 * Writes the chosen day into one Calendar while keeping that Calendar's hour and minute, then
	 * pushes the other Calendar if the pair would be reversed. Returns false only for a null date,
	 * which leaves the picker open.
	 */
	protected boolean dateSelected(Date newdate, final Button fromButton, final Calendar fromDate, final Button toButton, final Calendar toDate, boolean isFrom) {
		boolean handled = true;
		if (newdate != null) {
			// The times are read before setTime, which would otherwise overwrite them with the
			// picked Date's own time.
			int fromHour = fromDate.get(Calendar.HOUR_OF_DAY);
			int fromMinute = fromDate.get(Calendar.MINUTE);
			int toHour = toDate.get(Calendar.HOUR_OF_DAY);
			int toMinute = toDate.get(Calendar.MINUTE);
			if (isFrom) {
				fromDate.setTime(newdate);
				fromDate.set(Calendar.HOUR_OF_DAY, fromHour);
				fromDate.set(Calendar.MINUTE, fromMinute);
				formatDateButton(fromDate.getTime(), fromButton);
				// Example: drop-off Wednesday 11:30 and pickup moved to Friday 09:00 gives
				// drop-off Saturday 11:30, one day after the picked date.
				if (fromDate.after(toDate)) {
					toDate.setTime(newdate);
					toDate.add(Calendar.DAY_OF_YEAR, 1);
					toDate.set(Calendar.HOUR_OF_DAY, toHour);
					toDate.set(Calendar.MINUTE, toMinute);
					formatDateButton(toDate.getTime(), toButton);
				}
			} else {
				toDate.setTime(newdate);
				toDate.set(Calendar.HOUR, toHour);
				toDate.set(Calendar.MINUTE, toMinute);
				formatDateButton(toDate.getTime(), toButton);
				// Example: pickup Friday 09:00 and drop-off moved to Thursday gives pickup
				// Wednesday 09:00, unless that Thursday is today.
				if (toDate.before(fromDate)) {
					fromDate.setTime(newdate);
					// unless the new drop-off date is today, pick-up moves to the day before
					if (!isToday(toDate)) {
						fromDate.add(Calendar.DAY_OF_YEAR, -1);
					}
					fromDate.set(Calendar.HOUR, fromHour);
					fromDate.set(Calendar.MINUTE, fromMinute);
					formatDateButton(fromDate.getTime(), fromButton);
				}
			}

		} else {
			handled = false;
		}
		return handled;
	}

	private void formatDateButton(Date newdate, Button button) {
		// Every date button is labelled with the day-of-week format inherited from BookingEngine.
		button.setText(sdfDateWithDayOfWeek.format(newdate));
	}

	/**
	 * Start the Search from the given text within the EditViews using the given TableView
	 * @param tableView The table view that gives access to the main methods of the application
	 */
	@Override
	public void searchForOffers(TableView tableView) {
		// Needs createFormView to have run on this instance, since fromEdit, toEdit, spinner and
		// both Calendars come from it.
		tv = tableView;
		cxt = tv.getContext();
		
		String from = fromEdit.getText().toString();
		String to = toEdit.getText().toString();
		BookingInvoiceOffice bookingInvoiceOffice = (BookingInvoiceOffice) spinner
				.getSelectedItem();
		
		
		SharedPreferences settings = cxt.getSharedPreferences(
				"BOOKING_SETTINGS_STORE", 0);
		// Saves the selected office's id, not its number, under LASTCHOICE_KEY; commit writes
		// before the request is built.
		settings.edit().putInt(LASTCHOICE_KEY, bookingInvoiceOffice.getId())
				.commit();

		Log.d(this.getClass().getName(), "SEARCH:" + "\n\t" + from + " -> "
				+ to + "\n\t" + fromDate + " - " + toDate + "\n\t"
				+ bookingInvoiceOffice.getName());
		
		// The office number, not the id, goes into the initial request together with both place
		// texts and the two Calendars.
		BookingRequest bookingRequest = new BookingRequest(BookingConnectionStep.INITIAL_REQUEST, this.getName(), 2, from, to, fromDate, toDate, bookingInvoiceOffice.getNumber(), cxt);
		// Set before execute so the answer to this request is read as a location list.
		connectionStep = LOCATION_SELECTION;
		try {
			tv.showLoadingDialog();
			new ConnectionTask().execute(bookingRequest);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}

	}

	/**
	 * Overwrite to handle booking responses individually
	 * @param result The Booking Response
	 */
	@Override
	protected void handleResponse(final BookingResponse result) {
		try {
			// Response code 2 is handled as an error no matter what connectionStep is; the step
			// branches below run only for other codes.
			if (result.getResponseCode() == 2) {
				// Error category 15 gets a dialog whose confirm button opens the stored express
				// card wallet entry for editing; any other error shows its description, and an
				// empty or null description shows nothing.
				if (result.getErrorCategory() == 15) {
					Dialog dialog = DialogFactory.getAlert(R.string.warning,
							R.string.account_data_invalid, tv);
					final Dialog dialog1 = dialog;
					
					View b = dialog.findViewById(R.id.positiveButton);
					b.setOnClickListener(new OnClickListener() {
						
						public void onClick(View arg0) {
							
							WalletController wc = WalletController.getInstance(tv.getContext());
							WalletEntry entry = wc.getWalletEntry(tv.getContext(), WalletController.SIXT_EXPRESS);
							
							// Without a stored express entry the dialog just closes, since there
							// is nothing to edit.
							if(entry==null) {
								dialog1.cancel();
								return;
							}
							
							Intent intent = new Intent(cxt, WalletEditor.class);
							
							Bundle bundle = new Bundle();
							// WalletEditor gets the entry id under "wid" here, whereas
							// bookingClicked passes a "type" when no entry exists yet.
							bundle.putInt("wid", entry.getId());
							intent.putExtras(bundle);
							tv.startActivityForResult(intent, BOOKING);
							dialog1.cancel();			
						}
					});
					
					dialog.setCancelable(true);
					dialog.show();
					
				} else if (result.getErrorDescription() != null
						&& result.getErrorDescription().length() > 0) {
					DialogFactory.getAlert(R.string.warning,
							result.getErrorDescription(), tv).show();
				}
			} else if (connectionStep == LOCATION_SELECTION) {
				List<BookingItem> fromOptions = result.getFromOptions();
				List<BookingItem> toOptions = result.getToOptions();
				// The map list opens only when both pickup and drop-off options are non-empty;
				// otherwise this branch shows nothing.
				if (fromOptions != null && toOptions != null
						&& fromOptions.size() > 0 && toOptions.size() > 0) {
					String xml = result.toXML(tv);
					BookingInvoiceOffice bi = (BookingInvoiceOffice) spinner
							.getSelectedItem();
					Intent i = new Intent(cxt,
							MapListActivity.class);
					i.putExtra("response", xml);
					// isfrom is always true here, so the list always starts with pickup locations.
					i.putExtra("isfrom", true);
					i.putExtra("fromDate",
							new XMLDate(fromDate.getTimeInMillis()).toString());
					i.putExtra("toDate",
							new XMLDate(toDate.getTimeInMillis()).toString());
					// Passes the spinner selection as it is now, not as it was when the search was
					// sent.
					i.putExtra("officeID",
							bi.getNumber());
					tv.startActivityForResult(i, LOCATION_SELECTION);
				}
			} else if (connectionStep == BOOKING) {
				Dialog alert;
				// Success needs both flags; a booked but unfinished result shows the failure
				// alert.
				if (result.isBooked() && result.isBookingFinished()) {
					alert = DialogFactory.getAlert(R.string.lbl_success,
							R.string.booking_success, tv);
					final Dialog dialog1 = alert;
					alert.findViewById(R.id.positiveButton).setOnClickListener(
							new OnClickListener() {

								public void onClick(View arg0) {
									ActivityStarter.startActivityForResult(tv, 18);
									dialog1.dismiss();
									// space 18 only syncs and hands back no result: the booking screen closes the chain itself
									tv.setResult(666);
									tv.finish();
								}
							});
				} else {
					alert = DialogFactory.getAlert(R.string.lbl_warning,
							R.string.booking_failed, tv);
				}
				alert.show();
			}
		} catch (Exception e) {
			// Any exception while building dialogs or intents is logged and the response is
			// dropped without a message.
			Log.e(getClass().getName(), e.getMessage(), e);
		}

	}

	

	/**
	 * Override to implement a more specific representation
	 * @param bookingItem The Booking Item
	 * @param bookingResponse The Booking Response 
	 * @param beginDate The begin date of the booking
	 * @param endDate The end date of the booking
	 * @param picture The image of the object
	 * @param tableView The table view that gives access to the main methods of the application
	 * @param officeID The office ID
	 * @return A list of views that can be addded to a TableView
	 */
	@Override
	public List<View> createDetails(final BookingItem bookingItem,
			final BookingResponse bookingResponse, final XMLDate beginDate, final XMLDate endDate,
			Bitmap picture, final TableView tableView, final String officeID) {

		tv = tableView;
		cxt = tv.getContext();
		// count[0] is the running row index; each index passed to CellFactory chooses that row's
		// background, so rows after the image keep alternating.
		final int[] count = new int[1];
		CellFactory cellFactory = new CellFactory(tableView.getContext());
		CarBookingItem carBooking = (CarBookingItem) bookingItem;
		List<View> table = new ArrayList<View>();
		// This local cxt hides the cxt field for the rest of the method.
		Context cxt = tableView.getContext();
		// Print CarName
		LayoutInflater inflater = LayoutInflater.from(cxt);
		TableRow tr = (TableRow) inflater.inflate(R.layout.details_header_row,
				null);
		TextView label = (TextView) tr.findViewById(R.id.details_header_label);
		label.setText(carBooking.getName());
		label.setTypeface(Typeface.DEFAULT_BOLD);
		ImageView icon = (ImageView) tr.findViewById(R.id.details_header_icon);
		icon.setImageResource(R.drawable.ng_car);
		table.add((TableRow) cellFactory.setBgColor(tr, count[0]++));

		// Print picture, or a placeholder for it
		if (picture != null) {
			WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			table.add(cellFactory.createImageCell(picture, display));
		} else {
			// When the image has not arrived, a placeholder carrying IMAGE_VIEW_PLACE_HOLDER_TAG
			// takes its slot so it can be found by that tag.
			View placeHolder = cellFactory.createPlaceHolder(5);
			placeHolder.setTag(IMAGE_VIEW_PLACE_HOLDER_TAG);
			table.add(placeHolder);
		}

		// Price
		if (carBooking.getPrice() != null) {
			String price = carBooking.getPrice().trim();
			table.add(createPriceCell(tableView, price, count[0]++));
		}
		
		// Payment required
		
		if(carBooking.getPaymentRequired()) {
		// createPaymentRequiredRow receives tv, which was set from tableView at the top of this
		// method.
		table.add(createPaymentRequiredRow(tv, cellFactory, count[0]++));
		}
		
		// Info
		String description = carBooking.getBodyStyle() + "\n"
				+ carBooking.getAcrissCode() ;
		table.add(cellFactory.createOneLineCell(description, count[0]++, false,
				false));
		table.add(cellFactory.createSeparator());

		// Button Row
		View booking = cellFactory.createButtonRow(R.string.cmd_book, -1,
				new OnClickListener() {
					public void onClick(View v) {
						// The click reuses the captured response, dates and office id, so
						// bookingClicked books exactly the offer this screen shows.
						bookingClicked(tv, bookingResponse, bookingItem,
								beginDate, endDate, officeID);
					}
				});
		table.add(booking);
		table.add(cellFactory.createSeparator());
		table.add(cellFactory.createListHeader(R.string.pickup,
				R.string.dropoff, 35));
		// Dates and times shown come from the item's own begin and end dates, not from the form's
		// Calendars.
		String fromDate = carBooking.getBeginDate().getDateDayMonth();
		String fromTime = carBooking.getBeginDate().getHourMinute();
		String toDate = carBooking.getEndDate().getDateDayMonth();
		String toTime = carBooking.getEndDate().getHourMinute();
		table.add(cellFactory.createFromToRow(fromDate, fromTime, toDate,
				toTime, count[0]++));

		table.add(cellFactory.createTwoLine(cxt.getString(R.string.pickup),
				carBooking.getSourceLocation(), count[0]++, false));
		table.add(cellFactory.createTwoLine(cxt.getString(R.string.dropoff),
				carBooking.getDestinationLocation(), count[0]++, false));

		if (carBooking.getNumDoors() != null) {
			String numDoors = carBooking.getNumDoors().toString();
			table.add(cellFactory.createTwoLine(R.string.doors, numDoors,
					count[0]++));
		}
		// Optional rows appear only for non-blank values; doors needs only a non-null value.
		if (checkString(carBooking.getBaggage())) {
			String baggage = carBooking.getBaggage().toString();
			table.add(cellFactory.createTwoLine(R.string.baggage, baggage,
					count[0]++));
		}
		if (checkString(carBooking.getDetails())) {
			String details = carBooking.getDetails().toString();
			table.add(cellFactory.createTwoLine(R.string.details, details,
					count[0]++));
		}

		return table;
	}


	/**
	 * True only for a non-null string with at least one non-whitespace character, e.g. "  " gives
	 * false.
	 */
	private boolean checkString(String string) {
		return string != null && string.trim().length() > 0;
	}
	
	/**
	 * Overwrite to handle booking click individually
	 * 
	 * @param tv The table view that gives access to the main methods of the application
	 * @param bookingResponse The booking response returned
	 * @param bookingItem The booking item booked
	 * @param beginDate The begin date of the booking item
	 * @param endDate The end date of the booking item
	 * @param officeID The office ID of the booking
	 * 
	 */
	@Override
	public void bookingClicked(TableView tv, BookingResponse bookingResponse,
			final BookingItem bookingItem, final XMLDate beginDate,
			final XMLDate endDate, final String officeID) {
		cxt = tv.getContext();
		this.tv = tv;
		
		// Only the first payment info entry is looked at; a payment type that is neither credit
		// card with institutes nor express card does nothing.
		if(bookingItem.getPaymentRequired()) {
			Log.d(TAG, "PAYMENT REQUIRED");
			BookingPaymentInfo paymentInfo = bookingItem.getPaymentInfoList().get(0);
			
			if(paymentInfo.getPaymentType().equals("PAYMENT_CREDITCARD") && paymentInfo.getPaymentInstitutes()!=null &&  paymentInfo.getPaymentInstitutes().size()>0) {
				Log.d(TAG, "CREDITCARD PAYMENT REQUIRED");
			
				try {	
				Intent i = new Intent(cxt, CreditCardActivity.class);
					i.putExtra("KEY_RESPONSE", bookingResponse.toXML(cxt));
					i.putExtra("KEY_FROMDATE", beginDate.toString());
					i.putExtra("KEY_TODATE", endDate.toString());
					i.putExtra("KEY_OFFICE_ID", officeID);
					i.putExtra("KEY_SELECTED_ID", bookingItem.getItemId());
					// Request code 0 here has the same value as LOCATION_SELECTION and TYPE.
					tv.startActivityForResult(i, 0);
				} catch(Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
		        
			} else if(paymentInfo.getPaymentType().equals("PAYMENT_SIXT_EXPRESS")) {
				Log.d(TAG, "SIXT EXPRESS REQUIRED");
				WalletController wc = WalletController.getInstance(tv);

				// With no stored express entry the user is first sent to WalletEditor to create
				// one; otherwise the terms dialog gets the entry's username and card number.
				WalletEntry wallet = wc.getWalletEntry(tv.getContext(),WalletController.SIXT_EXPRESS);
				
				if(wallet == null) {
					Intent intent = new Intent(cxt,WalletEditor.class);
					Bundle bundle = new Bundle();
					bundle.putString("type",WalletController.SIXT_EXPRESS);
					intent.putExtras(bundle);
					
					tv.startActivityForResult(intent, BOOKING);
				} else {
					showTermsDialog(tv, bookingResponse, bookingItem, beginDate, endDate, officeID, wallet.getUsername(), paymentInfo.getPaymentType(), wallet.getCardnumber(), "", "", "");
				}
			}
			
		} else {
			Log.d(TAG, "NO PAYMENT REQUIRED");
			// Terms are shown only when the first list entry is non-null; otherwise the user goes
			// straight to the final confirmation.
			if(bookingItem.getTermsAndConditionList()!=null && bookingItem.getTermsAndConditionList().size()>0 && bookingItem.getTermsAndConditionList().get(0)!=null) {
				Log.d(TAG, "Terms found");
				showTermsDialog(tv, bookingResponse, bookingItem, beginDate, endDate, officeID, "", "", "", "", "", "");
			} else { 
				Log.d(TAG, "No Terms");
				showReallyBookAlert(tv, bookingResponse, bookingItem, beginDate, endDate, officeID, "", "", "", "", "", "");
			}
		}
	}

	@Override
	public View createListCell(BookingItem item, TableView tableView,
			int number) {
		tv = tableView;
		// Uses the application context, unlike the other methods, which take the TableView's own
		// context.
		cxt = tv.getApplicationContext();
		LinearLayout tr = (LinearLayout) tableView.getLayoutInflater()
				.inflate(R.layout.details_booking, null);

		TextView text = (TextView) tr.findViewById(R.id.name);
		TextView address = (TextView) tr.findViewById(R.id.address);
		TextView price = (TextView) tr.findViewById(R.id.price);
		LinearLayout stars = (LinearLayout) tr.findViewById(R.id.starsView);
		// Stars and price are hidden, so a row shows only the item name and its destination
		// address.
		stars.setVisibility(View.GONE);

		text.setText(item.getName());
		address.setText(item.getDestinationAddress());
		price.setVisibility(View.GONE);
		// The row background alternates by the caller's position number.
		tr = (LinearLayout) tv.setBgColor(tr, number);

		return tr;
	}

	/**
	 * Builds express card payment parameters and hands them to the full book overload. Reads the
	 * cxt field, so a method that sets it must run first.
	 */
	protected void book(TableView tableView, BookingResponse response,
			final CarBookingItem bookingItem, final XMLDate fromDate,
			final XMLDate toDate, final String officeID) {

		// All requests are treated like SIXT Express payments without credit card
		String lastName = "";
		String ccInstitute = "SIXT_EXPRESS_CARD";
		String ccNumber = "";
		String ccValidationCode = "";
		String ccMonth = "";
		String ccYear = "";

		// get SIXT Express card data from the wallet
		BookingPaymentInfo paymentInfo = bookingItem.getPaymentInfoList().get(0);
		// Name and card number are filled only for the express payment type; every other type is
		// sent with empty strings and the same fixed institute value.
		if (paymentInfo.getPaymentType().equals("PAYMENT_SIXT_EXPRESS")) {
			WalletEntry we = WalletController.getInstance(cxt).getWalletEntry(cxt, WalletController.SIXT_EXPRESS);
			// Assumes a stored express wallet entry exists for this payment type.
			lastName = we.getName();
			ccNumber = we.getCardnumber();
		}

		book(tableView, response, bookingItem, fromDate, toDate, officeID,
				ccInstitute, lastName, ccNumber, ccValidationCode, ccMonth, ccYear);

	}
	
	@Override
	public void book(final TableView tableView, BookingResponse response,
			final BookingItem baseItem, final XMLDate fromDate,
			final XMLDate toDate, final String officeID, final String ccInstitute,
			final String lastName, final String ccNumber, final String ccValidationCode,
			final String ccMonth, final String ccYear) {

		tv = tableView;
		cxt = tv.getContext();

		// The cast means this engine can only book CarBookingItem offers.
		final CarBookingItem bookingItem = (CarBookingItem) baseItem;
		
		// Pickup and return places come from the item, while the dates come from the caller, which
		// are the dates captured when the details screen was built.
		BookingRequest bookingRequest = new BookingRequest(
				BookingConnectionStep.ITEM_BOOKING, bookingItem.getItemId(),
				response, ccNumber, ccInstitute, ccMonth, ccYear,
				ccValidationCode, officeID, lastName, bookingItem
						.getPickUpPlace(), fromDate, bookingItem
						.getRestitutionPlace(), toDate);

		try {
			// Set before execute so handleResponse reads the answer as a booking result and shows
			// the success or failure alert.
			connectionStep = BOOKING;
			tv.showLoadingDialog();
			new ConnectionTask().execute(bookingRequest);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

}
