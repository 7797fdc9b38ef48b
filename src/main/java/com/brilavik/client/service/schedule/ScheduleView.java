/*
 * Lets the user enter a departure, an arrival and a date (optionally a time), then requests a
 * flight plan or a rail plan for them and opens ScheduleListView with the result. The fields from,
 * to and fromDate hold the current input: text watchers, spinners and picker callbacks update
 * them, and createView rebuilds the whole table from them. search runs the request on a worker
 * thread and posts a Message to myViewUpdateHandler, which passes a successful reply to
 * handleResponse on the UI thread. A reply that carries candidate station lists instead of results
 * fills depOptions or arrOptions, and the form is rebuilt with spinners in place of the text
 * fields.
 */
package com.brilavik.client.service.schedule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.squareup.timessquare.CalendarPickerView;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DatePickerFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.synch.FlightPlanConnection;
import com.brilavik.client.connection.synch.RailPlanConnection;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.client.utils.android.ACAirport;
import com.brilavik.client.utils.android.AirportController;
import com.brilavik.model.client.xml.GeneralResponse;
import com.brilavik.model.client.xml.railplan.RailPlanResponse;
import com.brilavik.model.client.xml.schedule.ScheduleResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import ly.count.android.api.Countly;

public class ScheduleView extends TableView{

    /**
     * Values of type, choosing which connection search uses and which Countly label is recorded.
     */
    public static final int FLIGHT_PLAN = 0;
    public static final int RAIL_PLAN = 1;
    /**
     * Shared formatters for the two buttons: a two-digit day, month and year joined by dots, and a
     * 24-hour time such as 14:05.
     */
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Intent extra keys read in onCreate: a start time in epoch milliseconds, and the departure
     * and arrival texts.
     */
    public static String FROM_DATE_KEY = "FROM_DATE";
    public static String FROM_KEY = "FROM";
    public static String TO_KEY = "TO";

    /**
     * Current plan kind, changed only by the switcher buttons; it decides whether autocomplete is
     * attached and which request search sends.
     */
    private int type = FLIGHT_PLAN;
    /**
     * Filled from the "rail_plan" permission in onCreate; it controls whether the switcher is
     * shown and which help key is used.
     */
    private boolean hasRailplan = false;


    /**
     * Autocomplete adapter over the airport list; it is attached to the text fields only while
     * type is FLIGHT_PLAN.
     */
    private ArrayAdapter<ACAirport> acAdapter;

    /**
     * Requested departure moment; date and time pickers change only their own fields of this
     * Calendar, leaving the rest as they were.
     */
    protected Calendar fromDate;

    private AutoCompleteTextView fromEditText;
    private AutoCompleteTextView toEditText;
    protected Button dateButton;
	protected Button timeButton;

    /**
     * Current departure and arrival text, kept in step with the text fields or spinners and passed
     * to format before a request.
     */
    protected String from;
    protected String to;

    private List<ACAirport> airports;
    /**
     * Candidate names from a previous ScheduleResponse; when non-empty, createView shows a spinner
     * instead of the text field for that side, and the clear button resets both to null.
     */
    protected List<String> depOptions;
    protected List<String> arrOptions = null;


