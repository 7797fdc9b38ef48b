/*
 * Drives a hotel booking flow: it builds the search form, sends each step to the server through
 * ConnectionTask, and turns the responses into dialogs, detail rows and list cells. A search first
 * asks for matching locations. One location is chosen automatically, or the user picks one from a
 * list, and that request's results open MapListActivity. Booking may need wallet credentials or a
 * new account, then terms, and then sends the booking request. The connectionStep field is set
 * just before each request is executed, and handleResponse reads it to decide how the reply is
 * handled. The form views, dates and the inherited tv/cxt fields are shared across these calls.
 */
package com.brilavik.client.booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.brilavik.client.ActivityStarter;
import com.brilavik.client.CellFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.ImageDialog;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.controller.WalletController;
import com.brilavik.client.service.booking.MapListActivity;
import com.brilavik.client.settings.wallet.WalletEditor;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.booking.BookingRequest;
import com.brilavik.model.client.xml.booking.BookingResponse;
import com.brilavik.model.client.xml.booking.enums.BookingConnectionStep;
import com.brilavik.model.client.xml.booking.enums.BookingWorkflowType;
import com.brilavik.model.client.xml.booking.model.item.BookingItem;
import com.brilavik.model.client.xml.booking.model.item.HotelBookingItem;
import com.brilavik.model.client.xml.booking.payment.BookingPaymentInfo;
import com.brilavik.model.client.xml.companydata.BookingInvoiceOffice;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ly.count.android.api.Countly;

public class HRSBookingEngine extends BookingEngine {
    // SUPER
    public static final int TYPE = 1;
    /**
     * Passed as the booking type argument of the initial search request built in searchForOffers.
     */
    private final int BOOKING_TYPE = 3;

    // VIEW VARS
    private EditText cityEdit;
    private Calendar fromDate;
    private Calendar toDate;
    private Spinner spinner;

    // COMPRISES THE STEPS OF BOOKING PROCEDURE
    private int connectionStep;
    /**
     * Preference key under which the chosen office id is saved in BOOKING_SETTINGS_STORE. The same
     * key is handed to the office spinner builder in createFormView.
     */
    private static final String LASTCHOICE_KEY = "lastchoice_hrs";
    /**
     * Values for connectionStep. searchForOffers sets 0 and selectedLocation sets 1.
     * createMyHRSAccount sets 2 and book sets 3, each just before starting its ConnectionTask.
     * handleResponse compares against these to pick its branch.
     */
    private static final int LOCATION_SELECTION = 0;
    private static final int LOCATION_SELECTION_2 = 1;
    private static final int ACCOUNT_CREATION = 2;
    private static final int BOOKING = 3;

    // INTERNAL VARS
    private String myhrs_new_account_password = null;
    /**
     * Set together by createMyHRSAccount before the account request is sent. The ACCOUNT_CREATION
     * branch of handleResponse reads them to build the wallet entry, and it saves nothing if
     * either is still null.
     */
    private String myhrs_new_account_username = null;


    //---------------------------------CONSTRUCTOR------------------------------------------------------
    public HRSBookingEngine() {
        // Registers this engine with type TYPE (1), the name "HRS" and its logo drawable.
        // getName() later returns this name for the initial request.
        super(TYPE, "HRS", R.drawable.logo_hrs);
    }

    /**
     * Lets a caller supply its own type, name and icon instead of the defaults.
     */
    public HRSBookingEngine(int type, String name, int icon) {
        super(type, name, icon);
    }


    //---------------------------------INITIAL SEARCH---------------------------------------------------

