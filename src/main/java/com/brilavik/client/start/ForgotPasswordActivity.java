/*
 * Screen for requesting a password reset: it shows a bold heading, an address field prefilled from
 * the launching intent and a reset button. Pressing the button shows a loading dialog and runs
 * ResetPasswortTask, which calls CredentialConnection.resetPassword off the main thread and then
 * turns the server's response type into a success or warning alert.
 */
package com.brilavik.client.start;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.synch.CredentialConnection;
import com.brilavik.model.client.xml.credential.CredentialsResponseXML;

public class ForgotPasswordActivity extends TableView {

    /**
     * Intent extra key for the address; LoginActivity sets it only when the username field
     * contains an at sign, so the value read here may be null.
     */
    public static final String MAIL_ADDRESS_KEY = "mailAdress";
    private String mailAdress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // The address is stored before super.onCreate runs, so it is already set if the base class
        // builds the view during that call.
        mailAdress = intent.getStringExtra(MAIL_ADDRESS_KEY);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.lbl_reset);
    }

    @Override
    protected void createView() {

        View label = createOneLineCell(getString(R.string.lbl_forgot_pw), -1);
        TextView labelView = (TextView) label.findViewById(R.id.label);
        labelView.setTypeface(null, Typeface.BOLD);
        table.addView(label);

        // Prefilled with mailAdress, which is null when no extra was passed.
        final View mailCell = createTitleEditView(R.string.lbl_forgot_pw_description, mailAdress, true, true);
        table.addView(mailCell);
        View okButton = createButton(R.string.lbl_reset);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is read at click time, so edits made after the view was built are used.
                EditText mailText = (EditText) mailCell.findViewById(R.id.editText);
                resetPassword(mailText.getText().toString());
            }
        });
        table.addView(okButton);
    }

    private void resetPassword(String mailAddress) {

        showLoadingDialog();
        new ResetPasswortTask().execute(mailAddress);
    }

    private class ResetPasswortTask extends AsyncTask<String, Void, CredentialsResponseXML> {

        @Override
        protected CredentialsResponseXML doInBackground(String... mail) {

            CredentialConnection conn = new CredentialConnection();
            try {
                // Any exception, including a failed connection, is logged and becomes a null
                // result, which onPostExecute reports as a server error.
                return conn.resetPassword(getApplicationContext(), mail[0]);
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

                // Type -1 and -4 share the not-found text, and every value other than 1, -1 and -4
                // gets the generic server error.
                switch (result.getResponseType()) {
                    case 1:
                        // Success
                        showAlert(getString(R.string.lbl_success), getString(R.string.lbl_forgot_pw_description_success), true);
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

            // message stays null only in the success case, which has shown its own alert, so each
            // response produces exactly one alert.
            if (message != null) {
                showAlert(getString(R.string.warning), message, false);
            }
        }

    }
}