    /**
     * Adds a search icon to the inherited action bar items; it runs the same search as the in-form
     * button.
     */
    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = super.getActionBarItems();
        actionBarItems.add(new ActionBarItem(R.drawable.suchen, getString(R.string.search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        }));
        return actionBarItems;
    }

    /**
     * With rail permission the help key is the runtime simple class name, so a subclass looks up
     * its own text; otherwise the fixed key "FlightScheduleView" is used. A %s placeholder in the
     * text is filled with the combined flight/rail plan label.
     */
    @Override
    protected String getHelp() {
        String help;
        if(hasRailplan){
            help = helpController.getHelpText(ScheduleView.this.getClass().getSimpleName());
        } else {
            help = helpController.getHelpText("FlightScheduleView");
        }
        if(help!=null && help.contains("%s")) {

            help = String.format(help, getString(R.string.em_flight_rail_plan));
        }
        return help;
    }

    /**
     * Reads the permission, the airport list and the intent extras into fields before calling
     * super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceStat) {
        Intent bundle = getIntent();

        hasRailplan = PermissionController.getInstance(getContext()).isAllowed("rail_plan",getContext());

        airports = AirportController.getInstance().getAirportList(getApplicationContext());

        acAdapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1, airports);

        // A missing FROM_DATE extra yields -1, and the start then defaults to the current moment
        // plus one day; any value of zero or more is taken as epoch milliseconds.
        long dateMillis = bundle.getLongExtra(FROM_DATE_KEY, -1);
        fromDate = Calendar.getInstance();
        if(dateMillis>-1)
            fromDate.setTimeInMillis(dateMillis);
        else
            fromDate.add(Calendar.DAY_OF_MONTH, 1);
        from = bundle.getStringExtra(FROM_KEY);
        to = bundle.getStringExtra(TO_KEY);


        super.onCreate(savedInstanceStat);

    }

    /**
     * Rebuilds the form from scratch in this order: switcher (rail permission only), departure,
     * arrival, date/time row, search button, spacer, and the clear button only when option lists
     * exist. It can be called again at any time because it first removes every view from the
     * table.
     */
    @Override
    protected void createView() {
        table.removeAllViews();

        // Both text cells are created even when a spinner replaces one of them, so fromEditText
        // and toEditText are never null for the switcher listeners.
        View fromEdit = cellFactory.createTitleAutoEditView(R.string.lbl_from, from);
        fromEditText = (AutoCompleteTextView) fromEdit.findViewById(R.id.editText);
        fromEditText.setBackgroundResource(R.drawable.edit_text_style);
        fromEditText.requestFocus();

        View toEdit = cellFactory.createTitleAutoEditView(R.string.lbl_to, to);
        toEditText = (AutoCompleteTextView) toEdit.findViewById(R.id.editText);
        toEditText.setBackgroundResource(R.drawable.edit_text_style);

        if(hasRailplan){
            View switcherView = createSwitcher();
            table.addView(switcherView);
        }

        // A non-empty departure option list replaces free text with a spinner; choosing an entry
        // writes it straight into from.
        if (isNotEmpty(depOptions)) {
            View fromSpinnerView = createTitleSpinnerView(R.string.lbl_from,
                    depOptions, new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            Spinner spinner = (Spinner) parent;
                            from = (String)spinner.getSelectedItem();


                        }

                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
            table.addView(fromSpinnerView);
        } else {
            fromEditText.setSingleLine();

            if (from != null && from.length() > 0) {
                fromEditText.setText(from);
            }


            // Airport autocomplete is offered only for flight requests; in rail mode the field
            // stays plain text.
            if (type == FLIGHT_PLAN && acAdapter != null)
                fromEditText.setAdapter(acAdapter);

            fromEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Copies every edit into from, so search always sees the current text without
                // reading the view.
                public void afterTextChanged(Editable s) {
                    from = s.toString();
                }
            });
            // Makes the title focusable and selected; the title view is found by id three separate
            // times.
            fromEdit.findViewById(R.id.title).setFocusable(true);
            fromEdit.findViewById(R.id.title).setFocusableInTouchMode(true);
            fromEdit.findViewById(R.id.title).setSelected(true);
            table.addView(fromEdit);
        }

        if (isNotEmpty(arrOptions)) {
            View toSpinnerView = createTitleSpinnerView(R.string.lbl_to,
                    arrOptions, new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            Spinner spinner = (Spinner) parent;
                            to = (String)spinner.getSelectedItem();
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            table.addView(toSpinnerView);
        } else {
            toEditText.setSingleLine();

            // Here the adapter is attached before the saved text is set, the opposite order to the
            // departure field.
            if (type == FLIGHT_PLAN && acAdapter != null)
                toEditText.setAdapter(acAdapter);

            if (to != null && to.length() > 0) {
                toEditText.setText(to);
            }

            toEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    to = s.toString();
                }
            });
            table.addView(toEdit);
        }

        table.addView(createDateTimeCell());



        table.addView(createSearchCell());
        table.addView(cellFactory.createPlaceHolder(20));

        if (isNotEmpty(depOptions) || isNotEmpty(arrOptions)) {
            table.addView(createClearCell());
        }

    }

    /**
     * Reads the user setting that decides whether a separate time button is shown and whether the
     * flight request includes the time.
     */
    public boolean showDateAndTime(){
        return getBooleanSetting(R.string.schedule_date_time);
    }

    /**
     * Inflates a two-button row (date left, time right) when the time setting is on, else a single
     * button used for the date. timeButton is assigned only in the two-button case, which
     * formatButtons relies on by checking the same setting.
     */
    private View createDateTimeCell(){
        boolean showDateAndTime = showDateAndTime();
        LinearLayout tr;

        if(showDateAndTime)
            tr = (LinearLayout) inflater.inflate(R.layout.two_buttons_cell, null);
        else
            tr = (LinearLayout) inflater.inflate(R.layout.one_button_cell, null);

        dateButton = (Button) tr.findViewById(showDateAndTime?R.id.leftButton:R.id.button);
        dateButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                // The callback overwrites only year, month and day of fromDate and keeps its time,
                // then refreshes the button labels.
                newFragment.setUpdateInterface(new DatePickerFragment.UpdateDateTime() {
                    @Override
                    public void updatedateDate(int year, int month, int day) {
                        fromDate.set(Calendar.YEAR,year);
                        fromDate.set(Calendar.MONTH,month);
                        fromDate.set(Calendar.DAY_OF_MONTH,day);
                        formatButtons();
                    }
                });
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }

        });

        if(showDateAndTime) {
            timeButton = (Button) tr.findViewById(R.id.rightButton);
            timeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TimePickerFragment newFragment = new TimePickerFragment();
                    // Only hour and minute are replaced; seconds and milliseconds from the
                    // original Calendar stay as they were.
                    newFragment.setUpdateInterface(new TimePickerFragment.UpdateDateTime() {
                        @Override
                        public void updatedateTime(int hourOfTheDay, int minute) {
                            fromDate.set(Calendar.HOUR_OF_DAY,hourOfTheDay);
                            fromDate.set(Calendar.MINUTE,minute);
                            formatButtons();
                        }
                    });
                    newFragment.show(getSupportFragmentManager(), "timePicker");

                }

            });
        }
        formatButtons();

        LinearLayout tr1 = (LinearLayout) setBgColor(tr, 1);
        return tr1;
    }

    /**
     * Chooses a picker by screen height: 720 pixels or fewer use the platform DatePickerDialog,
     * taller screens a calendar dialog from DatePickerFactory whose first custom child is a
     * CalendarPickerView.
     */
    private void showDatePicker(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(metrics.heightPixels<=720){
            showOldDatePicker();
        } else {
            final Dialog datePicker = DatePickerFactory.createDatePicker(this, fromDate, null);
            final Button okButton = (Button) datePicker.findViewById(R.id.positiveButton);
            LinearLayout customlayout = (LinearLayout) datePicker.findViewById(R.id.customcontent);
            final CalendarPickerView calendar = (CalendarPickerView) customlayout.getChildAt(0);

            // Each date tap updates fromDate at once; the OK button only closes the dialog, so
            // closing it another way still keeps the last tapped date.
            calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    selectDate(date);
                }

                @Override
                public void onDateUnselected(Date date) {
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.dismiss();
                }
            });
            datePicker.show();
        }
    }


    /**
     * Platform date dialog starting on fromDate's day; the chosen day is passed on through
     * selectDate, which copies only the date fields.
     */
    private void showOldDatePicker() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectDate(myCalendar.getTime());
            }
        }, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Copies only year, month and day from the given Date into fromDate, so a time already chosen
     * survives a date change.
     */
    private void selectDate(Date date){
        Calendar c2 = GregorianCalendar.getInstance();
        c2.setTime(date);

        fromDate.set(Calendar.YEAR, c2.get(Calendar.YEAR));
        fromDate.set(Calendar.MONTH, c2.get(Calendar.MONTH));
        fromDate.set(Calendar.DAY_OF_MONTH, c2.get(Calendar.DAY_OF_MONTH));
        formatButtons();
    }

    /**
     * Replaces German umlauts and ß with two-letter ASCII spellings before sending, e.g. "Köln"
     * becomes "Koeln" and "Straße" becomes "Strasse"; all other characters pass through unchanged.
     */
    private String format(String string){
        return string
                .replace("ö", "oe")
                .replace("Ö", "Oe")
                .replace("ü", "ue")
                .replace("Ü", "Ue")
                .replace("Ä", "Ae")
                .replace("ä", "ae")
                .replace("ß", "ss");
    }

    /**
     * Validates the input, logs a usage event, shows the loading dialog and sends the request off
     * the UI thread. The airport strings and the Date are captured in final locals, so edits made
     * while the request runs do not change it.
     */
    private void search(){
        if (checkData(from, to, fromDate)) {
            final String depAirport = format(from);
            final String arrAirport = format(to);
            final Date date = fromDate.getTime();

            Countly.sharedInstance().recordEvent("TRANSPORT_PLAN", (type == FLIGHT_PLAN) ? "FLIGHT": "TRAIN", 1);

            showLoadingDialog();

            Thread t = new Thread() {
                public void run() {
                    // The worker always sends exactly one message: what 1 with the response in obj
                    // on success, or -100 for a null response or any Throwable; the handler
                    // dismisses the loading dialog in both cases.
                    Message m = new Message();
                    try {
                        GeneralResponse fresp;
                        if(type==FLIGHT_PLAN) {
                            FlightPlanConnection trec = new FlightPlanConnection();
                            // The flight request also receives the time setting; the rail request
                            // gets no such flag.
                            fresp = trec.requestFlightPlan(depAirport, arrAirport, date.getTime(), false, getApplicationContext(), showDateAndTime());
                        } else {
                            RailPlanConnection trec = new RailPlanConnection();
                            fresp = trec.requestRailPlan(depAirport, arrAirport, date.getTime(), getApplicationContext());
                        }
                        if (fresp != null) {
                            m.what = 1;
                            m.obj = fresp;
                        } else
                            m.what = -100;
                    } catch (Throwable e) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                        m.what = -100;
                    }
                    myViewUpdateHandler.sendMessage(m);
                }
            };
            t.start();

        }
    }

    /**
     * A date earlier than now shows a warning and returns false; otherwise the result is true only
     * when both names are non-null and non-empty. An empty arrival, for example, returns false
     * with no message, so search simply does nothing.
     */
    private boolean checkData(String from, String to, Calendar fromDate) {
        boolean retval = false;

        if(fromDate.before(Calendar.getInstance()))
            showAlert(getString(R.string.warning), getString(R.string.dateinpast));
        else
        if (from != null && from.length() > 0 && to != null && to.length() > 0) {
            retval = true;
        }

        return retval;
    }

    /**
     * Title follows permissions: both grants give the schedule title, rail alone the rail title,
     * and any other case, including neither, the flight title.
     */
    @Override
    protected String getViewTitle() {
        PermissionController pc = PermissionController.getInstance(this);
        boolean isAllowedRail = pc.isAllowed("rail_plan",getContext());
        boolean isAllowedFlight = pc.isAllowed("flight_plan",getContext());

        if(isAllowedRail && isAllowedFlight)
            return getString(R.string.em_schedule);
        if(isAllowedRail)
            return getString(R.string.em_rail_plan);

        return getString(R.string.em_flight_plan);
    }

    /**
     * Date dialog that reports the picked day to a callback instead of to the activity; it opens
     * on today's date, not on fromDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        public static interface UpdateDateTime{
            /**
             * month is zero-based as delivered by DatePickerDialog, matching Calendar.MONTH, so it
             * can be passed to Calendar.set unchanged.
             */
            public void updatedateDate(int year,int month,int day);
        }

        UpdateDateTime updateInterface;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Without a callback set, the chosen date is dropped.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(updateInterface!=null){
                updateInterface.updatedateDate(year, month,day);
            }
        }

        public UpdateDateTime getUpdateInterface() {
            return updateInterface;
        }

        public void setUpdateInterface(UpdateDateTime updateInterface) {
            this.updateInterface = updateInterface;
        }

    }

    /**
     * Time dialog that opens on the current time in the device's 12- or 24-hour style and hands
     * hour and minute to the callback.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        public static interface UpdateDateTime{
            public void updatedateTime(int hourOfTheDay,int minute);
        }

        UpdateDateTime updateInterface;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * hourOfDay is 0–23 whatever clock style the dialog showed, matching Calendar.HOUR_OF_DAY.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if(updateInterface!=null){
                updateInterface.updatedateTime(hourOfDay, minute);
            }
        }

        public UpdateDateTime getUpdateInterface() {
            return updateInterface;
        }

        public void setUpdateInterface(UpdateDateTime updateInterface) {
            this.updateInterface = updateInterface;
        }


    }
    /**
     * Writes fromDate into the button labels; the time label is touched only when the setting is
     * on, because timeButton exists only then.
     */
    public void formatButtons() {
        dateButton.setText(sdfDate.format(fromDate.getTime()));
		if(showDateAndTime())
			timeButton.setText(sdfTime.format(fromDate.getTime()));
    }

    protected void handleRailResponse(RailPlanResponse response) {

    }

    /**
     * Three outcomes: items start ScheduleListView with the response serialised as XML plus the
     * plan type; candidate lists are stored and the form rebuilt; anything else shows a not-found
     * warning. With departure options A and B and a single arrival option C, for example, to
     * becomes C and both spinners appear.
     */
    protected void handleResponse(ScheduleResponse response) {

        if (response.hasItems()) {
            try {
                String xmlReponse = response.toXML();

                Intent intent = new Intent(getApplicationContext(), ScheduleListView.class);
                intent.putExtra("transportItemXML",xmlReponse);
                intent.putExtra("transportType", type);

                // The list screen is started from the application context, which requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }catch(Exception e){
                // A serialisation failure is only logged; the user stays on the form with no
                // message.
                Log.e("ScheduleView","Error on XML Serializingt",e);
                e.printStackTrace();
            }
        } else if (response.hasDepOptions() || response.hasArrOptions()) {
            if (response.hasDepOptions() && response.hasArrOptions()) {
                if (response.getDepartureOptions().size() == 1)
                    from = response.getDepartureOptions().get(0);
                depOptions = response.getDepartureOptions();
                if (response.getArrivalOptions().size() == 1)
                    to = response.getArrivalOptions().get(0);
                arrOptions = response.getArrivalOptions();
            } else if (response.hasDepOptions()
                    || response.hasArrOptions()) {
                // Only arrival candidates came back: they are stored, and the user is warned that
                // the departure was not found. A departure list from an earlier reply is left as
                // it was.
                if (!response.hasDepOptions()) {
                    if (response.getArrivalOptions().size() == 1)
                        to = response.getArrivalOptions().get(0);
                    arrOptions = response.getArrivalOptions();
                    showAlert(getString(R.string.warning), getString(R.string.depnotfound));
                } else if (!response.hasArrOptions()) {
                    if (response.getDepartureOptions().size() == 1)
                        from = response.getDepartureOptions().get(0);
                    depOptions = response.getDepartureOptions();
                    showAlert(getString(R.string.warning), getString(R.string.arrnotfound));
                }
            } else {
                showAlert(getString(R.string.warning), getString(R.string.noairportfound));
            }

            // Rebuild so the new option lists and any single-option choice show up as spinners.
            createView();
        } else {
            showAlert(getString(R.string.warning), getString(R.string.noflightfound));

        }
    }


    /**
     * Button row that starts a new request: it drops both option lists and the typed names and
     * rebuilds the form with text fields again.
     */
    private View createClearCell() {

        LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.one_button_cell, null);


        Button clearButton = (Button) tr.findViewById(R.id.button);
        clearButton.setText(R.string.new_request);

        formatButtons();

        clearButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                depOptions = null;
                arrOptions = null;
                // After a reset the start is one hour from now, unlike the one-day default used in
                // onCreate.
                fromDate = Calendar.getInstance(Locale.getDefault());
                fromDate.add(Calendar.HOUR,1);

                from = null;
                to = null;
                createView();
            }

        });


        return tr;
    }

    /**
     * Runs on the thread that created the activity, so responses from the worker are handled on
     * the UI thread; the loading dialog is dismissed before the message is inspected.
     */
    @SuppressLint("HandlerLeak")
	protected Handler myViewUpdateHandler = new Handler() {

        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            if (msg.what == 1) {
               // Every successful reply is cast to ScheduleResponse, whichever plan type was
               // requested.
               handleResponse((ScheduleResponse) msg.obj);
            } else {
                showServerError();
            }

        }
    };

    /**
     * In-form search button; it runs the same search as the action bar item.
     */
    private View createSearchCell() {

        View search = cellFactory.createButtonRow(R.string.search,R.drawable.suchen,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        return search;
    }

    /**
     * Creates a Flight/Railplan switcher for the layout and sets initial
     * values.
     *
     * @return A View object containing a switchable toggle button for
     *         selecting FlightPlan or RailPlan.
     */
    private View createSwitcher() {

        LinearLayout switcher = (LinearLayout) getLayoutInflater().inflate(
                R.layout.switcher_cell, null);
        LinearLayout switcher1 = (LinearLayout) setBgColor(switcher, 1);



        final Button tv1 = (Button) switcher1.findViewById(R.id.first);
        final Button tv2 = (Button) switcher1.findViewById(R.id.last);

        tv1.setText(R.string.switcher_flight);
        tv2.setText(R.string.trains);

        // Initial look follows the current type: the active label is bold and the other grey, so
        // after a rebuild the switcher still matches the last choice.
        if (type == FLIGHT_PLAN) {
            tv1.setTypeface(null, Typeface.BOLD);
            tv2.setTypeface(null, Typeface.NORMAL);

            tv2.setTextColor(Color.GRAY);
        } else {
            tv1.setTypeface(null, Typeface.NORMAL);
            tv2.setTypeface(null, Typeface.BOLD);
            tv1.setTextColor(Color.GRAY);
        }

        tv1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to flights re-attaches airport autocomplete to both fields, when the
                // adapter exists.
                type = FLIGHT_PLAN;
                tv1.setTypeface(null, Typeface.BOLD);
                tv2.setTypeface(null, Typeface.NORMAL);
                tv1.setTextColor(Color.BLACK);
                tv2.setTextColor(Color.GRAY);
                if (acAdapter != null) {
                    fromEditText.setAdapter(acAdapter);
                    toEditText.setAdapter(acAdapter);
                }
            }

        });

        tv2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = RAIL_PLAN;
                tv1.setTypeface(null, Typeface.NORMAL);
                tv2.setTypeface(null, Typeface.BOLD);
                tv1.setTextColor(Color.GRAY);
                tv2.setTextColor(Color.BLACK);
                // Rail mode removes autocomplete, because the airport list does not apply to train
                // stations.
                fromEditText.setAdapter(null);
                toEditText.setAdapter(null);
            }

        });

        CustomLayoutFactory.setTypefaces(switcher1, getContext());
        return switcher1;

    }

}
