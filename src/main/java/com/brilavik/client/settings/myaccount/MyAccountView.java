/*
 * Shows the signed-in user's account as an editable table, saves edited contact and name fields,
 * changes the password and logs out. createView starts RetrieveMyAccountTask behind a loading
 * dialog, and its result fills myAccount before createList builds the sections and wires text
 * watchers that set hasChanges. onBackPressed uses hasChanges to offer a save through StoreTask,
 * which closes the screen only on status code 10. The change-password dialog checks input in
 * setNewPassword and sends it through RequestTanTask, whose reply decides the alert and whether
 * the dialog closes. An intent extra can open that dialog as soon as the account data arrives.
 */
package com.brilavik.client.settings.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilavik.client.Controller;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.sync2.MyAccountConnection;
import com.brilavik.client.connection.synch.CredentialConnection;
import com.brilavik.client.connection.synch.SettingsConnection;
import com.brilavik.client.start.LoginActivity;
import com.brilavik.model.client.json.myaccount.MyAccountObject;
import com.brilavik.model.client.xml.StatusResponse;
import com.brilavik.model.client.xml.credential.CredentialsResponseXML;

import ly.count.android.api.Countly;

public class MyAccountView extends TableView {

    /**
     * Boolean intent extra read in onCreate; when true, the change-password dialog opens once the
     * account data loads successfully.
     */
    public static final String IDENTIFIER_SHOW_CHANGE_PW = "SHOW_CHANGE_PW";

    /**
     * Null until RetrieveMyAccountTask finishes, and it stays null when loading fails, in which
     * case createList adds only the logout cell.
     */
    private MyAccountObject myAccount;

    /**
     * Set by the text watchers on editable fields and never cleared. Anything the super call in
     * createTitleEditView writes happens before the watcher is attached, so initial values do not
     * count.
     */
    private boolean hasChanges = false;

    /**
     * Assigned only in createList when myAccount is non-null; onBackPressed reads these fields
     * only when hasChanges is set, which needs an editable field to exist.
     */
    private EditText smsField;
    private EditText firstNameField;
    private EditText lastNameField;
    
