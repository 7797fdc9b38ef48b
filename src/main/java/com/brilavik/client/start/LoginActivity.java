/*
 * Login entry screen. Depending on two string resources, it loads either an office list or an
 * owner list in the background, then builds the login form with forgot-password and register
 * buttons. login runs LoginConnection on a plain thread and posts the result code to
 * myViewUpdateHandler. On the main thread, the handler either shows an error alert or calls
 * loginSuccess, which registers the user with Controller and starts the next activity. officeList
 * and ownerList are filled by the AsyncTasks and read only by register, which forwards them to
 * RegisterActivity as extras.
 */
package com.brilavik.client.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.connection.sync2.OwnerSelectionConnection;
import com.brilavik.client.connection.synch.LoginConnection;
import com.brilavik.client.connection.synch.OfficeSelectionConnection;
import com.brilavik.client.controller.permissions.PermissionController;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.model.client.xml.LoginResponse;

import java.lang.reflect.Method;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements CustomActionBarInterface {

    /**
     * Intent extra keys that prefill the form; a supplied password also sets urlStart.
     */
    public static final String IDENTIFIER_PASSWORD = "password";
    public static final String IDENTIFIER_USERNAME = "username";
    private EditText usernameField;
    private EditText passwordField;
    private View loginBtn;
    private View registerBtn;
    /**
     * Result of RetrieveOfficeList; null until the task completes, and also when it failed.
     */
    private String officeList = null;
    /**
     * Owner entries from RetrieveOwnerList; register serializes them to JSON with Gson for
     * RegisterActivity.
     */
    private List<Object> ownerList = null;
    private boolean retrieveOfficeListFromServer = false;
    private boolean retrieveOwnerListFromServer = false;
    private static final String LOADING_DIALOG_TAG = "LOADING_TAG";
    private View forgotPW;
    protected PermissionController permissionController;
    /**
     * True when the password came from the intent; loginSuccess then copies the password into
     * Controller and sets showPWChangeDialog.
     */
    private boolean urlStart = false;

    /**
     * Reads the getofficelist string resource. Only "1" or "true", in any letter case, enable the
     * office list: "TRUE" gives true, "yes" gives false. A failed lookup is logged and counts as
     * false.
     */
    public boolean shouldRetrieveOfficeListFromServer() {
        boolean intResource = false;
        try {
            String stringResource = this.getApplicationContext().getResources().getString(R.string.getofficelist);
            if (stringResource.equalsIgnoreCase("1") || stringResource.equalsIgnoreCase("true")) {
                intResource = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        return intResource;
    }

    /**
     * Same rule as shouldRetrieveOfficeListFromServer, applied to the getownerlist resource.
     */
    public boolean shouldRetrieveOwnerListFromServer() {
        boolean intResource = false;
        try {
            String stringResource = this.getApplicationContext().getResources().getString(R.string.getownerlist);
            if (stringResource.equalsIgnoreCase("1") || stringResource.equalsIgnoreCase("true")) {
                intResource = true;
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        return intResource;
    }

    /**
     * On API 21 and later, the status bar color is set by calling Window.setStatusBarColor through
     * reflection. Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are
     * needed for that color to be drawn.
     */
    private void setStatusBarBackgroundColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("StarterActivity", "setStatusBarBackgroundColor()");
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                Method method = window.getClass().getDeclaredMethod("setStatusBarColor", int.class);
                method.invoke(window, getResources().getColor(R.color.statusbarcolor));
            } catch (IllegalArgumentException iae) {
                Log.e(getClass().getName(), "Invalid hexString argument, use f.i. '#999999'");
            } catch (Exception e) {
                Log.w(getClass().getName(), "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate hides the support action bar when the layout's first child is an ImageView; it
        // is shown again here.
        getSupportActionBar().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        permissionController = PermissionController.getInstance(this.getApplicationContext());

        super.onCreate(savedInstanceState);

        setStatusBarBackgroundColor();

        Intent intent = getIntent();
        String usernameIntent = intent.getStringExtra(IDENTIFIER_USERNAME);
        String passwordIntent = intent.getStringExtra(IDENTIFIER_PASSWORD);


        setTitle("");

        this.retrieveOfficeListFromServer = shouldRetrieveOfficeListFromServer();

        this.retrieveOwnerListFromServer = shouldRetrieveOwnerListFromServer();

        // If both lists are enabled, the error is logged and the rest of onCreate is skipped,
        // including setContentView, the field lookups and the listeners.
        if (this.retrieveOwnerListFromServer && this.retrieveOfficeListFromServer) {
            Log.e(getClass().getName(), "retrieveOfficeListFromServer and retrieveOwnerListFromServer are true NOT ALLOWED!");
        } else {

            if (this.retrieveOfficeListFromServer) {
                try {
                    // No loading dialog is shown for the office list. RetrieveOfficeList still
                    // calls dismissLoadingDialog, which does nothing when no dialog is registered
                    // under the tag.
                    new RetrieveOfficeList().execute();

                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.getMessage(), e);
                }
            } else {
                if (this.retrieveOwnerListFromServer) {
                    try {
                        // Shown before the task starts; RetrieveOwnerList dismisses it in
                        // onPostExecute.
                        showLoadingDialog();
                        new RetrieveOwnerList().execute();

                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), e.getMessage(), e);
                    }
                }
            }
            View loginScreen = getLayoutInflater().inflate(R.layout.mtc2_login_screen, null);
            ViewGroup root = (ViewGroup) loginScreen;
            if (root.getChildAt(0) instanceof ImageView) {
                this.getSupportActionBar().hide();
            }

            this.setContentView(loginScreen);

            usernameField = (EditText) findViewById(R.id.edit_username);
            usernameField.setHint(R.string.lbl_usernameemail);
            passwordField = (EditText) findViewById(R.id.edit_password);
            // A password passed in the intent sets urlStart, which loginSuccess checks after a
            // successful login.
            if (passwordIntent != null) {
                passwordField.setText(passwordIntent);
                urlStart = true;
            }
            if (usernameIntent != null) {
                usernameField.setText(usernameIntent);
            }
            registerBtn = findViewById(R.id.btn_register);
            loginBtn = findViewById(R.id.btn_login);
            forgotPW = findViewById(R.id.btn_forgotPW);
            try {
                PermissionController per = new PermissionController(this);
                // The register button is hidden unless PermissionController allows "register". If
                // the check throws, the error is logged and the button stays visible.
                if (!per.isAllowed("register", this)) {
                    registerBtn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
            }


            forgotPW.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);

                    Bundle extras = new Bundle();
                    String mailAddress = usernameField.getText().toString();
                    // Only text containing an at sign is forwarded. For example, "a@b" is passed
                    // on, but a plain user name is not, so ForgotPasswordActivity opens with an
                    // empty field.
                    if (mailAddress != null && mailAddress.length() > 0 && mailAddress.contains("@")) {
                        extras.putString(ForgotPasswordActivity.MAIL_ADDRESS_KEY, mailAddress);
                    }

                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
            registerBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    register();
                }
            });
            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    login();
                }
            });


            CustomActionBar customActionBarHandler = new CustomActionBar();
            // A custom view titled with the app name is installed as the action bar content.
            View actionbar = customActionBarHandler.createActionBar(this, this.getString(R.string.app_name));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(actionbar);
            CustomLayoutFactory.setTypefaces(loginScreen, this.getApplicationContext());


            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnValue = true;
        // Back moves the whole task to the background instead of finishing this activity; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    private void register() {

        // FLAG_ACTIVITY_CLEAR_TOP is added. A list is attached only when its retrieval flag is on
        // and its task returned data; the owners go under "owners" as a Gson JSON string. The
        // login screen then finishes.
        Intent i = new Intent(this, RegisterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ((this.officeList != null) && (this.retrieveOfficeListFromServer)) {
            i.putExtra("offices", this.officeList);
        }
        if ((this.ownerList != null) && (this.retrieveOwnerListFromServer)) {
            Gson gson = new Gson();
            i.putExtra("owners", gson.toJson(this.ownerList));
        }
        startActivity(i);
        finish();
    }

    private void loginSuccess(LoginResponse lr) {

        // Stores the client ID, TAN code and device ID in Controller, then starts activity 20
        // through ActivityStarter before this screen finishes.
        Controller.getInstance(this).registerUser(lr.getClientID(), lr.getTanCode(), lr.getMtcDeviceID());
        ActivityStarter.startActivity(getApplicationContext(), 20);

        if(urlStart){
            // The password copied is the text in the field at this moment, which the user may have
            // edited after it was prefilled from the intent.
            Controller.getInstance(getContext()).password = passwordField.getText().toString();
            Controller.getInstance(getContext()).showPWChangeDialog = true;
        }
        finish();
    }

    private void login() {

        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();
        // If either field is empty, the click does nothing and shows no alert.
        if (username.length() > 0 && password.length() > 0) {

            showLoadingDialog();
            Thread thread = new Thread() {

                @Override
                public void run() {

                    LoginConnection loginConn = new LoginConnection();
                    // The result reaches the UI thread as a Message: what holds the login code and
                    // obj the LoginResponse.
                    Message msg = new Message();
                    try {
                        LoginResponse lr = loginConn.login(username, password, getContext());
                        if (lr != null) {
                            msg.what = lr.getCode();
                            msg.obj = lr;
                        } else {
                            // -100 marks a missing response, both here when login returns null and
                            // below when it throws; obj stays null in both cases.
                            msg.what = -100;
                        }
                    } catch (Throwable e) {
                        Log.e(getClass().getName(), e.getMessage(), e);
                        msg.what = -100;
                    }
                    dismissLoadingDialog();
                    myViewUpdateHandler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }

    // Maps the login result code to a login or an error alert
    protected Handler myViewUpdateHandler = new Handler() {

        // The handler is created while the activity is constructed on the main thread, so
        // handleMessage runs there and can show dialogs.
        @Override
        public void handleMessage(Message msg) {
            String warning = getString(R.string.lbl_warning);
            // Each error constant has its own message. OK and OK_MISSING_INFORMATION both go to
            // loginSuccess, and any code not listed falls to the server-error alert.
            switch (msg.what) {
                case LoginResponse.ERROR_NOT_ACTIVE:
                    DialogFactory.getAlert(warning, R.string.msg_wrong_ticket_not_active, false, LoginActivity.this).show();
                    break;
                case LoginResponse.ERROR_LOGIN_FAILED:
                    DialogFactory.getAlert(warning, R.string.msg_wrong_username_password, false, LoginActivity.this).show();
                    break;
                case LoginResponse.ERROR_WRONG_USER:
                    DialogFactory.getAlert(warning, R.string.msg_wrong_username, false, LoginActivity.this).show();
                    break;
                case LoginResponse.ERROR_WRONG_PASSWORD:
                    DialogFactory.getAlert(warning, R.string.msg_wrong_pw, false, LoginActivity.this).show();
                    break;
                case LoginResponse.ERROR_DEVICE_LIMIT:
                    DialogFactory.getAlert(warning, R.string.msg_device_limit_exceeded, false, LoginActivity.this).show();
                    break;
                case LoginResponse.OK:
                    loginSuccess((LoginResponse) msg.obj);
                    break;
                case LoginResponse.OK_MISSING_INFORMATION:
                    loginSuccess((LoginResponse) msg.obj);
                    break;
                default:
                    DialogFactory.getAlert(warning, R.string.msg_server_error, false, LoginActivity.this).show();
                    break;
            }
        }
    };
    private GoogleApiClient client;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        return null;
    }

    @Override
    public Context getContext() {

        // Returns the activity itself, used as the Context for connections and Controller.
        return this;
    }

    /**
     * A dialog already registered under LOADING_DIALOG_TAG is removed in the same transaction, so
     * repeated calls leave a single dialog.
     */
    public void showLoadingDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
        dialog.show(ft, LOADING_DIALOG_TAG);
    }

    public void dismissLoadingDialog() {

        // Nothing is committed when no dialog is registered under the tag. Exceptions from the
        // transaction are logged rather than thrown.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
    }

    private class RetrieveOwnerList extends AsyncTask<Void, Void, List<Object>> {

        @Override
        protected List<Object> doInBackground(Void... params) {
            OwnerSelectionConnection conn = new OwnerSelectionConnection(getContext());
            List<Object> owners = null;
            try {
                // A failure is logged and leaves owners null, which onPostExecute reports with a
                // no-connection alert.
                owners = conn.getOwners();
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            return owners;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            dismissLoadingDialog();
            // Assigned even when null; register then leaves out the owners extra.
            ownerList = result;
            if (ownerList == null) {
                Dialog dialog = DialogFactory.getAlert(R.string.warning,
                        R.string.msg_noconnection, true, LoginActivity.this);
                dialog.show();
            }
        }

    }

    private class RetrieveOfficeList extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            OfficeSelectionConnection conn = new OfficeSelectionConnection();
            String str = null;
            try {
                // A failure is logged and leaves str null, which onPostExecute reports with a
                // no-connection alert.
                str = conn.requestOffices(LoginActivity.this);
            } catch (Exception e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissLoadingDialog();
            // Assigned even when null; register then leaves out the offices extra.
            officeList = result;
            if (officeList == null) {
                Dialog dialog = DialogFactory.getAlert(R.string.warning,
                        R.string.msg_noconnection, true, LoginActivity.this);
                dialog.show();
            }
        }

    }

}
