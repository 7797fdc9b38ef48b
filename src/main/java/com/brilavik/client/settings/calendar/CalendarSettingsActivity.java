/*
 * Shows calendar export settings: a master switch for automatic export, per-trip-item-type
 * switches shown only while export is on, and rows to export now or delete exported entries. All
 * state is read from and written to the CalendarController singleton, where status 1 means export
 * enabled and 0 disabled, while -1 is turned into 1 the first time the table is built. createView
 * records the status on entry in firstState, and onBackPressed compares against it to offer
 * deleting calendar entries when export was switched off during the visit. Toggling the master
 * switch saves the new status and rebuilds the whole table.
 */
package com.brilavik.client.settings.calendar;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.utils.CalendarController;
import com.brilavik.model.client.xml.itinerary.CarBooking;
import com.brilavik.model.client.xml.itinerary.CustomItem;
import com.brilavik.model.client.xml.itinerary.Flight;
import com.brilavik.model.client.xml.itinerary.HotelBooking;
import com.brilavik.model.client.xml.itinerary.TrainBooking;
import com.brilavik.model.client.xml.itinerary.Transfer;
import com.brilavik.model.client.xml.itinerary.TripItem;

import ly.count.android.api.Countly;

public class CalendarSettingsActivity extends TableView {
    private CalendarController calendarController;
    /**
     * Status seen on entry, -1 until createView runs; createTable also sets it when it replaces -1
     * with 1, so that default does not count as a user change on leaving.
     */
    int firstState = -1;

    @Override
    protected String getViewTitle() {
        return getString(R.string.calendarSettings);
    }

    @Override
    protected void createView() {

        Context cxt = getApplicationContext();
        // One analytics event is recorded every time the view is created.
        Countly.sharedInstance().recordEvent("CALENDAR_SETTINGS", 1);
        calendarController = CalendarController.getInstance(cxt);
        firstState = calendarController.getCalendarSyncStatus(getContext());
        createTable();
    }


    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        int status = calendarController.getCalendarSyncStatus(getContext());

        // Only a change ending at 0 prompts: for example, opened with 1 and switched off gives 0
        // != 1, so the dialog appears; switching on or leaving the status unchanged just goes
        // back.
        if(status != firstState && status == 0){
            // Both buttons are wired after creation by looking them up by id; each closes the
            // dialog and then calls the superclass back handling directly, so this override is not
            // run again and cannot prompt twice.
            final Dialog dialog = DialogFactory.getTwoButtonAlert(null, getString(R.string.lbl_automatic_export_disabled_delete), R.string.yes, R.string.no, null, null, this);
            View.OnClickListener positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calendarController.deleteCalendar(getContext());
                    dialog.dismiss();
                    CalendarSettingsActivity.super.onBackPressed();
                }
            };

            View.OnClickListener negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    CalendarSettingsActivity.super.onBackPressed();
                }
            };

            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(negativeListener);
            positiveButton.setOnClickListener(positiveListener);

            dialog.show();
        }else {
            super.onBackPressed();
        }
    }

    protected void createTable() {
        // Cleared first because createTable runs again after each master-switch change.
        table.removeAllViews();
        // Being an Integer passed by value, the increments inside createSwitch do not change this
        // variable, so the type switches and both action rows all receive 1.
        Integer row = 0;

        int status = calendarController.getCalendarSyncStatus(getContext());

        // An unset status is saved as enabled, and firstState follows so this default is not
        // mistaken for a change when leaving.
        if(status == -1){
            calendarController.setCalendarSyncStatus(getContext(), 1);
            status = 1;
            firstState = status;
        }

        final boolean isSyncEnabled = (status == 1);

        boolean isFlightOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), Flight.class);
        boolean isTrainOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), TrainBooking.class);
        boolean isHotelOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), HotelBooking.class);
        boolean isCarOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), CarBooking.class);
        boolean isCustomOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), CustomItem.class);
        boolean isTransferOn = calendarController.isCalendarInsertAllowedForTripItem(getContext(), Transfer.class);

        CompoundButton.OnCheckedChangeListener calendarListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a value that differs from the state this table was built with is saved and
                // triggers a rebuild, which replaces every row including this checkbox.
                if(isChecked != isSyncEnabled){
                    int status = (isChecked)? 1 : 0;
                    calendarController.setCalendarSyncStatus(getContext(), status);
                    createTable();
                }
            }
        };

        View calendarEnabled = createCheckboxRow(R.string.lbl_automatic_export, isSyncEnabled, calendarListener, row++);
        table.addView(calendarEnabled);

        // Per-type switches exist only while export is enabled, framed by two dividers.
        if(isSyncEnabled){
            table.addView(cellFactory.createDivider());

            table.addView(createSwitch(R.string.flight, isFlightOn, Flight.class, row));
            table.addView(createSwitch(R.string.trains, isTrainOn, TrainBooking.class, row));
            table.addView(createSwitch(R.string.hotel, isHotelOn, HotelBooking.class, row));
            table.addView(createSwitch(R.string.carbooking, isCarOn, CarBooking.class, row));
            table.addView(createSwitch(R.string.transfer, isTransferOn, Transfer.class, row));
            table.addView(createSwitch(R.string.customitem, isCustomOn, CustomItem.class, row));
            table.addView(cellFactory.createDivider());
        }

        // Added outside the enabled branch, so export-now and delete are available even when
        // automatic export is off.
        View syncButton = cellFactory.createOneLineCell(R.drawable.calendar, getString(R.string.lbl_export_now), row, true, false, false);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarController.syncCalendar(CalendarSettingsActivity.this, null, false, true);
                showSyncedAlert();
            }
        });
        table.addView(syncButton);

        View deleteButton = cellFactory.createOneLineCell(R.drawable.trash, getString(R.string.lbl_delete_calendar_entries), row, true, false, false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes at once without asking, unlike the back-press path, then confirms with
                // an alert.
                calendarController.deleteCalendar(getContext());
                showDeletedAlert();
            }
        });
        table.addView(deleteButton);
    }

    private void showDeletedAlert() {
        Dialog d = DialogFactory.getAlert(getString(R.string.lbl_calendar_export), getString(R.string.lbl_calendar_entries_deleted), false, this);
        d.show();
    }

    private void showSyncedAlert() {
        Dialog d = DialogFactory.getAlert(getString(R.string.lbl_calendar_export), getString(R.string.lbl_calendar_entries_exported), false, this);
        d.show();
    }

    /**
     * Each toggle stores the per-type flag immediately; unlike the master switch it does not
     * rebuild the table.
     */
    private View createSwitch(int title, boolean isOn, final Class<? extends TripItem> tripItemClass, Integer row) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calendarController.setCalendarInsertAllowedForTripItem(getContext(), tripItemClass, isChecked);
            }
        };
        View enabler = createCheckboxRow(title, isOn, listener, row++);
        return enabler;
    }

}
