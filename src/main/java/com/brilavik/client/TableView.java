/*
 * Abstract base activity for screens that show their content as rows in a CustomTableLayout.
 * onCreate first sets the status bar color, the cell factory and the content view, then finds the
 * table and the inflater. It then calls the subclass's createView, builds the custom action bar
 * from getViewTitle and the help and info items, and finally appends a placeholder row. Most
 * create methods hand off to CellFactory, and the locally built rows get alternating backgrounds
 * from setBgColor by row index. The class also provides alerts, a tagged loading dialog fragment,
 * date and time picker cells that write into a shared Calendar, and click listeners for
 * navigation, mail and calls.
 */
package com.brilavik.client;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TimePicker;

import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.controller.HelpController;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.client.utils.TelephonyUtils;
import com.brilavik.client.utils.android.AlertUtils;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.itinerary.Trip;
import com.brilavik.model.client.xml.itinerary.TripItem;
import com.brilavik.model.client.xml.notification.Notification;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class TableView extends AppCompatActivity implements
        CustomActionBarInterface {

    /**
     * Holds the runtime class name, not TableView's, so each subclass logs under its own name.
     */
    protected String TAG = this.getClass().getName();

    private static final int ID_DIALOG_UPDATE = 0;
    static final String LOADING_DIALOG_TAG = "progress_dialog";

    /**
     * Stays null when the content view has no details_table, so every use in onCreate is guarded.
     */
    protected CustomTableLayout table;

    /**
     * Assigned in onCreate just before createView runs, so subclasses can inflate rows from there
     * but not earlier.
     */
    public LayoutInflater inflater;

    protected CustomActionBar customActionBarHandler;

    protected CellFactory cellFactory;
    protected PermissionController permissionController;

    protected HelpController helpController;

    /**
     * True only when the os.name system property equals "qnx", ignoring case; a missing property
     * gives false.
     */
    protected boolean isBB10(){
        String os = System.getProperty("os.name");
        return os != null && os.equalsIgnoreCase("qnx");
    }

    public static ViewGroup getParent(View view) {
        return (ViewGroup) view.getParent();
    }

    public static void removeView(View view) {
        ViewGroup parent = getParent(view);
        if(parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * The child index is read before the removal, so the new view takes the exact slot of the old
     * one. A view with no parent is left as it is and the new view is not added.
     */
    public static void replaceView(View currentView, View newView) {
        ViewGroup parent = getParent(currentView);
        if(parent == null) {
            return;
        }
        final int index = parent.indexOfChild(currentView);
        removeView(currentView);
        parent.addView(newView, index);
    }

    protected abstract void createView();

    protected abstract String getViewTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate, so the controller already exists if anything in the
        // superclass's setup reaches it.
        permissionController = PermissionController.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);

        setStatusBarBackgroundColor();

        this.cellFactory = new CellFactory(this);
        this.helpController = HelpController.getInstance(getApplicationContext());

        // getContentView can be overridden, which lets a subclass use a layout without the table.
        setContentView(getContentView());

        table = (CustomTableLayout) findViewById(R.id.details_table);
        // setPadding works in raw pixels, so this inset does not scale with screen density.
        if (table != null)
            table.setPadding(20, 10, 20, 10);
        // get layoutinflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after table and inflater are ready and before the action bar is built, so the title
        // and action items may depend on state that createView sets.
        createView();

        this.customActionBarHandler = new CustomActionBar();
        View actionbar = customActionBarHandler.createActionBar(this, getViewTitle());

        // actionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(actionbar);

            // Assumes the custom view was placed inside a Toolbar; zero insets let it fill the
            // full width instead of starting after the toolbar's default left inset.
            Toolbar parent = (Toolbar) actionbar.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        // Added after createView has filled the table, so the placeholder always ends up as the
        // last row.
        if (table != null)
            table.addView(createPlaceHolder());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void recreateActionBar(){
        if (customActionBarHandler != null) {
        }
    }

    /**
     * Sets the statusbar background color via reflection on Lollipop and above.
     */
    private void setStatusBarBackgroundColor() {
        // Runs only on Lollipop and above. The translucent flag is cleared and the system bar
        // background flag is set, because without them a color set on the status bar would not
        // show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("StarterActivity", "setStatusBarBackgroundColor()");
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            Method m;
            try {
                // getDeclaredMethod searches only the window's own runtime class. If the method is
                // not found there, or the call fails, the general catch below logs a warning and
                // the status bar keeps its default color.
                m = window.getClass().getDeclaredMethod("setStatusBarColor", int.class);
                m.invoke(window, getResources().getColor(R.color.statusbarcolor));
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid hexString argument, use f.i. '#999999'");
            }
            catch (Exception e)
            {
                Log.w(TAG, "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
            }
        }
    }

    protected int getContentView() {
        return R.layout.details_view;
    }

    protected void showHelpText(final String helpText) {
        Dialog dialog = DialogFactory.getAlert(getString(R.string.cmd_help), helpText, false, this);
        dialog.setCancelable(true);
        dialog.show();
    }

    protected String getHelp(){
        // The help text is looked up by the runtime class's simple name, so each subclass gets its
        // own entry without overriding this method.
        return helpController.getHelpText(this.getClass().getSimpleName());
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        // Built fresh on each call. The help item comes first and is added only for non-null,
        // non-empty text; the info item follows only when the controller enables it, so the list
        // can be empty.
        final String helptext = getHelp();

        List<ActionBarItem> actionBarItems = new ArrayList<ActionBarItem>();
        if (helptext!=null && helptext.length()>0)
            actionBarItems.add(new ActionBarItem(R.drawable.hilfe, this.getString(R.string.cmd_help),new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpText(helptext);
                }
            }));
        if(Controller.getInstance(getContext()).showInfoButton()) {
            actionBarItems.add(new ActionBarItem(R.drawable.info, this.getString(R.string.info),new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertUtils.showInfo(TableView.this);
                }
            }));
        }
        return actionBarItems;
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity. Dialogs in this class are therefore
        // created with this, because they need an activity window.
        return getApplicationContext();
    }

    protected View createImageCell(final byte[] imageData) {
        return cellFactory.createImageCell(imageData, getWindowManager().getDefaultDisplay());
    }

    /**
     * The inflated row is given no root, so it is not attached; the caller adds the returned row
     * to the table.
     */
    protected View createProgressView(int row) {
        TableRow tr = (TableRow) inflater.inflate(R.layout.details_loading, null);
        TableRow bgRow = (TableRow) setBgColor(tr, row);
        return bgRow;
    }


    protected Button createActionBarButton(String text) {

        Button btn = new Button(this);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 40 density-independent pixels to pixels, with the added 0.5 rounding to
        // nearest. At density 1.33: 40 * 1.33 = 53.2, plus 0.5 is 53.7, which truncates to 53 px.
        int height = (int) (40 * scale + 0.5f);
        btn.setHeight(height);
        btn.setText(text);
        return btn;
    }


    protected Button createActionBarButton(int buttonImg) {

        Button btn = new Button(this);
        float scale = getResources().getDisplayMetrics().density;
        // Same 40 dp conversion as the text button, used here for both width and height to give a
        // square image button.
        int pixels = (int) (40 * scale + 0.5f);
        btn.setWidth(pixels);
        btn.setHeight(pixels);
        btn.setBackgroundResource(buttonImg);
        return btn;
    }

    protected Button createButton(int title) {
        return createButton(title, false);
    }

    protected Button createButton(int title, boolean bold) {
        return cellFactory.createButton(title, bold);
    }

    public View createTwoLine(String titleStr, String labelStr, int row, boolean clickable) {
        return cellFactory.createTwoLine(titleStr, labelStr, row, clickable);
    }

    protected View createTextCell(String text) {
        return createTextCell(text, false);
    }

    protected View createTextCell(int text) {
        return createTextCell(getString(text));
    }

    protected View createTextCell(String text, boolean edittext) {
        return cellFactory.createTextCell(text, edittext);
    }

    protected View createPlaceHolder() {
        return cellFactory.createPlaceHolder();
    }

    protected View createTwoLine(String titleStr, String labelStr, int row) {
        return createTwoLine(titleStr, labelStr, row, false);
    }

    protected View createTwoLine(int titleId, int labelid, int row) {
        // Resolves the label resource here and the title resource further down the chain; both
        // paths end in the String overload that calls the cell factory.
        return createTwoLine(titleId, getString(labelid), row, false);
    }

    protected View createTwoLine(int titleId, int label, int row, boolean clickable) {
        return createTwoLine(titleId, getString(label), row, clickable);
    }

    protected View createTwoLine(int titleId, String label, int row) {
        return createTwoLine(titleId, label, row, false);
    }

    protected View createTwoLine(final int titleId, final String label, final int row, boolean clickable) {
        return createTwoLine(getString(titleId), label, row, clickable);
    }

    public View createThreeLineCell(final String title, final String subtitle, final String details, final int row, final boolean clickable) {
        return cellFactory.createThreeLineCell(title, subtitle, details, row, clickable);
    }

    protected View createPersonalWeatherCell(final String titleStr, final boolean showDelete, final int row) {
        return cellFactory.createPersonalWeatherCell(titleStr, showDelete, row);
    }

    protected View createCheckboxRow(int title, boolean isChecked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, int row) {

        TableRow tr = (TableRow) inflater.inflate(R.layout.details_checkbox, null);

        CheckBox checkBox = (CheckBox) tr.findViewById(R.id.checkbox);

        checkBox.setText(title);
        // The listener is attached before setChecked, so it also fires for the initial value
        // whenever that differs from the layout's default state.
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox.setChecked(isChecked);

        TableRow bgRow = (TableRow) setBgColor(tr, row);
        return bgRow;
    }

    /**
     * A row of -1 means no stripe and gives a transparent background. Even rows get the dark
     * drawable and odd rows the light one; in Java -3 % 2 is -1, so other negative odd rows also
     * count as odd. Any exception while loading a drawable is swallowed and the background stays
     * unchanged. The same view is returned so callers can cast it back to its type.
     */
    public View setBgColor(View tr, int row) {
        if (row == -1) {
            tr.setBackgroundColor(Color.TRANSPARENT);
        } else {
            try {
                if (row % 2 == 0) {
                    tr.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.clickable_dark));
                } else {
                    tr.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.clickable_lite));
                }
            } catch (Exception e) {
            }
        }
        return tr;
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored, so the previous title stays instead of being cleared.
        if (title != null) {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int title) {
        // Resource id 0 is never valid, so it is treated as "no title" and skipped.
        if (title != 0) {
            super.setTitle(title);
        }
    }

    public TableRow createTripRow(Trip trip, int row) {
        return cellFactory.createTripRow(trip, row);
    }

    protected TableRow createTripleCell(String left, String middle, String right, final int row) {
        return cellFactory.createTripleCell(left, middle, right, row);
    }

    protected View createTimeLocWeatherCell(Long itemId, String type, XMLDate time, String locIata, String locName,
                                                  int weatherImg, String temperature, int row) {
        return cellFactory.createTimeLocWeatherCell(itemId, type, time, locIata, locName, weatherImg, temperature, row);
    }

    protected View createTimeLocBadgeCell(XMLDate time, String title, String detail, Integer number, final int row) {
        return cellFactory.createTimeLocBadgeNumberCell(time, title, detail, number, row);
    }

    protected View createTimeLocBadgeCellDate(XMLDate time, String title, String detail, Integer number, final int row) {
        return cellFactory.createTimeLocBadgeNumberCellDate(time, title, detail, number, row);
    }

    public View createListHeader(final int left, int right, int space) {
        return cellFactory.createListHeader(left, right, space);
    }


    public View createListHeader(final Integer badgeNumber, final String left, final String middle, final String right) {
        return cellFactory.createListHeader(badgeNumber, left, middle, right);
    }

    public View createListHeader(final int left) {
        // The -1 values resolve to the all-int overload, which forwards them unchanged to the cell
        // factory.
        return createListHeader(left, -1, -1);
    }

    public View createListHeader(String key) {
        // The literal null selects the String, String, int overload, so the key is used as
        // displayed text, not as a resource id.
        return createListHeader(key, null, -1);
    }

    public View createExpandableListHeader(final String string) {
        return cellFactory.createExpandableListHeader(string);
    }

    protected View createListHeader(final int left, String right, int space) {
        // Any negative left id is treated as "no left text" and passes null rather than calling
        // getString.
        return (left > -1 ? createListHeader(getString(left), right, space) : createListHeader(null, right, space));
    }

    public View createListHeader(String left, String right, int space) {
        return cellFactory.createListHeader(left, right, space);
    }

    public View createItineraryRow(final TripItem ti, final int row) {
        return cellFactory.createItineraryRow(ti, row);
    }

    public View createCurrentTripCell(Trip trip, final int row) {
        return cellFactory.createCurrentTripCell(trip, row);
    }

    protected View createOneLineCell(String label, int row, boolean clickable) {
        return createOneLineCell(label, row, clickable, false);
    }

    protected View createOneLineCell(String label, int row, boolean clickable, boolean small) {
        return cellFactory.createOneLineCell(label, row, clickable, small);
    }

    protected View createOneLineCell(String label, int row) {
        return createOneLineCell(label, row, false);
    }

    protected View createBoldOneLineCell(String label, int row) {
        // Goes straight to the six-argument factory method with a null first argument, bypassing
        // the shorter overloads above.
        return cellFactory.createOneLineCell(null, label, row, false, false, true);
    }

    public View createNoTripCell() {
        return cellFactory.createNoTripCell();
    }

    protected View createNotificationCell(final Notification message, final int row, boolean clickable) {
        return cellFactory.createNotificationCell(message, row, clickable, 1);
    }

    public View createTitleEditView(int title, String edit, boolean editable, boolean isEmail) {
        // The final -1 fills the hint slot for callers that supply a title and text but no hint.
        return cellFactory.createTitleEditView(title, edit, editable, isEmail, -1);
    }

    public View createTitleEditView(int title, String edit, boolean editable) {
        return cellFactory.createTitleEditView(title, edit, editable, false, -1);
    }

    public View createEditView(int hint, boolean isEmail) {
        // Passes -1 in the title slot and null as the text, and is always editable; only the hint
        // resource is supplied.
        return cellFactory.createTitleEditView(-1, null, true, isEmail, hint);
    }

    public View createTitleEditView(int title, String edit, boolean editable, boolean isEmail, int hint) {
        return cellFactory.createTitleEditView(title, edit, editable, isEmail, hint);
    }

    public View createTitleSpinnerView(int title, List<? extends Object> list, AdapterView.OnItemSelectedListener listener) {
        return cellFactory.createTitleSpinnerView(title, list, listener);
    }

    protected View createRadioView(int title, boolean checked) {
        return cellFactory.createRadioView(title, checked);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only ID_DIALOG_UPDATE creates a dialog: an indeterminate progress dialog that the user
        // cannot cancel. Any other id returns null.
        switch (id) {
            case ID_DIALOG_UPDATE:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setTitle(this.getString(R.string.pleasewait));
                ((ProgressDialog) dialog).setMessage(this.getString(R.string.request));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    protected void showServerError() {
        showAlert(getString(R.string.warning), getString(R.string.msg_server_error));
    }

    protected void showAlert(String title, String text) {
        showAlert(title, text, false);
    }

    protected void showAlert(int title, int text) {
        showAlert(getString(title), getString(text), false);
    }

    /**
     * When onExitQuit is set, DialogFactory receives it along with this activity, which owns the
     * dialog.
     */
    protected void showAlert(String title, String text, boolean onExitQuit) {

        Dialog myDialog = getAlert(title, text, onExitQuit);

        myDialog.show();

    }

    protected Dialog getAlert(String title, String text, boolean onExitQuit) {
        return DialogFactory.getAlert(title, text, onExitQuit, this);
    }


    /**
     * Any existing fragment with the same tag is removed in the same transaction that show
     * commits, so repeated calls replace the loading dialog instead of stacking copies.
     */
    public void showLoadingDialog() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ProgressDialogFragment.newInstance().show(ft, LOADING_DIALOG_TAG);
    }

    /**
     * commitAllowingStateLoss lets this run even after onSaveInstanceState, where a plain commit
     * would throw. When no loading fragment exists, the transaction is discarded without a commit.
     * Any failure is logged, not thrown.
     */
    public void dismissLoadingDialog() {
        try {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            Fragment prev = this.getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into the bundle before the superclass saves its state, so
        // outState always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * The Calendar is not copied. The picker writes the chosen date straight into the caller's
     * object, and the caller reads the result from it. The time button and format are passed as
     * null, so picking a date refreshes only this one button.
     */
    public View createDateCell(final SimpleDateFormat sdfDate, final SimpleDateFormat sdfTime, final Calendar date) {

        LinearLayout tr = (LinearLayout) inflater
                .inflate(R.layout.one_button_cell, null);

        Button dateButton = ((Button) tr.findViewById((R.id.button)));
        formatButton(date, dateButton, sdfDate);

        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(date, dateButton, null, sdfDate, null);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        return tr;
    }


    /**
     * Both buttons and both pickers share one Calendar. Picking a date keeps the hour and minute,
     * picking a time keeps the day, and either picker refreshes both button labels.
     */
    public View createDateTimeCell(final SimpleDateFormat sdfDate, final SimpleDateFormat sdfTime, final Calendar date) {

        LinearLayout tr = (LinearLayout) inflater
                .inflate(R.layout.two_buttons_cell, null);

        Button dateButton = ((Button) tr.findViewById((R.id.leftButton)));
        Button timeButton = ((Button) tr.findViewById(R.id.rightButton));
        formatButtons(date, dateButton, timeButton, sdfDate, sdfTime);

        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment(date, dateButton, timeButton, sdfDate, sdfTime);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        timeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment(date, dateButton, timeButton, sdfDate, sdfTime);
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        return tr;
    }

    /**
     * Holds direct references to the caller's Calendar and buttons. Those survive only while the
     * fragment instance lives, which is why onCreate checks for them.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        Calendar date;
        Button dateButton;
        Button timeButton;
        SimpleDateFormat sdfDate;
        SimpleDateFormat sdfTime;

        public DatePickerFragment() {
        }

        public DatePickerFragment(Calendar date, Button dateButton, Button timeButton, SimpleDateFormat sdfDate, SimpleDateFormat sdfTime) {
            this.date = date;
            this.dateButton = dateButton;
            this.timeButton = timeButton;
            this.sdfDate = sdfDate;
            this.sdfTime = sdfTime;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by Android after the screen was recreated, the picker has lost the date and
            // buttons it sets, so it closes
            if (date == null) {
                // Turning off dialog mode before dismiss means onCreateDialog, which reads date,
                // is not reached for a fragment recreated through the empty constructor.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the given date as the default date in the picker
            int year = date.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so it is passed
            // unchanged; March is 2 in both.
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month from the dialog is zero-based and goes straight into Calendar.MONTH. Only
            // year, month and day are set, so any time of day already on the Calendar is kept.
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            ((TableView) getActivity()).formatButtons(date, dateButton, timeButton, sdfDate, sdfTime);
        }
    }

    /**
     * The counterpart of DatePickerFragment for hour and minute. It writes into the same shared
     * Calendar and uses the same recreation check.
     */
    @SuppressLint("ValidFragment")
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        Calendar date;

        Button dateButton;
        Button timeButton;
        SimpleDateFormat sdfDate;
        SimpleDateFormat sdfTime;

        public TimePickerFragment() {
        }

        public TimePickerFragment(Calendar date, Button dateButton, Button timeButton, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
            this.date = date;
            this.dateButton = dateButton;
            this.timeButton = timeButton;
            // Null formats fall back to two-digit day, month and year separated by dots, and
            // 24-hour hour:minute, both in the default locale. A time of 9:05 shows as "09:05".
            this.sdfDate = dateFormat == null ? new SimpleDateFormat("dd.MM.yy", Locale.getDefault()) : dateFormat;
            this.sdfTime = timeFormat == null ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : timeFormat;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by Android after the screen was recreated, the picker has lost the date and
            // buttons it sets, so it closes
            if (date == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the given time as the default values for the picker
            final int hour = date.get(Calendar.HOUR_OF_DAY);
            final int minute = date.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog tp = new TimePickerDialog(getActivity(), this, hour, minute,
                    true);
            return tp;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour of day and minute are replaced; seconds, milliseconds and the date fields
            // keep their earlier values.
            date.set(Calendar.HOUR_OF_DAY, hourOfDay);
            date.set(Calendar.MINUTE, minute);
            ((TableView) getActivity()).formatButtons(date, dateButton, timeButton, sdfDate, sdfTime);
        }
    }

    /**
     * Does no null checks, so callers must pass a non-null date, button and format.
     */
    public void formatButton(Calendar date, Button dateButton, SimpleDateFormat sdfDate) {
        dateButton.setText(sdfDate.format(date.getTime()));
    }

    /**
     * Each button is refreshed only when it, its format and the date are all non-null. A date-only
     * cell passes a null time button and so updates just the date label.
     */
    public void formatButtons(Calendar date, Button dateButton, Button timeButton, SimpleDateFormat sdfDate, SimpleDateFormat sdfTime) {
        if (dateButton != null && date != null && sdfDate != null) {
            formatButton(date, dateButton, sdfDate);
        }
        if (timeButton != null && sdfTime != null && date != null) {
            timeButton.setText(sdfTime.format(date.getTime()));
        }
    }

    protected boolean isNotEmpty(List<? extends Object> list) {
        return (list != null && list.size() > 0);
    }

    /**
     * Builds a navigation URI from either a plain address or a maps URL and opens it through an
     * ACTION_VIEW intent from the enclosing activity.
     */
    @Deprecated
    public class NavigationListener implements OnClickListener {

        private String mapsUrl;
        private String adress;
        private String navigationUrl = "google.navigation:q=%s";
        private boolean isMapsUrl = false;

        public NavigationListener(String preparedString) {
            adress = preparedString;
        }

        public NavigationListener(String mapsUrl, boolean urlmaps) {
            isMapsUrl = urlmaps;
            // The text after the last '=' is taken as the address; for example, "…?q=Main+St"
            // yields "Main+St". If there is no '=' or it is the first character, the whole string
            // is kept as mapsUrl and the address stays null.
            int i = mapsUrl.lastIndexOf("=");
            if (i > 0) {
                adress = mapsUrl.substring(i + 1);
            } else {
                this.mapsUrl = mapsUrl;
            }
        }

        @Override
        public void onClick(View v) {
            // The stored maps URL is used as is only when the maps flag is set and no address was
            // extracted; every other case builds a navigation URI from the address.
            if (isMapsUrl && adress == null) {

                navigationUrl = mapsUrl;
            } else {
                navigationUrl = String.format("google.navigation:q=%s", adress);
            }
            Log.d("TableView.NavListener", navigationUrl + " " + Uri.parse(navigationUrl));
            // The intent starts only when the URL is non-empty.
            if (navigationUrl != null && !TextUtils.isEmpty(navigationUrl)) {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(navigationUrl));
                startActivity(intent);
            }
        }
    }

    public void openMail(String email) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{email});
        // The intent is started from the application context rather than an activity, and Android
        // requires NEW_TASK for that.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(emailIntent);
    }

    public class EmailServiceListener implements OnClickListener {

        private String mailAddress;

        public EmailServiceListener(String mailAddress) {
            this.mailAddress = mailAddress;
        }

        @Override
        public void onClick(View v) {

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{mailAddress});

            // Started from the enclosing activity through a chooser with an empty title, so no
            // task flag is needed, unlike openMail.
            startActivity(Intent.createChooser(emailIntent, ""));

        }
    }

    public class CallServiceListener implements OnClickListener {

        private String number;

        public CallServiceListener(String number) {
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            // Uses the application context, so the call does not hold a reference to this
            // activity.
            TelephonyUtils.call(getApplicationContext(), this.number);
        }
    }

    /**
     * Reads a string resource as a flag: "1" or "true", in any case, gives true and every other
     * value gives false. A missing resource or any other failure is logged and also yields false.
     */
    public boolean getBooleanSetting(int id) {
        boolean isOn = false;
        try {
            String tmp = getApplicationContext().getResources().getString(id);
            isOn = (tmp.equalsIgnoreCase("1") || tmp.equalsIgnoreCase("true"));
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        return isOn;
    }

}
