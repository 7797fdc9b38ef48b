/*
 * Lets the user email the items of one day of a trip. onCreate loads the trip by the "bmid" extra
 * and takes its day keys for the date spinner before the base class sets up the form. The send
 * action checks the address and then runs the inner AsyncTask. That task calls SendTripDay in the
 * background and maps the returned status code to an alert on the main thread.
 */
package com.brilavik.client.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.synch.SendTripDay;
import com.brilavik.client.controller.TripController;
import com.brilavik.model.client.xml.StatusResponse;

import java.util.List;

import ly.count.android.api.Countly;

public class SendTripActivity extends TableView {
    private EditText email;
    private Spinner spinner;
    private List<String> days;

    public void onCreate(android.os.Bundle savedInstanceState) {
        // -1 is used when the extra is missing; the lookup result is used directly, so a trip has
        // to exist for the id.
        long bmid = getIntent().getLongExtra("bmid", -1);
        com.brilavik.model.client.xml.itinerary.Trip t = TripController.getTrip(bmid, this);
        com.brilavik.model.client.xml.itinerary.Trip.DayTripItems dti = t.getTripItemsByDays();
        // These day keys become the spinner entries in createView, so the selected item is always
        // one of these strings.
        days = dti.keys;

        super.onCreate(savedInstanceState);
    }

    @Override
    public java.util.List<com.brilavik.client.actionbar.ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = super.getActionBarItems();
        actionBarItems.add(new ActionBarItem(R.drawable.senden, getString(R.string.cmd_send),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String emailtxt = email.getText().toString();
                        // The only check is for an "@" character; any other input shows the
                        // invalid-address warning and nothing is sent.
                        if (emailtxt != null &
                                emailtxt.contains("@")) {
                            Countly.sharedInstance().recordEvent("SEND_TRIP_DETAILS", 1);
                            SendMail sm = new SendMail();
                            showLoadingDialog();
                            // Passes the address and the selected day, which doInBackground reads
                            // in that order as params[0] and params[1].
                            sm.execute(emailtxt, (String) spinner.getSelectedItem());

                        } else {
                            showAlert(getApplicationContext().getString(R.string.warning), getApplicationContext().getString(R.string.msg_mail_not_valid));
                        }
                    }
                }));
        return actionBarItems;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.lbl_send_trip);
    }

    @Override
    protected void createView() {
        View v = createTitleEditView(R.string.lbl_email, null, true, true);

        email = (EditText) v.findViewById(R.id.editText);
        v = setBgColor(v, Color.WHITE);

        table.addView(v);

        // Placeholder.
        table.addView(createPlaceHolder());
        v = createTitleSpinnerView(R.string.date, days, null);

        spinner = (Spinner) v.findViewById(R.id.spinner);
        v = setBgColor(v, Color.WHITE);
        table.addView(v);
    }


    /**
     * Runs SendTripDay off the main thread; any exception is logged and turns into a null result.
     */
    private class SendMail extends AsyncTask<String, Void, StatusResponse.Status> {
        @SuppressLint("SimpleDateFormat")
        @Override
        protected StatusResponse.Status doInBackground(String... params) {
            SendTripDay std = new SendTripDay();
            StatusResponse.Status e = null;
            try {
                String emailtxt = params[0];
                String date = params[1];
                e = std.sendTripDay(getApplicationContext(), emailtxt, date);
            } catch (Exception ex) {
                Log.e(getClass().getName(), ex.getMessage(), ex);
            }
            return e;
        }

        @Override
        protected void onPostExecute(StatusResponse.Status result) {

            // Code 1 means the mail was sent and code 3 gets the no-trip message; null or any
            // other code shows the generic failure. The loading dialog is dismissed in every case.
            if (result!= null && result.getCode() == 1)
                showAlert(getApplicationContext().getString(R.string.lbl_success), getApplicationContext().getString(R.string.msg_mail_succ));
            else if (result!= null && result.getCode() == 3)
                showAlert(getApplicationContext().getString(R.string.warning), getApplicationContext().getString(R.string.msg_sendtripday_no_trip));
            else
                showAlert(getApplicationContext().getString(R.string.warning), getApplicationContext().getString(R.string.msg_mail_notsucc));
            dismissLoadingDialog();
        }

    }


}