    private boolean showChangePWDialogAtStart = false;
    /**
     * Kept as a field so that RequestTanTask can dismiss it after a successful change; each call
     * to showChangePWDialog replaces it.
     */
    private Dialog changePWDialog;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent.
        showChangePWDialogAtStart = getIntent().getBooleanExtra(IDENTIFIER_SHOW_CHANGE_PW, false);
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.profile);
    }

    @Override
    protected void createView() {
        // Records one MY_ACCOUNT event with Countly each time the view is built.
        Countly.sharedInstance().recordEvent("MY_ACCOUNT", 1);
        try {
            // show loading dialog before start task.
            showLoadingDialog();
            // The loading dialog shown above is dismissed in the task's onPostExecute, which also
            // builds the table.
            new RetrieveMyAccountTask().execute();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Builds the account sections from myAccount when it is set. The logout cell is appended in
     * every case, so a failed load still leaves a way to log out.
     */
    private void createList() {
        if (myAccount != null) {
            TableRow v = (TableRow) createListHeader(R.string.user_account);

            // used to dismiss the keyboard
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.setSelected(true);
            table.addView(v);

            // Adds user account Section
            final View userCell = createTitleEditView(R.string.lbl_username,
                    myAccount.getUsername(), false);
            // The password row always shows a fixed mask, never the stored password.
            final View passwordCell = createTitleEditView(R.string.lbl_password,
                    "******", false);
            final View changePW = this.createOneLineCell(
                    getString(R.string.change_pw), Gravity.CENTER_HORIZONTAL, true, false);
            changePW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChangePWDialog();
                }
            });
            table.addView(userCell);
            table.addView(passwordCell);
            // Only add change password cell if not login using single sign on
            if (!this.permissionController.isAllowed("ssologin",
                    getApplicationContext())) {
                table.addView(changePW);
            }

            // Contact Section
            final TableRow v1 = (TableRow) createListHeader(R.string.contact_data);
            table.addView(v1);
            final View emailCell = createTitleEditView(R.string.lbl_email,
                    myAccount.getEmail(), false);
            // Only the SMS, first name and last name rows are editable; username, password and
            // email are read-only.
            final View smsCell = createTitleEditView(R.string.lbl_sms,
                    myAccount.getPushMsisdn(), true);    
            smsField = (EditText) smsCell.findViewById(R.id.editText);
            smsField.setInputType(InputType.TYPE_CLASS_PHONE);
            table.addView(emailCell);
            table.addView(smsCell);

            // Personal Data Section
            final TableRow v2 = (TableRow) createListHeader(R.string.personal_data);
            table.addView(v2);
            final View firstCell = createTitleEditView(R.string.lbl_first_name,
                    myAccount.getFirstname(), true);
            final String lastName = myAccount.getLastname();
            final View lastCell = createTitleEditView(R.string.lbl_last_name,
                    lastName, true);
            firstNameField = (EditText) firstCell.findViewById(R.id.editText);
            lastNameField = (EditText) lastCell.findViewById(R.id.editText);
            table.addView(firstCell);
            table.addView(lastCell);
            // dismiss keyboard on startup
            imm.hideSoftInputFromWindow(smsField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(lastNameField.getWindowToken(), 0);
            table.addView(this.cellFactory.createBlindSeparator());

            smsField.requestFocus();
        }
        View logout = this.createOneLineCell(
                getString(R.string.logout), Gravity.CENTER_HORIZONTAL, true, false);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logout();
            }

        });
        table.addView(logout);
    }

    /**
     * Asks for confirmation, then logs out and returns to the login screen.
     */
    private void logout() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(R.string.logout);
        alertbox.setMessage(R.string.areyousure);
        alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface drf, int id) {
                // Controller logout runs before the login screen starts. With
                // FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
                // activities above it are closed instead of a new one being stacked on top.
                Controller.getInstance(MyAccountView.this).logout();

                // start login activity
                Intent i = new Intent(MyAccountView.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                drf.cancel();
                startActivity(i);
            }
        });
        alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertbox.show();

    }
    
    @Override
    public View createTitleEditView(final int title, final String edit, final boolean editable) {
        // Wraps the base cell so that editable rows get a watcher marking the screen as changed
        // and other rows are disabled; both kinds lose focus and get the edit_text_style
        // background.
        final View v = super.createTitleEditView(title, edit, editable);
        final EditText editText = (EditText) v.findViewById(R.id.editText);
        if (editable) {
            editText.setEnabled(true);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                        final int count) {
                    // Ignore this callback
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                        final int count, final int after) {
                    // Ignore this callback
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Any edit counts, including one that restores the original text.
                    hasChanges = true;
                }

            });
        } else {
            editText.setEnabled(false);
        }
        editText.clearFocus();
        editText.setBackgroundResource(R.drawable.edit_text_style);
        return v;
    }

    @Override
    public void onBackPressed() {
        Log.d(getClass().getName(), "onBackPressed Called");
        // With unsaved edits, a dialog offers to save: yes starts StoreTask and leaves closing to
        // its result, while no closes without saving.
        if (hasChanges) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(R.string.save_question);
            alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    // Argument order is SMS, last name, first name, matching the indices read in
                    // StoreTask.doInBackground.
                    new StoreTask().execute(smsField.getText().toString(), lastNameField.getText().toString(), firstNameField.getText().toString());
                }
            });
            alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    finish();
                }
            });
            alertbox.show();
        } else {
            super.onBackPressed();
        }
    }
    
    
    /**
     * Empty full-width view used as vertical spacing; the height is in pixels.
     */
    private View createPlaceholder(final int height) {
        View placeHolder = new View(this);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        placeHolder.setLayoutParams(ll);
        return placeHolder;
    }

    private View createSmallTextView(final int text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        // Left padding is 10 pixels and the text size is 16 scaled pixels.
        tv.setPadding(10, 0, 0, 0);
        tv.setTextSize(16);
        return tv;
    }

    private void showChangePWDialog() {
        changePWDialog = new Dialog(this, R.style.MyDialogTheme);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = changePWDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Stretches the dialog window to full width, with the height wrapping its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        try {
            // On API level 14 and later, tries to tint the second child of the title's parent with
            // the separator color. Any exception, such as from a missing title view, is swallowed
            // and the dialog is shown untinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TextView tt = (TextView) changePWDialog.findViewById(android.R.id.title);
                ViewGroup par = (ViewGroup) tt.getParent();
                View v = par.getChildAt(1);
                v.setBackgroundColor(getResources().getColor(R.color.seperatorcolor));
            } 

        } catch (Exception e) {
            // Keine panik..
        }

        // The content layout is set before its views are looked up by id below.
        changePWDialog.setContentView(R.layout.custom_dialog);
        changePWDialog.setTitle(R.string.change_pw);


        TextView text = (TextView) changePWDialog.findViewById(R.id.text);
        // The default message text is hidden, and the password fields go into the customcontent
        // layout instead.
        text.setVisibility(View.GONE);

        final LinearLayout layout = (LinearLayout) changePWDialog.findViewById(R.id.customcontent);
        final EditText pw_old = new EditText(this);
        pw_old.setPadding(10, 5, 10, 10);
        pw_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The old-password field is prefilled from the password held by Controller when that
        // password is non-empty.
        String password = Controller.getInstance(getContext()).password;
        if (password != null && password.length() > 0) {
            pw_old.setText(password);
        }
        final EditText pw_new = new EditText(this);
        pw_new.setPadding(10, 5, 0, 10);
        pw_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final EditText pw_new_rep = new EditText(this);
        pw_new_rep.setPadding(10, 5, 0, 10);
        pw_new_rep.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Placeholders of 15, 35, 10 and 15 pixels space out the three labelled fields.
        layout.addView(createPlaceholder(15));
        layout.addView(createSmallTextView(R.string.lbl_old_password));
        layout.addView(pw_old);
        layout.addView(createPlaceholder(35));
        layout.addView(createSmallTextView(R.string.lbl_new_password));
        layout.addView(pw_new);
        layout.addView(createPlaceholder(10));
        layout.addView(createSmallTextView(R.string.lbl_new_password_repeated));
        layout.addView(pw_new_rep);
        layout.addView(createPlaceholder(15));
        Button okButton = (Button) changePWDialog.findViewById(R.id.positiveButton);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String oldPW = pw_old.getText().toString();
                final String newPW1 = pw_new.getText().toString();
                final String newPW2 = pw_new_rep.getText().toString();
                // OK does not close the dialog itself. It stays open until RequestTanTask reports
                // success, so invalid input can be corrected in place.
                setNewPassword(oldPW, newPW1, newPW2);

            }
        });
        Button cancelButton = (Button) changePWDialog.findViewById(R.id.negativeButton);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePWDialog.cancel();
            }
        });

        changePWDialog.show();
    }

    /**
     * Called when ok button is clicked after entering new password
     * 
     * @param oldPW
     * @param newPW1
     * @param newPW2
     */
    protected void setNewPassword(final String oldPW, final String newPW1, final String newPW2) {
        // Length is checked first, so a short new password is reported even if the repeat differs.
        // For example, "abc" shows the length warning. If the old password or the repeat is empty
        // and the new one is long enough, the mandatory-fields warning is shown.
        if (newPW1.length() < 6) {
            DialogFactory.getAlert(R.string.warning, R.string.msg_password_length, false, this)
                    .show();
        } else if (oldPW.length() > 0 && newPW1.length() > 0 && newPW2.length() > 0) {
            // Reached only with a new password of at least six characters and all three fields
            // filled.
            if (!newPW1.equals(newPW2)) {
                DialogFactory
                        .getAlert(R.string.warning, R.string.msg_password_not_valid, false, this)
                        .show();
            } else {
                // RequestTanTask.onPostExecute dismisses this loading dialog whatever the outcome.
                showLoadingDialog();

                new RequestTanTask().execute(oldPW, newPW1, newPW2);
            }
        } else {
            DialogFactory.getAlert(R.string.warning, R.string.msg_mandatory_not_filled, false, this)
                    .show();
        }
    }

    /**
     * Sends the edited SMS number and names to the server; any exception is logged and returns
     * null, which onPostExecute treats as a failure.
     */
    private class StoreTask extends AsyncTask<String, Void, StatusResponse> {

        @Override
        protected StatusResponse doInBackground(final String... params) {
            final StatusResponse response;
            try {
                final SettingsConnection sc = new SettingsConnection();
                String sms = params[0];
                String lastName = params[1];
                String firstName = params[2];
                response = sc.updateSettings(getApplicationContext(), sms, lastName, firstName);

            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage(), e);
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(final StatusResponse sr) {
            // status code 10 means the settings were stored
            boolean successful = sr != null
                    && (sr.getStatus() != null && sr.getStatus().getCode() == 10);
            // On failure the activity stays open and hasChanges remains set, so pressing back
            // again offers the save once more.
            if (successful) {
                finish();
            } else {
                showServerError();
            }
        }
    }

    /**
     * Retrieve information about myaccount in an own async task
     */
    private class RetrieveMyAccountTask extends AsyncTask<String, Void, MyAccountObject> {

        @Override
        protected MyAccountObject doInBackground(final String... params) {
            final MyAccountConnection mca = new MyAccountConnection(MyAccountView.this);

            final MyAccountObject myAccount;
            try {
                myAccount = mca.getMyAccount();
            } catch (Exception e) {
                // Any exception becomes a null result, which onPostExecute reports as a server
                // error.
                Log.e(getClass().getName(), e.getMessage(), e);
                return null;
            }
            return myAccount;
        }

        @Override
        protected void onPostExecute(final MyAccountObject result) {
            // if loading dialog is visible now dismiss
            dismissLoadingDialog();
            myAccount = result;
            // there is an error, can not retrieve myaccount's data
            if (myAccount == null) {
                showServerError();
            } else if (showChangePWDialogAtStart) {
                MyAccountView.this.showChangePWDialog();
            }
            // Runs even on failure so that the logout cell is still added.
            createList();           
        }
    }

    /**
     * Changes the password on the remote server
     * 
     */
    private class RequestTanTask extends AsyncTask<String, Void, CredentialsResponseXML> {

        /**
         * Hold the three password strings read from the execute arguments in the order old, new,
         * repeated.
         */
        private String oldPW;
        private String newPW1;
        private String newPW2;

        @Override
        protected CredentialsResponseXML doInBackground(final String... params) {
            final CredentialConnection mca = new CredentialConnection();
            oldPW = params[0];
            newPW1 = params[1];
            newPW2 = params[2];
            CredentialsResponseXML xml;
            try {
                xml = mca.changePassword(getApplicationContext(), oldPW, newPW1, newPW2);
            } catch (Throwable e) {
                Log.e(getClass().getName(), e.getMessage(), e);
                xml = null;
            }
            return xml;

        }

        @Override
        protected void onPostExecute(final CredentialsResponseXML result) {
            
            dismissLoadingDialog();
            String errorMessage = null;
            if (result == null) {
                errorMessage = getString(R.string.msg_server_error);
            } else {
                // Response type -2 keeps the dialog open so the old password can be re-entered.
                // Type 1 shows success and closes the dialog, and any other value falls through to
                // the generic server-error alert.
                switch (result.getResponseType()) {

                // wrong old password
                case -2:
                    showAlert(getString(
                            R.string.warning),
                            getString(R.string.msg_wrong_pw), false);
                    break;
                // password changed
                case 1:
                    showAlert(getString(
                            R.string.lbl_success),
                            getString(R.string.lbl_password_changed_successfully), false);

                     
                     changePWDialog.dismiss();
                    break;
                default:
                    errorMessage = getString(R.string.msg_server_error);
                    break;
                }
            }
            // Only the null-result and unknown-type paths set errorMessage, so at most one warning
            // is shown here.
            if (errorMessage != null) {
                showAlert(getString(R.string.warning),
                        errorMessage, false);
            }
        }
    }
}
