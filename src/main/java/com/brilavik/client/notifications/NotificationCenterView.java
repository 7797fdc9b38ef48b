/*
 * Detail screen for one notification passed in the intent extra NOTIFICATION. On create it records
 * an analytics event, builds the activity, then marks the notification read: a plain notification
 * is updated locally at once, while a CCCPMessage is first confirmed to the server in SetReadTask.
 * createView lays out the title, date, HTML body and, for bidirectional CCCP messages, a cell to
 * answer or to show the answer. The answer dialog calls back onFinishEditDialog, which posts
 * through PostAnswerTask and on success stores the answer and closes the screen. Both tasks share
 * one lazily created CommunicationCenterConnection.
 */
package com.brilavik.client.notifications;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.connection.sync2.CommunicationCenterConnection;
import com.brilavik.client.controller.NotificationController;
import com.brilavik.client.db.CCCPDBController;
import com.brilavik.client.dialogs.EditTextDialogFragment;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;
import com.brilavik.model.client.xml.ccenter.request.CCCPMessageAnswer;
import com.brilavik.model.client.xml.notification.Notification;
import com.brilavik.model.client.xml.notification.TransportStatus;

import java.util.List;

import ly.count.android.api.Countly;

public class NotificationCenterView extends TableView implements
        EditTextDialogFragment.EditTextDialogFragmentListener
{
    /**
     * Intent extra key for the Parcelable notification; recreate writes the current object back
     * under it.
     */
    public static final String NOTIFICATION = "NOTIFICATION";
    public static final int UPDATE_RESPONSE = 1033;
    /**
     * Created on first use by getCommunicationCenterConnection and then reused by both background
     * tasks.
     */
    CommunicationCenterConnection communicationCenterConnection = null;
    private Notification notification;
    private NotificationCenterView communicationCenterController;
    /**
     * Keeps the last text from the answer dialog so successfulAnswer can store it once the post
     * succeeds.
     */
    private String inputText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When not logged in, another activity is started, but this method does not return early,
        // so the setup below still runs.
        if (!Controller.getInstance(this).isLoggedIn()) {
            ActivityStarter.startActivity(this, 27);
        }

        // The extra is required: the action bar built in super.onCreate reads it, and setRead
        // calls isRead on it. setRead runs once super.onCreate has attached the fragment manager
        // that shows its loading dialog.
        notification = getIntent().getParcelableExtra(NOTIFICATION);
        // Needs notification already read from the intent, because it picks its tag from the
        // notification's type.
        countly();
        super.onCreate(savedInstanceState);
        setRead();
    }

    @Override
    public void onResume() {
        super.onResume();
        createView();
    }

    private void setRead() {
        // Already-read notifications need no work.
        if (!notification.isRead()) {
            if (notification instanceof CCCPMessage) {
                try {
                    // The loading dialog stays up until SetReadTask's onPostExecute dismisses it;
                    // the local read flag changes only if the server call reports success.
                    showLoadingDialog();
                    new SetReadTask().execute(((CCCPMessage) notification).getMsgStatusDeviceDBID());
                } catch (Exception ex) {
                    Log.e("",ex.getMessage());
                }
            }
            else {
                // Non-CCCP notifications are marked and saved locally right away, and the shared
                // MTCTabActivity.refresh flag is set.
                notification.setRead(true);
                NotificationController.update(notification, getApplicationContext());
                MTCTabActivity.refresh=true;
            }
        }
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = super.getActionBarItems();
        /** If NOT BIDIRECTIONAL or if answered... ||BIDIRECTIONAL && isAnswered*/
        if((!(notification instanceof CCCPMessage) || !notification.isCCCP() || !"BIDIRECTIONAL".equals(notification.getCommunicationType()) ||
                ((CCCPMessage)notification).isAnswered()) && notification.isCCCP()) {
            // Reached only for CCCP notifications that are not unanswered BIDIRECTIONAL
            // CCCPMessages; e.g. an unanswered bidirectional message gets no delete item, and the
            // same message once answered does. The short-circuit || reaches the cast only after
            // the instanceof check has passed.
            actionBarItems.add(new ActionBarItem(R.drawable.loeschen, getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete();
                }
            }));
        }
        return actionBarItems;
    }

    private void delete() {
        // The dialog's layout supplies positiveButton and negativeButton; the negative one is made
        // visible below.
        final Dialog myDialog = getAlert(getString(R.string.lbl_delete_notification), getString(R.string.areyousure), false);
        Button positive = (Button)myDialog.findViewById(R.id.positiveButton);
        positive.setText(R.string.yes);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh is set before removal from the local CCCP store, then the dialog is
                // cancelled and the screen closed.
                MTCTabActivity.refresh=true;
                CCCPDBController.remove((CCCPMessage)notification,getApplicationContext());
                myDialog.cancel();
                finish();
            }
        });

        Button negative = (Button)myDialog.findViewById(R.id.negativeButton);
        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.no);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        myDialog.show();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    private void countly() {
        String typeTag;
        // TransportStatus maps to TRAVELGUARD, a CCCPMessage to its own type and anything else to
        // TRAVEL_INFO.
        if (notification instanceof TransportStatus)
            typeTag = "TRAVELGUARD";
        else if (notification instanceof CCCPMessage)
            typeTag = ((CCCPMessage) notification).getType();
        else typeTag = "TRAVEL_INFO";
        Countly countly = Countly.sharedInstance();
        // The event is recorded with count 1 only when Countly is initialized; otherwise nothing
        // is sent.
        if (countly.isInitialized())
            countly.recordEvent("NOTIFICATION_VIEW", typeTag, 1);
    }

    /**
     * Adds a delete button only for CCCP notifications; its confirmation removes through
     * NotificationController and, unlike delete, leaves MTCTabActivity.refresh untouched.
     */
    protected void createToolbar() {
        if (notification.isCCCP()) {
            Button delete = createActionBarButton(R.drawable.loeschen);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog alert = getAlert(getString(R.string.delete),
                            getString(R.string.areyousure), false);
                    Button posButton = (Button) alert
                            .findViewById(R.id.positiveButton);
                    posButton.setText(R.string.yes);
                    posButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationController.remove(notification,
                                    getApplicationContext());
                            alert.dismiss();
                            finish();
                        }
                    });
                    Button negButton = (Button) alert
                            .findViewById(R.id.negativeButton);
                    negButton.setText(R.string.no);
                    negButton.setVisibility(View.VISIBLE);
                    negButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            });
        }
    }

    @Override
    protected String getViewTitle() { return ""; }

    /**
     * Clears and rebuilds the whole table on every call, from onResume, so returning to the screen
     * shows the current state.
     */
    protected void createView() {
        table.removeAllViews();
        // The cell is built at position 0, then its label is overwritten with the title at size
        // 17.
        View row = createNotificationCell(notification, 0, false);
        TextView text = (TextView) row.findViewById(R.id.label);
        text.setText(notification.getTitle(getApplicationContext()));
        text.setTextSize(17);
        table.addView(row);

        table.addView(createSeparator());

        String html = notification.getText(getApplicationContext());
        String date = notification.getDate();

        // Date and body are each added only when non-null; with neither, the title sits directly
        // above two separators.
        if (date != null) {
            View v = createTextCell(date);
            v = setBgColor(v, 1);
            table.addView(v);
        }
        if (html != null) {
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.details_text, null);
            TextView textLbl = (TextView) layout.findViewById(R.id.text);
            EditText editText = (EditText) layout.findViewById(R.id.editText);
            textLbl.setVisibility(View.VISIBLE);
            // The shared details layout also holds an EditText, hidden here so the body is
            // read-only text.
            editText.setVisibility(View.GONE);
            // The body is parsed as HTML, so markup in the text is rendered rather than shown.
            textLbl.setText(Html.fromHtml(html));

            LinearLayout bgLayout = (LinearLayout) setBgColor(layout, 1);
            CustomLayoutFactory.setTypefaces(bgLayout, this);
            table.addView(bgLayout);
        }
        table.addView(createSeparator());

        if (notification.isCCCP()) {
            // The null check means a CCCP notification without a communication type gets no answer
            // cell, only the trailing separator.
            if (notification.getCommunicationType() != null &&
                    notification.getCommunicationType().equals("BIDIRECTIONAL")) {
                final CCCPMessage message = (CCCPMessage) notification;
                View answer;
                // Unanswered messages open EditTextDialogFragment, whose text returns through
                // onFinishEditDialog; answered ones show the stored answer in an alert.
                if (!message.isAnswered()) {
                    answer = createOneLineCell(
                            getString(R.string.to_answer), -1, true, false);
                    answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getSupportFragmentManager();
                            new EditTextDialogFragment(getString(R.string.to_answer)).show(fm,
                                    "answerframe");
                        }
                    });
                } else {
                    answer = createOneLineCell(getString(R.string.show_answer),
                            -1, true, false);
                    answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlert(getString(R.string.answer),
                                    message.getAnswer());
                        }
                    });
                }
                table.addView(answer);
            }
            table.addView(createSeparator());
        }
    }

    @Override
    public void onFinishEditDialog(String inputText) {
        // Stored before posting because successfulAnswer reads it after the task finishes.
        this.inputText = inputText;
        // Input for a non-CCCP notification is kept but never posted.
        if (notification.isCCCP()) {
            CCCPMessage message = (CCCPMessage) notification;
            // The answer is tied to the message by its status device DB id and UUID.
            CCCPMessageAnswer cccpMessageAnswer = new CCCPMessageAnswer(
                    inputText, message.getMsgStatusDeviceDBID(),
                    message.getUuid());
            showLoadingDialog();
            PostAnswerTask setAnswer = new PostAnswerTask();
            setAnswer.execute(cccpMessageAnswer);
        }
    }

    private void successfulAnswer() {
        ((CCCPMessage) notification).setAnswer(inputText);
        ((CCCPMessage) notification).setAnswered(true);
        Log.d("NotificationCenterView",
                "onFinishEditDialog " + inputText + " : "
                        + ((CCCPMessage) notification).getAnswer() + " : "
                        + ((CCCPMessage) notification).getAnswer());
        // Runs only after the server accepted the post; the answer is saved locally and the screen
        // closes.
        NotificationController.update(notification, getApplicationContext());
        finish();
    }

    /**
     * A full-width, one-pixel light gray divider.
     */
    private View createSeparator() {
        View v = new View(this);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(Color.LTGRAY);
        return v;
    }

    @Override
    public void recreate() {
        // Puts the possibly updated notification back into the intent so the recreated activity
        // reads its new state. Below API 11 recreation is emulated by restarting the same intent
        // and finishing this instance.
        getIntent().putExtra(NOTIFICATION, notification);
        if (Build.VERSION.SDK_INT >= 11) {
            super.recreate();
        } else {
            startActivity(getIntent());
            finish();
        }
    }

    public CommunicationCenterConnection getCommunicationCenterConnection() {
        // Lazily created on first call and reused afterwards.
        if (communicationCenterConnection != null) {
            return communicationCenterConnection;
        } else {
            communicationCenterConnection = new CommunicationCenterConnection(
                    getContext());
            return communicationCenterConnection;
        }
    }

    private class PostAnswerTask extends
            AsyncTask<CCCPMessageAnswer, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(CCCPMessageAnswer... cccpMessageAnswer) {
            try {
                // Any exception is logged and turned into false, so onPostExecute sees only
                // success or failure.
                return getCommunicationCenterConnection().postAnswer(
                        cccpMessageAnswer[0]);
            } catch (Exception e){
                Log.e("",e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissLoadingDialog();
            // On failure the dialog just closes and the message stays unanswered.
            if (result)
                successfulAnswer();
        }
    }
    private class SetReadTask extends AsyncTask<Long, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Long... messageReadId) {
            try {
                return getCommunicationCenterConnection().setRead(messageReadId[0]);
            } catch (Exception e){
                Log.e("",e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissLoadingDialog();
            if (result) {
                // The local read flag and refresh change only after the server confirmed the read.
                notification.setRead(true);
                NotificationController.update(notification, getApplicationContext());
                MTCTabActivity.refresh = true;
            }
        }
    }
}
