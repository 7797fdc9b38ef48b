/*
 * Screen for getting a TAN code sent again or registering the device anew. It inflates its own
 * layout instead of filling the TableView body, which is why createView is empty, and shows the
 * e-mail stored in Controller. The resend button runs RequestTanTask against
 * CredentialConnection.requestTan and reports the outcome in an alert. The re-register button asks
 * for confirmation, then logs out through Controller and returns to LoginActivity.
 */
package com.brilavik.client.start;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brilavik.client.Controller;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.synch.CredentialConnection;
import com.brilavik.model.client.xml.credential.CredentialsResponseXML;

public class ForgotTanActivity extends TableView {


    /**
     * Uses the same key as ForgotPasswordActivity, but onCreate takes the address from Controller,
     * not from the intent.
     */
    public static final String MAIL_ADDRESS_KEY = "mailAdress";
    private String mailAdress;
    private View resendButton;
    private View reregisterButton;
    private TextView emailTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This layout replaces whatever content super.onCreate set, so the views looked up below
        // come from it.
        View v = this.getLayoutInflater().inflate(R.layout.mtc2_forgottan, null);
        this.setContentView(v);


        // Read once when the screen is created. A later change to the stored e-mail is not picked
        // up until the activity is created again.
        mailAdress = Controller.getInstance(this).getEmail();
        resendButton = findViewById(R.id.resend_code);
        reregisterButton = findViewById(R.id.reregister);
        emailTextView = (TextView) findViewById(R.id.email);
        emailTextView.setText(mailAdress);

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestTan(mailAdress);
            }
        });
        reregisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reregister();
            }
        });
    }

    private void reregister() {

        // Only the yes button gets a listener here; null is passed for the abort button.
        Dialog dialog = DialogFactory.getTwoButtonAlert(null, getString(R.string.areyousure), R.string.yes, R.string.cmd_abort, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Controller c = Controller.getInstance(getApplicationContext());
                // The user is logged out before LoginActivity starts. FLAG_ACTIVITY_CLEAR_TOP
                // brings an existing LoginActivity in the task to the front and finishes the
                // activities above it.
                c.logout();

                Intent intent = new Intent(ForgotTanActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }, null, this);
        dialog.show();
    }

    @Override
    protected String getViewTitle() {
        // No title is supplied; the visible content comes from the layout set in onCreate.
        return null;
    }

    @Override
    protected void createView() {

    }

    private void requestTan(String username) {

        showLoadingDialog();
        new RequestTanTask().execute(username);
    }

    private class RequestTanTask extends AsyncTask<String, Void, CredentialsResponseXML> {

        /**
         * Set in doInBackground so onPostExecute can put the address into the success text.
         * AsyncTask makes that background write visible on the main thread.
         */
        private String mail;

        @Override
        protected CredentialsResponseXML doInBackground(String... mail) {
            CredentialConnection conn = new CredentialConnection();
            this.mail = mail[0];
            try {
                // Exceptions are logged and turn into null, which onPostExecute shows as a server
                // error.
                return conn.requestTan(getApplicationContext(), mail[0]);
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(CredentialsResponseXML result) {

            dismissLoadingDialog();

            String message = null;
            if (result == null) {
                message = getString(R.string.msg_server_error);
            } else {

                // The mapping matches the password reset screen. Type 1 shows a success message
                // containing the address, -1 and -4 show the not-found text, and every other value
                // shows the generic server error.
                switch (result.getResponseType()) {
                    case 1:
                        // Success
                        showAlert(getString(R.string.lbl_success), getString(R.string.lbl_forgot_tan_description_success, mail), true);
                        break;
                    case -1:
                    case -4:
                        // No Connection between Mail and Clientnumber found
                        message = getString(R.string.lbl_forgot_pw_no_mail_found);
                        break;
                    default:
                        message = getString(R.string.msg_server_error);
                        break;
                }
            }

            if (message != null) {
                showAlert(getString(R.string.warning), message, false);
            }
        }

    }
}