    @Override
    public List<View> createFormView(final TableView tv) {
        // Builds the form rows in this order: city input, date range row, customer-number header,
        // office spinner, a blind separator, then the search button. cityEdit, spinner, fromDate
        // and toDate are kept in fields because searchForOffers, selectedLocation and
        // handleResponse read them later.
        Context cxt = tv.getContext();
        // create the dates from and to
        fromDate = Calendar.getInstance();
        toDate = Calendar.getInstance();
        // Defaults to a one-night stay starting tomorrow. If today is the 10th, fromDate becomes
        // the 11th and toDate the 12th.
        fromDate.add(Calendar.DAY_OF_YEAR, 1);
        toDate.add(Calendar.DAY_OF_YEAR, 2);

        List<View> table = new ArrayList<View>();
        // create city input
        View city = tv.createEditView(R.string.lbl_city, false);
        city.setBackgroundColor(Color.WHITE);
        cityEdit = (EditText) city.findViewById(R.id.editText);
        cityEdit.setSingleLine();
        cityEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only the capitalise-sentences flag is set as the input type, and the IME action is Done,
        // so the keyboard closes instead of moving on.
        cityEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        cityEdit.requestFocus();
        table.add(city);

        // create departure and arrival
        CellFactory cf = new CellFactory(cxt);
        final View fromToView = cf.createFromToDateView();
        // The picker writes straight into the fromDate and toDate Calendar objects held in the
        // fields, so the search reads whatever range was last accepted.
        fromToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker(tv, fromToView, fromDate, toDate);
            }
        });
        formatDateButton(fromToView, fromDate, toDate);
        table.add(fromToView);

        // create account number selection
        View spinnerHeader = tv.createListHeader(R.string.lbl_customer_number);
        spinnerHeader.setBackgroundColor(Color.WHITE);
        table.add(spinnerHeader);
        // Built with the same preference key that searchForOffers writes to. The spinner's
        // selected item is cast to BookingInvoiceOffice wherever it is read.
        View spinnerView = createOfficeSpinnerAndShowDialogIfNoOfficePreselection("hrs", cxt, LASTCHOICE_KEY, tv);
        spinnerView.setBackgroundColor(Color.WHITE);
        spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
        table.add(spinnerView);

        // create search button
        table.add(cf.createBlindSeparator());
        View search = cf.createButtonRow(R.string.search, R.drawable.suchen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current form values only when tapped, not when the form is built.
                searchForOffers(tv);
            }
        });

        table.add(search);
        return table;
    }

    /**
     * Both the OK button and dismissing the dialog run the selected dates through dateSelected. OK
     * closes the dialog only when dateSelected returns true, so a single selected day keeps it
     * open. Any other dismissal still applies a complete range.
     */
    protected void showDatePicker(final TableView parent, final View fromToView, final Calendar fromDate, final Calendar toDate) {
        final Dialog datePicker = createDatePicker(parent, fromDate, toDate);
        Button okButton = (Button) datePicker.findViewById(R.id.positiveButton);
        LinearLayout layout = (LinearLayout) datePicker.findViewById(R.id.customcontent);
        // Expects createDatePicker to place the CalendarPickerView as the first child of the
        // customcontent layout.
        final CalendarPickerView calendar = (CalendarPickerView) layout.getChildAt(0);

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Date> dates = calendar.getSelectedDates();
                boolean dismiss = dateSelected(
                        dates, fromToView, fromDate, toDate);
                if (dismiss) {
                    datePicker.dismiss();
                }
            }
        };
        okButton.setOnClickListener(ocl);

        DialogInterface.OnDismissListener odl = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                List<Date> dates = calendar.getSelectedDates();
                boolean dismiss = dateSelected(
                        dates, fromToView, fromDate, toDate);
                if (dismiss) {
                    datePicker.dismiss();
                }
            }
        };
        datePicker.setOnDismissListener(odl);
        datePicker.show();
    }

    /**
     * Returns whether the picker may close. With two or more dates, the first becomes the start
     * and the last the end: a selection of Mon, Tue and Wed gives Mon to Wed, and the date row is
     * redrawn.
     */
    protected boolean dateSelected(List<Date> dates, View fromToView, Calendar fromDate, Calendar toDate) {
        boolean dismiss = false;
        if (dates != null && (dates.size() >= 2)) {
            fromDate.setTime(dates.get(0));
            toDate.setTime(dates.get(dates.size() - 1));
            formatDateButton(fromToView, fromDate, toDate);
            dismiss = true;
        } else if (dates != null && (dates.size() == 1)) {
            // have to wait for the user to select the end date as well
            dismiss = false;
        } else {
            // A null or empty selection allows closing but leaves both Calendars and the date row
            // unchanged.
            dismiss = true;
        }
        return dismiss;
    }

    /**
     * Fills the four text views of the date row: weekday and day/month for each end, using the
     * inherited sdfDayOfWeek and sdfDayMonth formatters.
     */
    private void formatDateButton(View fromToView, Calendar fromDate, Calendar toDate) {
        TextView fromWeekDayView = (TextView) fromToView
                .findViewById(R.id.fromWeekDay);
        TextView fromDateView = (TextView) fromToView.findViewById(R.id.fromDate);
        TextView toWeekDayView = (TextView) fromToView.findViewById(R.id.toWeekDay);
        TextView toDateView = (TextView) fromToView.findViewById(R.id.toDate);
        fromWeekDayView.setText(sdfDayOfWeek.format(fromDate.getTime()));
        fromDateView.setText(sdfDayMonth.format(fromDate.getTime()));
        toWeekDayView.setText(sdfDayOfWeek.format(toDate.getTime()));
        toDateView.setText(sdfDayMonth.format(toDate.getTime()));
    }

    @Override
    public void searchForOffers(final TableView tv) {
        // The inherited tv and cxt fields are refreshed here because handleResponse and later
        // steps use them for dialogs and intents.
        this.tv = tv;
        this.cxt = tv.getApplicationContext();
        String city = cityEdit.getText().toString();
        BookingInvoiceOffice bookingInvoiceOffice = (BookingInvoiceOffice) spinner.getSelectedItem();
        //store the office for the next visit
        SharedPreferences settings = cxt.getSharedPreferences("BOOKING_SETTINGS_STORE", Context.MODE_PRIVATE);
        // commit() writes the preference synchronously, so the last chosen office is stored before
        // the request starts.
        settings.edit().putInt(LASTCHOICE_KEY, bookingInvoiceOffice.getId()).commit();
        Log.d(getClass().getName(), "SEARCH:"
                + "\n\t" + city
                + "\n\t" + fromDate + " - " + toDate
                + "\n\t" + bookingInvoiceOffice.getName()
        );
        // The request carries the city text, both Calendars, and the office's number. The office's
        // id is used only for the preference.
        BookingRequest bookingRequest = new BookingRequest(BookingConnectionStep.INITIAL_REQUEST, this.getName(), BOOKING_TYPE, city, fromDate, toDate, bookingInvoiceOffice.getNumber(), cxt);
        // Zero equals LOCATION_SELECTION, so the reply is treated as a list of location options.
        connectionStep = 0;
        try {
            tv.showLoadingDialog();
            // Any exception while showing the loading dialog or starting the task is only logged.
            new ConnectionTask().execute(bookingRequest);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }


    //---------------------------------HANDLE RESPONSES-------------------------------------------------

    @Override
    public List<View> createDetails(final BookingItem bookingItem, final BookingResponse bookingResponse, final XMLDate fromDate, final XMLDate toDate, final Bitmap picture, final TableView tv, final String officeID) {
        // Builds the detail rows for one hotel. The rows are a header, a picture or placeholder,
        // price, a payment notice and the book button. Check-in/out dates and a details section
        // follow, holding only the contact fields that are non-empty. The counter i is handed to
        // each row helper in turn.
        final HotelBookingItem hotel = (HotelBookingItem) bookingItem;
        List<View> table = new ArrayList<View>();

        this.tv = tv;
        this.cxt = tv.getContext();

        CellFactory cellFactory = new CellFactory(tv.getContext());
        // The header row is coloured with index 0. The price row also receives 0, because i++
        // hands over the value before incrementing.
        int i = 0;
        TableRow tr = (TableRow) tv.inflater.inflate(
                R.layout.details_header_row, null);
        TextView label = (TextView) tr.findViewById(R.id.details_header_label);
        label.setText(hotel.getName());
        label.setTypeface(Typeface.DEFAULT_BOLD);
        int iconID = R.drawable.ng_hotel;
        if (iconID > 0) {
            ImageView icon = (ImageView) tr.findViewById(R.id.details_header_icon);
            icon.setImageResource(iconID);
        }
        tr = (TableRow) cellFactory.setBgColor(tr, i);
        table.add(tr);

        View v;
        // Without a picture a 5-unit placeholder is added and marked with the inherited
        // IMAGE_VIEW_PLACE_HOLDER_TAG. Tapping a real picture opens it in an ImageDialog.
        if (picture != null) {
            v = cellFactory.createImageCell(picture, picture.getWidth(),
                    picture.getHeight());
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    ImageDialog imgdialog = new ImageDialog(tv, picture);
                    imgdialog.show();
                }

            });
            table.add(v);
        } else {
            v = cellFactory.createPlaceHolder(5);
            v.setTag(IMAGE_VIEW_PLACE_HOLDER_TAG);
            table.add(v);
        }
        if (hotel.getPrice() != null) {
            String s = hotel.getPrice().trim();
            // The price string is trimmed before display; a null price adds no row.
            table.add(createPriceCell(tv, s, i++));
        }
        // Shown only when the hotel requires payment, the same flag bookingClicked uses to demand
        // wallet credentials.
        if (hotel.getPaymentRequired()) {
            table.add(createPaymentRequiredRow(tv, cellFactory, i++));
        }

        table.add(cellFactory.createSeparator());

        // create a button
        v = cellFactory.createButtonRow(R.string.cmd_book, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values captured by createDetails are passed through unchanged, so the
                // booking uses the response and office this screen was built from.
                bookingClicked(tv, bookingResponse, bookingItem, fromDate, toDate, officeID);
            }
        });

        table.add(v);

        // dates
        table.add(cellFactory.createSeparator());
        table.add(cellFactory.createListHeader(R.string.hotel_checkin,
                R.string.hotel_checkout, 25));
        String dateDayMonth = (hotel.getBeginDate().getDateDayMonth());
        String dateDayMonth2 = (hotel.getEndDate().getDateDayMonth());
        table.add(cellFactory.createFromToRow(dateDayMonth, "", dateDayMonth2, "", i++));
        table.add(cellFactory.createSeparator());
        // other details
        List<View> details = new ArrayList<View>();
        // A map link counts only when the URL is non-null and non-empty. The flag is also passed
        // to the address row builder.
        boolean hasMap = hotel.getDestinationMapURL() != null
                && hotel.getDestinationMapURL().length() > 0;

        if (hotel.getDestinationAddress() != null && hotel.getDestinationAddress().length() > 0) {
            // Tapping the address records a Countly "HOTEL_MAP" event with count 1, then opens the
            // map URL with a generic VIEW intent.
            details.add(cellFactory.createTwoLine(cxt
                            .getString(R.string.hotel_address), hotel
                            .getDestinationAddress(), i++, hasMap));
            if (hasMap) {
                v = details
                        .get(details.size() - 1);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Countly.sharedInstance().recordEvent("HOTEL_MAP", 1);
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(hotel.getDestinationMapURL()));
                        tv.startActivity(intent);
                    }
                });
            }
        }
        // The phone row is always built with the flag set to true and gets the TableView's
        // CallServiceListener for that number. The fax row gets no click handler.
        if (hotel.getDestinationPhone() != null && hotel.getDestinationPhone().length() > 0) {
            details.add(cellFactory.createTwoLine(R.string.hotel_tel,
                    hotel.getDestinationPhone(), i++, true));
            details
                    .get(details.size() - 1)
                    .setOnClickListener(
                            tv.new CallServiceListener(hotel
                                    .getDestinationPhone()));
        }
        if (hotel.getDestinationFax() != null && hotel.getDestinationFax().length() > 0) {
            details.add(cellFactory.createTwoLine(R.string.hotel_fax,
                    hotel.getDestinationFax(), i++));
        }
        if (hotel.getDestinationEMail() != null
                && hotel.getDestinationEMail().length() > 0) {
            details.add(cellFactory.createTwoLine(R.string.lbl_email,
                    hotel.getDestinationEMail(), i++, true));
            final View view = details.get(details.size() - 1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.openMail(hotel.getDestinationEMail());
                }
            });

        }
        if (hotel.getDetails() != null && hotel.getDetails().length() > 0) {
            details.add(cellFactory.createTwoLine(R.string.details, hotel
                    .getDetails(), i++));
        }
        // The Details header is added only when at least one contact or details row was built.
        if (details.size() > 0) {
            table.add(cellFactory.createListHeader(R.string.details));
            table.addAll(details);
        }
        return table;
    }

    /**
     * Entry point of the booking flow. When the hotel requires payment, credentials come from the
     * HRS_ACCOUNT wallet entry. Without payment, empty username and password go straight to the
     * terms step.
     */
    @Override
    public void bookingClicked(final TableView tableView, final BookingResponse response, final BookingItem bookingItem, final XMLDate fromDate, final XMLDate toDate, final String officeID) {
        tv = tableView;
        cxt = tv.getContext();
        HotelBookingItem hotelBooking = (HotelBookingItem) bookingItem;
        if (hotelBooking.getPaymentRequired()) {
            Log.d(this.TAG, "PAYMENT REQUIRED");
            WalletController wc = WalletController.getInstance(tv.getContext());
            WalletEntry wallet = wc.getWalletEntry(tv.getContext(), WalletController.HRS_ACCOUNT);
            // With no stored entry the dialog offers two choices. Yes opens the wallet editor to
            // enter an existing account, and the second button opens the account-creation form.
            if (wallet == null) {
                Log.d(this.TAG, "NO WALLET ENTRY");
                Dialog dialog = DialogFactory.getAlert("myHRS", R.string.myhrsaccountavailable, false, tableView);
                Button yesButton = (Button) dialog.findViewById(R.id.positiveButton);
                Button newButton = (Button) dialog.findViewById(R.id.negativeButton);
                yesButton.setText(R.string.yes);
                newButton.setText(R.string.createnewhrsaccount);
                newButton.setVisibility(View.VISIBLE);

                // Opens WalletEditor with type HRS_ACCOUNT under request code 1. This dialog does
                // not dismiss itself, and booking does not resume from here.
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(cxt, WalletEditor.class);
                        Bundle bundle = new Bundle();
                        String type = WalletController.HRS_ACCOUNT;
                        bundle.putString("type", type);
                        intent.putExtras(bundle);
                        tv.startActivityForResult(intent, 1);
                    }
                });
                // Passes the response and office on so the creation request can be tied to this
                // search.
                newButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showCreateMyHRSAccountView(response, officeID);
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            } else {
                Log.d(this.TAG, "WALLET ENTRY FOUND");
                String username = wallet.getUsername();
                String password = wallet.getPassword();
                showTerms(tv, response, bookingItem, fromDate, toDate, officeID, username, password);
            }
        } else {
            showTerms(tv, response, bookingItem, fromDate, toDate, officeID, "", "");
        }
    }

    /**
     * Precondition: the item must have at least one payment info entry, because the first one's
     * payment type is always read. The terms dialog is used only when the first terms entry exists
     * and is non-null. Otherwise the plain confirmation alert is shown.
     */
    private void showTerms(final TableView tv, final BookingResponse response, final BookingItem bookingItem, final XMLDate xmlFromDate, final XMLDate xmlToDate, final String officeID, final String username, final String password) {
        BookingPaymentInfo paymentInfo = bookingItem.getPaymentInfoList().get(0);
        if ((bookingItem.getTermsAndConditionList() != null) &&
                (bookingItem.getTermsAndConditionList().size() > 0) &&
                (bookingItem.getTermsAndConditionList().get(0) != null)) {
            Log.d(this.TAG, "TERMS FOUND");
            // The empty-string arguments fill parameter slots that book ignores. Only the office,
            // payment type and credentials carry values here.
            showTermsDialog(tv, response, bookingItem, xmlFromDate, xmlToDate, officeID, "", paymentInfo.getPaymentType(), username, password, "", "");
        } else {
            Log.d(this.TAG, "NO TERMS FOUND");
            showReallyBookAlert(tv, response, bookingItem, xmlFromDate, xmlToDate, officeID, "", paymentInfo.getPaymentType(), username, password, "", "");
        }
    }

    /**
     * Receives the confirmed booking back from the terms or confirmation dialog. Of the string
     * arguments only office id, username and password are used. type and the three extra strings
     * are not read.
     */
    @Override
    public void book(TableView _tv, BookingResponse response, BookingItem _bookingItem, XMLDate fromDate, XMLDate toDate, String _officeID, String type, String _useless3_, String _username, String _password, String _useless_, String _useless2_) {
        tv = _tv;
        cxt = tv.getContext();
        HotelBookingItem bookingItem = (HotelBookingItem) _bookingItem;
        String officeID = _officeID;
        String username = _username;
        String password = _password;
        // The item id, the earlier response, the credentials and the office go into a single
        // ITEM_BOOKING request.
        BookingRequest bookingRequest = new BookingRequest(BookingConnectionStep.ITEM_BOOKING, bookingItem.getItemId(), response, username, password, bookingItem, officeID);

        try {
            // Set before the task starts so the reply takes the BOOKING branch of handleResponse.
            connectionStep = BOOKING;
            tv.showLoadingDialog();
            new ConnectionTask().execute(bookingRequest);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * A response code of 2 is checked first, whatever the current step, and shows an error dialog
     * chosen by error category. Otherwise the reply is routed by connectionStep. Every exception
     * thrown inside is caught and logged, so a failure here shows nothing to the user.
     */
    @Override
    public void handleResponse(final BookingResponse result) {
        try {
            // check for errors
            if (result.getResponseCode() == 2) {
                // Category 26 shows the account-data-invalid warning. Its button opens
                // WalletEditor for the stored HRS_ACCOUNT entry by id, using request code 1.
                if (result.getErrorCategory() == 26) {
                    final Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.account_data_invalid, tv);
                    View b = dialog.findViewById(R.id.positiveButton);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            WalletController wc = WalletController.getInstance(tv.getContext());
                            WalletEntry entry = wc.getWalletEntry(tv.getContext(), WalletController.HRS_ACCOUNT);
                            Intent intent = new Intent(cxt, WalletEditor.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("wid", entry.getId());
                            intent.putExtras(bundle);
                            tv.startActivityForResult(intent, 1);
                            dialog.cancel();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                } else if ((result.getErrorCategory() == 27) ||
                        (result.getErrorCategory() == 15)) {
                    // For categories 27 and 15 the server's own description is shown, and the
                    // button opens the login URL from the response's extra info.
                    final Dialog dialog = DialogFactory.getAlert(R.string.warning, result.getErrorDescription(), tv);
                    View b = dialog.findViewById(R.id.positiveButton);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            redirectToMyHRSWebsite(tv, result);
                            dialog.cancel();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    Dialog ad = DialogFactory.getAlert(R.string.warning,
                            R.string.msg_server_error, tv);
                    ad.show();
                }
            } else if (connectionStep == LOCATION_SELECTION) {
                // More than one option shows a chooser, and exactly one is selected without
                // asking. Null or empty shows the location-not-found warning.
                List<BookingItem> cityOptions = result.getToOptions();
                if (cityOptions != null && cityOptions.size() > 1) {
                    showLocations(cityOptions, result);
                } else if (cityOptions != null && cityOptions.size() == 1) {
                    // simulate selection of first and only option
                    selectedLocation(cityOptions.get(0), result);
                } else {
                    Dialog ad = DialogFactory.getAlert(R.string.warning,
                            R.string.locationnotfound, tv);
                    ad.show();
                }
            } else if (connectionStep == LOCATION_SELECTION_2) {
                // Any pre-selected items hand the whole response, serialised to XML, to
                // MapListActivity with request code 0 and the preselection flag set.
                List<BookingItem> items = result.getBookingsPreSelection();
                if (items != null && items.size() > 0) {
                    String xml = result.toXML(tv);
                    // The office is read from the spinner at reply time, so a change made while
                    // the request ran is what gets passed on.
                    BookingInvoiceOffice bi = (BookingInvoiceOffice) spinner.getSelectedItem();
                    Intent i = new Intent(cxt, MapListActivity.class);
                    i.putExtra("response", xml);
                    i.putExtra("response", xml);
                    i.putExtra("preselection", true);
                    // The Calendars are sent as XMLDate strings built from their millisecond
                    // values.
                    i.putExtra("fromDate", new XMLDate(fromDate.getTimeInMillis()).toString());
                    i.putExtra("toDate", new XMLDate(toDate.getTimeInMillis()).toString());
                    i.putExtra("officeID", bi.getNumber());
                    tv.startActivityForResult(i, 0);
                } else {
                    Dialog ad = DialogFactory.getAlert(R.string.warning,
                            R.string.locationnotfound, tv);
                    ad.show();
                }

            } else if (connectionStep == ACCOUNT_CREATION) {
                // Only response code 1 counts as success here; every other non-2 code shows the
                // generic server error.
                if (result.getResponseCode() == 1) {
                    if ((myhrs_new_account_password != null) && (myhrs_new_account_username != null)) {
                        WalletEntry we = new WalletEntry();
                        we.setUsername(myhrs_new_account_username);
                        we.setPassword(myhrs_new_account_password);
                        // The new entry is stored under the HRS_ACCOUNT name, marked unique and
                        // given type 1. bookingClicked looks entries up under that same name.
                        we.setName(WalletController.HRS_ACCOUNT);
                        we.setUnique(true);
                        we.setType(1);
                        WalletController.getInstance(tv.getApplicationContext()).insert(tv.getApplicationContext(), we);
                        final Dialog dialog = DialogFactory.getAlert(R.string.lbl_success, R.string.myhrsaccountcreationsuccessful, tv);
                        View button = dialog.findViewById(R.id.positiveButton);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                redirectToMyHRSWebsite(tv, result);
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    Dialog ad = DialogFactory.getAlert(R.string.warning,
                            R.string.msg_server_error, tv);
                    ad.show();
                }
            } else if (connectionStep == BOOKING) {
                Dialog ad;
                // Success needs both flags; a booking that is booked but not finished still shows
                // the failure alert.
                if (result.isBooked() && result.isBookingFinished()) {
                    ad = DialogFactory.getAlert(R.string.lbl_success, R.string.booking_success, tv);
                    View view = ad.findViewById(R.id.positiveButton);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ActivityStarter.startActivityForResult(tv, 18);
                            // space 18 only syncs and hands back no result: the booking screen closes the chain itself
                            tv.setResult(666);
                            tv.finish();
                        }
                    });
                } else {
                    ad = DialogFactory.getAlert(R.string.lbl_warning, R.string.booking_failed, tv);
                }
                ad.show();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Opens the login URL from the response's extra info in a browser intent. A missing extra info
     * or URL throws, and the exception is caught and only logged.
     */
    private void redirectToMyHRSWebsite(TableView tv, BookingResponse result) {
        try {
            String url = result.getExtraInfo().getLoginURL();
            Uri uri;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.parse("http://" + url);
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            tv.startActivity(i);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Sends the chosen location back as a pre-selection request. The same city and item id fill
     * both the from and to slots, and both Calendars are converted to XMLDate.
     */
    private void selectedLocation(BookingItem bookingItem,
                                  BookingResponse response) {
        String city = bookingItem.getDestinationCity();
        String index = bookingItem.getItemId();
        BookingInvoiceOffice bi = (BookingInvoiceOffice) spinner
                .getSelectedItem();
        BookingRequest bookingRequest = new BookingRequest(BookingConnectionStep.ITEM_PRE_SELECTION, city, index,
                new XMLDate(fromDate.getTimeInMillis()), city, index,
                new XMLDate(toDate.getTimeInMillis()), response, bi.getNumber(), cxt);

        // Set before the task starts so the reply takes the pre-selection branch and opens the map
        // list.
        connectionStep = LOCATION_SELECTION_2;
        try {
            tv.showLoadingDialog();
            new ConnectionTask().execute(bookingRequest);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

    }

    /**
     * Lists the options with ArrayAdapter, so each row shows the item's toString(). A tap selects
     * the option at the tapped position.
     */
    private void showLocations(final List<BookingItem> cityOptions,
                               final BookingResponse response) {
        ListAdapter adapter = new ArrayAdapter<BookingItem>(tv.getContext(),
                R.layout.simple_list_item, cityOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(tv);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                selectedLocation(cityOptions.get(item), response);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Builds one row for the result list: name, address, price and one star icon per star. The row
     * is coloured by its position i.
     */
    @Override
    public View createListCell(final BookingItem item, TableView tableView, int i) {
        this.tv = tableView;
        this.cxt = tv.getApplicationContext();
        HotelBookingItem hbi = (HotelBookingItem) item;

        LinearLayout tr = (LinearLayout) tableView.getLayoutInflater().inflate(R.layout.details_booking, null);
        TextView text = (TextView) tr.findViewById(R.id.name);
        TextView address = (TextView) tr.findViewById(R.id.address);
        TextView price = (TextView) tr.findViewById(R.id.price);
        LinearLayout stars = (LinearLayout) tr.findViewById(R.id.starsView);

        try {
            // A stars value that is not a plain integer, null included, throws inside the try and
            // is logged, so no stars are drawn. "4" adds four 40x40 star images.
            int starCount = Integer.parseInt(hbi.getStars());
            for (int j = 0; j < starCount; j++) {
                ImageView imgv = new ImageView(cxt);
                imgv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
                imgv.setImageResource(R.drawable.star);
                stars.addView(imgv);
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        text.setText(hbi.getName());
        address.setText(hbi.getDestinationAddress());
        price.setText(item.getPrice());
        // The returned view is the one produced by the TableView's background-colour helper.
        LinearLayout coloredRow = (LinearLayout) tv.setBgColor(tr, i);
        return coloredRow;

    }

    /**
     * Shows a full-width form with username, password and repeated password fields. OK hands the
     * values to createMyHRSAccount and closes the form only when that returns true.
     */
    private void showCreateMyHRSAccountView(final BookingResponse response, final String officeID) {
        final Dialog createDialog = new Dialog(tv,
                R.style.MyDialogTheme);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = createDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // The window keeps its other attributes but is stretched to full width and wrapped in
        // height.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        try {
            // On API 14 and later, the view after the title in the title's parent is recoloured
            // with the separator colour.
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                TextView tt = (TextView) (createDialog.findViewById(android.R.id.title));
                ((ViewGroup) tt.getParent()).getChildAt(1).setBackgroundColor(tv.getResources().getColor(R.color.seperatorcolor));
            }
        } catch (Exception e) {
            // the title separator color is optional
        }

        createDialog.setContentView(R.layout.custom_dialog);
        createDialog.setTitle(R.string.createnewhrsaccount);

        TextView t = (TextView) createDialog.findViewById(R.id.text);
        t.setVisibility(View.GONE);

        LinearLayout layout = (LinearLayout) createDialog
                .findViewById(R.id.customcontent);

        final EditText username = new EditText(tv);
        username.setPadding(10, 5, 10, 10);
        final EditText pw = new EditText(tv);
        pw.setPadding(10, 5, 0, 10);
        pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final EditText pw_rep = new EditText(tv);
        pw_rep.setPadding(10, 5, 0, 10);
        pw_rep.setTransformationMethod(PasswordTransformationMethod.getInstance());


        // Spacers of 15, 35, 10 and 15 units separate the labelled fields. The heights are passed
        // straight to createPlaceholder.
        layout.addView(createPlaceholder(15));

        layout.addView(createSmallTextView(R.string.lbl_username));
        layout.addView(username);
        layout.addView(createPlaceholder(35));
        layout.addView(createSmallTextView(R.string.lbl_password));
        layout.addView(pw);

        layout.addView(createPlaceholder(10));
        layout.addView(createSmallTextView(R.string.lbl_repeat_password));
        layout.addView(pw_rep);

        layout.addView(createPlaceholder(15));

        Button okButton = (Button) createDialog.findViewById(R.id.positiveButton);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String user = username.getText().toString();
                String pw1 = pw.getText().toString();
                String pw2 = pw_rep.getText().toString();

                // The form stays open when the function returns false, which happens only when the
                // two passwords differ.
                if (createMyHRSAccount(user, pw1, pw2, response, officeID)) {
                    createDialog.cancel();
                }
            }
        });

        Button cancelButton = (Button) createDialog.findViewById(R.id.negativeButton);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.cancel();
            }
        });

        createDialog.show();
    }

    /**
     * Builds a left-padded 16-unit label in the app's label colour for the form fields.
     */
    private View createSmallTextView(int text) {
        TextView textView = new TextView(tv.getContext());
        textView.setText(text);
        textView.setPadding(10, 0, 0, 0);
        textView.setTextSize(16.0F);
        textView.setTextColor(tv.getResources().getColor(R.color.labelColor));
        return textView;
    }

    /**
     * Builds an empty full-width view of the given height for vertical spacing.
     */
    private View createPlaceholder(int height) {
        View placeHolder = new View(tv);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        placeHolder.setLayoutParams(ll);
        return placeHolder;
    }

    /**
     * Returns whether the form may close. Non-empty matching passwords start the account request.
     * Differing passwords show a check-input warning and return false. If any field is empty no
     * request is sent and true is returned.
     */
    private boolean createMyHRSAccount(String user, String pw1, String pw2, BookingResponse response, String officeID) {

        if (user.length() > 0 && pw1.length() > 0 && pw2.length() > 0) {

            if (!pw1.equals(pw2)) {
                Dialog ad = DialogFactory.getAlert(R.string.warning, R.string.check_input, false, tv);
                ad.show();
                return false;
            } else {
                BookingRequest bookingRequest = new BookingRequest(BookingWorkflowType.CREATE_ACCOUNT, user, pw1, officeID, response, cxt);

                // those are used later to create the wallet account
                myhrs_new_account_password = pw1;
                myhrs_new_account_username = user;

                // Set before the task starts so the reply takes the account-creation branch, which
                // stores the credentials kept just above.
                connectionStep = ACCOUNT_CREATION;
                try {
                    tv.showLoadingDialog();
                    new ConnectionTask().execute(bookingRequest);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                }
            }
        }
        return true;
    }
}
