/*
 * Shows a screen with one checkbox that switches a crisis setting, asks for confirmation, and then
 * applies the opposite of the stored value. createView builds the checkbox from a SettingsMessage,
 * each toggle opens a warning dialog through showAlert, and a confirmed dialog calls send. send
 * chooses between two paths using the os.name system property. One path is a background
 * AlternativeSettingsTask that calls DirectSettingsConnection and persists only on a non-null
 * reply. The other persists at once and hands a SettingsRequest to CrisisController. Both paths
 * close the activity.
 */
package com.brilavik.client.settings.crisis;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.MTCProperties;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.crisis.CrisisController;
import com.brilavik.client.crisis.DirectSettingsConnection;
import com.brilavik.client.crisis.model.Request;
import com.brilavik.client.crisis.model.RequestType;
import com.brilavik.client.crisis.model.SettingsMessage;
import com.brilavik.client.crisis.model.SettingsRequest;
import com.brilavik.model.client.xml.StatusResponse;

public class CrisisSettings extends TableView {

    private View radioView;
    /**
     * Created in createView and later updated by AlternativeSettingsTask.onPostExecute, which
     * persists through this field rather than through the local one made in send.
     */
    private SettingsMessage message;
    /**
     * Set true by the first positive confirmation and never reset, so after that both dialog
     * buttons do nothing.
     */
    private boolean clicked = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.lbl_crisis_managment);
    }

    @Override
    protected void createView() {
        table.removeAllViews();
        View info = createTextCell(getString(R.string.lbl_settings_crisis_info));
        table.addView(info);

        message = new SettingsMessage(this);

        radioView = createRadioView(R.string.lbl_enable, true);
        CheckBox rb = (CheckBox) radioView.findViewById(R.id.radiobutton);
        rb.setChecked(message.isEnabled());

        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Fires on every toggle, so the checkbox already shows the new state while the
                // dialog asks for confirmation.
                showAlert(isChecked);
            }
        });
        table.addView(radioView);
    }

    protected void showAlert(boolean isChecked) {
        // only the first confirmation is acted upon
        final View.OnClickListener oclPositive = new View.OnClickListener() {
            public void onClick(View v) {
                if (clicked == false) {
                    clicked = true;
                    send();
                }
            }
        };
        final View.OnClickListener oclNegative = new View.OnClickListener() {
            public void onClick(View v) {
                if (clicked == false) {
                    finish();
                }
            }
        };

        Dialog dialog = DialogFactory.getTwoButtonAlert(
                getString(R.string.warning),
                getString(R.string.msg_crisis_sms_warning), R.string.yes,
                R.string.no, oclPositive, oclNegative, this);
        dialog.show();
    }

    private void send() {
        clicked = true;
        SettingsMessage message = new SettingsMessage(this);
        // The new value is the inverse of what was persisted, not the checkbox state; for example,
        // a stored true sends and saves false.
        final boolean isChecked = message.isEnabled() ? false : true;

        //BB10
        System.out.println(System.getProperty("os.name"));
        // A missing os.name also takes the direct-connection path.
        if (System.getProperty("os.name") == null
                || System.getProperty("os.name").toLowerCase()
                        .contains("qnx"))
        {
            AlternativeSettingsTask ast = new AlternativeSettingsTask();
            Boolean onOff[] = new Boolean[]{isChecked};
            ast.execute(onOff);
        } else {
            // The value is persisted before the request is handed to CrisisController, and nothing
            // shown here reverts it afterwards.
            message.setEnabled(isChecked);
            message.persist();
            SettingsRequest aRequest = new SettingsRequest(this,
                    RequestType.SETTINGS, isChecked);
            CrisisController cc = new CrisisController(this, null);
            cc.execute(new Request[]{aRequest});

            //delay..
            try {
                // Blocks the calling thread for one second before the activity closes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            finish();
        }

    }
    

    
    class AlternativeSettingsTask extends AsyncTask<Boolean, Void, StatusResponse> {

        /**
         * Carries the requested value from doInBackground to onPostExecute.
         */
        boolean enabled = false;

        @Override
        protected StatusResponse doInBackground(Boolean... onOff) {
            Log.i("CrisisSettings", "Is BB10.. send alternative message");

            enabled = onOff[0];
            DirectSettingsConnection dsc = new DirectSettingsConnection();
            StatusResponse response = null;

            try {
                // Any exception is printed and leaves response null, which onPostExecute treats as
                // a failure.
                response = dsc.setLocalizationOn(enabled, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
        
        @Override
        protected void onPostExecute(final StatusResponse resp) {
            // A null result means the direct call failed, so the new value is not persisted.
            finish();
            if (resp != null) {
                message.setEnabled(enabled);
                message.persist();
            }
        }
        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Disable back button for the tracking-only version
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && MTCProperties.getInstance(getApplicationContext()).isOnlyTrackingVersion()) {
	          return true;
	        }

	        return super.onKeyDown(keyCode, event);
	}
    
}
