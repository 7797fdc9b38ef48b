/*
 * Collects an email in a form screen and sends it through a server connection, in one of two modes
 * chosen by the KEY_TYPE extra: a flight-plan mail to the travel center, or a general mail with a
 * subject. onCreate reads the receiver, visible text, hidden text and mode from the intent before
 * calling the base class, and createView builds the matching fields. The send action runs the
 * request on a background thread, which posts a Message to myViewUpdateHandler so the result
 * dialog is shown on the main thread. showAlert decides success differently for each mode.
 */
package com.brilavik.client.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.synch.SendMailConnection;
import com.brilavik.model.client.xml.StatusResponse;

import java.util.List;

import ly.count.android.api.Countly;

@SuppressLint("CutPasteId")
public class SendMail extends TableView {
    public static final String KEY_RECEIVER = "KEY_RECEIVER";
    public static final String KEY_TEXT = "KEY_TEXT";
    public static final String KEY_HIDDEN_TEXT = "KEY_HIDDEN_TEXT";

    private String receiver;
    private String content;
    private String hiddentext;
    private EditText receiverEdit;
    private EditText subjectView;
    private EditText contentEdit;
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final int TYPE_FLIGHT_PLAN = 0;
    public static final int TYPE_SENDMAIL = 1;

    private int type = TYPE_FLIGHT_PLAN;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getExtras() must be non-null here, so the activity has to be started with at least one
        // extra; these fields feed createView and sendMail.
        receiver = getIntent().getExtras().getString(KEY_RECEIVER);
        content = getIntent().getExtras().getString(KEY_TEXT);
        hiddentext = getIntent().getExtras().getString(KEY_HIDDEN_TEXT);
        // A missing KEY_TYPE falls back to the flight-plan mode.
        type = getIntent().getExtras().getInt(KEY_TYPE, TYPE_FLIGHT_PLAN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getViewTitle() {
        return null;
    }

    @Override
    protected void createView() {
        // Flight-plan mode has a receiver field prefilled from the extra and a six-line remark
        // field, but no subject field, so subjectView stays null in this mode.
        if (type == TYPE_FLIGHT_PLAN) {
            View v = createTitleEditView(R.string.lbl_email_travelcenter, receiver != null ? receiver : "", true, true);
            receiverEdit = (EditText) v.findViewById(R.id.editText);
            table.addView(v);
            v = createTitleEditView(R.string.remark, content != null ? content : "", true);
            contentEdit = (EditText) v.findViewById(R.id.editText);
            contentEdit.setLines(6);
            table.addView(v);
        }
        else {
            // General mode adds a subject field; sendMail later uses the receiver extra, not this
            // field's text, as the address.
            View v = createTitleEditView(R.string.lbl_receiver, receiver != null ? receiver : "", false, true);
            receiverEdit = (EditText) v.findViewById(R.id.editText);
            table.addView(v);
            v = createTitleEditView(R.string.lbl_subject, "", true);
            subjectView = (EditText) v.findViewById(R.id.editText);
            table.addView(v);

            v = createTitleEditView(R.string.remark, content != null ? content : "", true);
            contentEdit = (EditText) v.findViewById(R.id.editText);
            contentEdit.setLines(6);
            table.addView(v);
        }
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {

        List<ActionBarItem> actionBarItems = super.getActionBarItems();
        actionBarItems.add(new ActionBarItem(R.drawable.senden, getString(R.string.cmd_send),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        sendMail();
                    }
                }));
        return actionBarItems;
    }

    /**
     * Records an analytics event for the current mode, then runs the request off the main thread
     * while the loading dialog is shown.
     */
    protected void sendMail() {
        showLoadingDialog();
        if (type == TYPE_FLIGHT_PLAN)
            Countly.sharedInstance().recordEvent("TRANSPORT_PLAN_BOOKING", "FLIGHT", 1);
        else
            Countly.sharedInstance().recordEvent("TRAVEL_OFFICE_EMAIL", 1);

        Thread t = new Thread() {
            public void run() {
                SendMailConnection smc = new SendMailConnection();
                Message m = new Message();
                try {
                    StatusResponse.Status response;
                    if (type == TYPE_FLIGHT_PLAN) {
                        // Newlines in the hidden text become %0A, the URL-encoded line feed, so
                        // "a\nb" is sent as "a%0Ab".
                        hiddentext = hiddentext.replace("\n", "%0A");
                        response = smc.sendFlightPlanMail(getApplicationContext(), receiverEdit.getText().toString(), hiddentext , contentEdit.getText().toString());
                    } else
                        response = smc.sendMail(getApplicationContext(), receiver, subjectView.getText().toString(), contentEdit.getText().toString());

                    // what = 1 carries the Status to the handler; -100 marks a null response or
                    // any thrown error, and both are handled by the default failure branch.
                    if (response != null) {
                        m.what = 1;
                        m.obj = response;
                    } else
                        m.what = -100;
                } catch (Throwable e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    m.what = -100;
                }
                dismissLoadingDialog();
                // The handler was created on the activity's thread, so posting through it moves
                // the dialog work off this worker thread.
                myViewUpdateHandler.sendMessage(m);
            }
        };
        t.start();
    }

    @SuppressLint("HandlerLeak")
    protected Handler myViewUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showAlert(msg.obj);
                    break;
                default:
                    DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_mail_notsucc, true, SendMail.this).show();
                    break;
            }
        }
    };

    private void showAlert(Object o) {
        // The success code depends on the mode: 0 for a flight-plan mail, 1 for a general mail.
        // Otherwise the server's error message is shown when it is non-empty, else a generic
        // server-error text; any object that is not a Status shows nothing.
        if (o != null && o instanceof StatusResponse.Status) {
            StatusResponse.Status status = (StatusResponse.Status) o;
            if ((status.getCode() == 0 && type == TYPE_FLIGHT_PLAN) || (status.getCode() == 1 && type == TYPE_SENDMAIL))
                showAlert(getString(R.string.lbl_success), getString(R.string.msg_mail_succ), true);
            else if (status.getErrorMsg() != null && status.getErrorMsg().length() > 0)
                showAlert(getString(R.string.lbl_warning), status.getErrorMsg());
            else
                showAlert(getString(R.string.lbl_warning), getString(R.string.msg_server_error));
        }

    }
}
