/*
 * Collects credit card details for one booking item and passes them to the BookingEngine. onCreate
 * rebuilds the response, engine and selected item from the intent in the same way as BookingView.
 * createView adds edit rows for number, CVC, month and year, a spinner of payment institutes from
 * the item's first payment info, and a book button. The button reads every field. If check passes,
 * it opens the engine's terms dialog when the item has a first terms entry, or goes straight to
 * the engine's confirm alert. A RESULT_OK or -66 result finishes this screen with 666.
 */
package com.brilavik.client.service.booking;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.booking.BookingEngine;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.payment.BookingPaymentInstitute;

import java.util.List;

public class CreditCardActivity extends TableView {
	public final static String KEY_RESPONSE = "KEY_RESPONSE";
	public final static String KEY_FROMDATE = "KEY_FROMDATE";
	public final static String KEY_TODATE = "KEY_TODATE";
	public final static String KEY_OFFICE_ID = "KEY_OFFICE_ID";
	public final static String KEY_SELECTED_ID = "KEY_SELECTED_ID";
	
	
	private BookingItem bookingItem;
	private BookingResponse bookingResponse;
	private XMLDate fromDate;
	private XMLDate toDate;
	private String officeID; 
	
	private BookingEngine engine;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String xml = getIntent().getExtras().getString(KEY_RESPONSE);
		String fromDateString = getIntent().getExtras().getString(KEY_FROMDATE);
		String toDateString = getIntent().getExtras().getString(KEY_TODATE);
		officeID = getIntent().getExtras().getString(KEY_OFFICE_ID);
		String selected = getIntent().getExtras().getString(KEY_SELECTED_ID);
		fromDate = new XMLDate(fromDateString);
		toDate = new XMLDate(toDateString);


		try {
			// existing booking list 
			bookingResponse = BookingResponse.createResponseFromXML(xml,this);
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}
		
		try {	
			engine = BookingEngine.getBookingEngine(bookingResponse.getEngine());
		} catch (Exception ex) {
			Log.e(getClass().getName(), ex.getMessage(), ex);
		}


		// If no item id matches the selected extra, bookingItem stays null, and createView
		// dereferences it.
		for (BookingItem bi : bookingResponse.getBookings()) {
			if (bi.getItemId().equals(selected)) {
				bookingItem = bi;
				break;
			}
		}
		
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected String getViewTitle() {
		return null;
	}

	@Override
	protected void createView() {
		// One filter array is shared by month and year and caps each at two characters. Typing
		// "123" into month stops at "12".
		InputFilter[] filters = new InputFilter[1];
		int maxLength = 2;
		filters[0] = new InputFilter.LengthFilter(maxLength);

		// All four fields use capital-letter text input rather than a numeric keyboard. Any
		// non-empty text is accepted by check.
		final View numberView = cellFactory.createTitleEditView(R.string.number, null, true, -1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		final View cvcView =  cellFactory.createTitleEditView(R.string.cvc, null,  true, -1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		final View monthView =  cellFactory.createTitleEditView(R.string.month, null, true, -1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 ((EditText)monthView.findViewById(R.id.editText)).setFilters(filters);
		
		final View yearView = cellFactory.createTitleEditView(R.string.year, null, true, -1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		 ((EditText)yearView.findViewById(R.id.editText)).setFilters(filters);
		
		// Only the first payment info entry is used. The item needs at least one, or get(0) throws
		// and createView fails.
		List<BookingPaymentInstitute> paymentInstitutes = bookingItem.getPaymentInfoList().get(0).getPaymentInstitutes();
		final View typeSpinnerView = cellFactory.createTitleSpinnerView(R.string.type, paymentInstitutes, null);
		final Spinner typeSpinner = (Spinner)typeSpinnerView.findViewById(R.id.spinner);
		
		
		View btn = cellFactory.createButton(R.string.cmd_book, true);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The cast holds because the spinner was built from the
					// BookingPaymentInstitute list above. Only the institute's name goes to the
					// engine.
					BookingPaymentInstitute institute = (BookingPaymentInstitute)typeSpinner.getSelectedItem();
					String type = institute.getName();
					String number = ((EditText)numberView.findViewById(R.id.editText)).getText().toString();
					String cvc = ((EditText)cvcView.findViewById(R.id.editText)).getText().toString();
					String month = ((EditText)monthView.findViewById(R.id.editText)).getText().toString();
					String year = ((EditText)yearView.findViewById(R.id.editText)).getText().toString();
					
					if (check(institute, number, cvc, month, year)) {
						// The terms dialog is chosen only when the list is non-null, non-empty and
						// its first entry is non-null.
						if (bookingItem.getTermsAndConditionList() != null && bookingItem.getTermsAndConditionList().size() > 0 && bookingItem.getTermsAndConditionList().get(0) != null) {
							engine.showTermsDialog(CreditCardActivity.this, bookingResponse, bookingItem, fromDate, toDate, officeID, "", type, number, cvc, month, year);
						} else {
							engine.showReallyBookAlert(CreditCardActivity.this, bookingResponse, bookingItem, fromDate, toDate, officeID, "", type, number, cvc, month, year);
						}
					} else {
						// A failed check shows a warning and keeps the screen open with the input
						// intact.
						DialogFactory.getAlert(R.string.warning, R.string.check_input, CreditCardActivity.this).show();
					}
				} catch (Exception ex) {
					// Any exception while reading fields or calling the engine is only logged, and
					// nothing is shown to the user.
					Log.e(getClass().getName(), ex.getMessage(), ex);
				}
			}
		});
		
		
		// Rows are added in the order the user fills them: number, CVC, month, year, card type and
		// then the button.
		table.addView(numberView);
		table.addView(cvcView);
		table.addView(monthView);
		table.addView(yearView);
		table.addView(typeSpinnerView);
		table.addView(btn);
	
	}
	
	/**
	 * Returns true only when all four strings are non-null and non-empty. Content is not examined,
	 * so month "ab" and year "x" pass.
	 */
	private boolean check(BookingPaymentInstitute institute, String number, String cvc, String month, String year) {
		return number != null && cvc != null && month != null && year != null && number.length() > 0 && cvc.length() > 0 && (month.length() > 0 && year.length() > 0);
	}
	

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and -66 close this screen, both reported upward as 666. Any other result
		// leaves the form open for another try.
		if (resultCode == RESULT_OK || resultCode == -66) {
			Intent returnIntent = new Intent();
			setResult(666, returnIntent);
			finish();
		}
    }
	
}
