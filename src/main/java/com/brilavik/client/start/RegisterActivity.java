/*
 * Runs the sign-up screen. checkFields reads and validates name, mail, phone and two password
 * fields into the string fields, and register then sends them on a background thread through
 * RegisterConnection. The result goes to myViewUpdateHandler, which shows a success, warning or
 * error dialog on the UI thread. Resource flags decide whether an office picker or an owner picker
 * fragment appears in officeFrame. setOfficeResult and setOwnerResult store the chosen entry, and
 * register needs its token. checkFields must run before register, because register and the handler
 * read the values it stores.
 */
package com.brilavik.client.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.connection.synch.RegisterConnection;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.client.utils.prefixes.Prefix;
import com.brilavik.client.utils.prefixes.PrefixController;
import com.brilavik.model.client.xml.RegisterResponse;
import com.brilavik.model.client.xml.companydata.OfficeSelection;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onClick here serves three buttons and tells them apart by comparing the clicked view with the
 * stored references.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, CustomActionBarInterface {

	private View registerBtn;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText phoneEdit;
	private EditText mailEdit;
	private EditText password1Edit;
	private EditText password2Edit;
	/**
	 * Set by the prefix spinner's selection listener and read by parseNumber to build the full
	 * phone number.
	 */
	protected Prefix prefix;
	private Spinner prefixSpinner;
	private View officeButton;
	/**
	 * Both flags are read once in onCreate from string resources and later decide which token
	 * register sends.
	 */
	private boolean retrieveOfficeListFromServer;
	private boolean retrieveOwnerListFromServer;
	private OfficeSelection officeSelection;
	private LinkedTreeMap<String,String> ownerSelection;
	private String officeList;//here := getIntent().getStringExtra("offices")
	private String owners;//here := getIntent().getStringExtra("owners")

	/**
	 * Filled by checkFields from the edit texts; register and the handler read these copies rather
	 * than the views.
	 */
	private String firstName;
	private String lastName;
	private String phone;
	private String password1;
	private String password2;
	private String mail;
	private OfficePickerList officeListFragment;
	private OwnerPickerList ownerListFragment;
	private View accept_termsButton;
	private View accept_privacyButton;
	private View accept_description;
	private View accept_and;

	/**
	 * Does nothing below API 21; any lookup or call failure is only logged.
	 */
	private void setStatusBarBackgroundColor() {

		// re-set status bar color

		//we need to care only about Android 5+
		if (Build.VERSION.SDK_INT >= 21) {
			Log.i("StarterActivity", "setStatusBarBackgroundColor()");

			Window window = this.getWindow();
			
			// The translucent status flag must be cleared, otherwise the status bar color has no
			// visible effect.
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			//this flag must be set prior to setting the color
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// Look up setStatusBarColor via reflection
			try {
				// getDeclaredMethod only finds a method declared by the window's runtime class
				// itself, not an inherited one; if it is absent, the catch-all below logs a
				// warning.
				Method methSetStatusBarColor = window.getClass().getDeclaredMethod("setStatusBarColor", int.class);
				methSetStatusBarColor.invoke(window, this.getResources().getColor(R.color.statusbarcolor));
			} catch (IllegalArgumentException e) {
				Log.e(getClass().getName(), "Invalid hexString argument, use f.i. '#999999'");
			}
			catch (Exception e) {
				Log.w(getClass().getName(), "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
			}
		}
	}
	
	/**
	 * Message code 1 carries a RegisterResponse; any other code is treated as an error, whose text
	 * comes from msg.obj when that is a non-empty String.
	 */
	protected Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String errorMsg = null;
			switch (msg.what) {

				case 1: {
					RegisterResponse rr = (RegisterResponse) msg.obj;
					// Codes -1 and 1 both count as success: the Controller records the device id,
					// phone and mail before the confirmation dialog appears.
					if (rr.getCode() == -1 || rr.getCode() == 1) {

						Controller.getInstance(RegisterActivity.this).registered(rr.getMtcDeviceID(), phone, mail);
						View.OnClickListener ocl = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new android.content.Intent(RegisterActivity.this,
										TanCodeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						};
						String okString =getResources().getString(R.string.msg_register_ok,mail);
						Dialog dialog =  DialogFactory.getAlert(R.string.lbl_success, okString, RegisterActivity.this, ocl);
						// Not cancelable, so the only way on is the OK listener, which opens
						// TanCodeActivity with CLEAR_TOP and finishes this screen.
						dialog.setCancelable(false);
						dialog.show();
					} else if (rr.getCode() == 500) {
						Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning,
								R.string.msg_register_user_already_exists, false, RegisterActivity.this);
						dialog.show();
					} else {
						// For any other code with a null or empty error text, no dialog is shown
						// at all.
						if (rr.getError() != null && rr.getError().length() > 0)
						{
							errorMsg = getErrorString(rr.getError());

							Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning,
									errorMsg,
									false, RegisterActivity.this);
							dialog.show();
						}
					}
					break;
				}
				default: {
					try {
						// If obj is not a String, the ClassCastException is logged and the generic
						// server error below is shown; register's failure path sends code -100
						// with a null obj, which also ends there.
						String msgs  = ((String) msg.obj);
						if(msgs!= null && msgs.length()>0){
							Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, msgs,
									false, RegisterActivity.this);
							dialog.show();
							break;
						}
					} catch (Exception e) {
						Log.e(getClass().getName(), e.getMessage(), e);
					}
					Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_server_error, false,
							RegisterActivity.this);
					dialog.show();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarBackgroundColor();
		// The inflated root is kept so that setTypefaces can walk the whole view tree at the end
		// of onCreate.
		final View view = getLayoutInflater().inflate(R.layout.mtc2_registration_view, null);
		setContentView(view);
		
		firstNameEdit = (EditText) findViewById(R.id.edit_firstname);
		lastNameEdit = (EditText) findViewById(R.id.edit_lastname);
		phoneEdit = (EditText) findViewById(R.id.edit_phonenumber);
		password1Edit = (EditText) findViewById(R.id.edit_password1);
		password2Edit = (EditText) findViewById(R.id.edit_password2);
		mailEdit = (EditText) findViewById(R.id.edit_email);
		registerBtn = findViewById(R.id.btn_register);
		prefixSpinner = (Spinner) findViewById(R.id.spinner_prefix);
		officeButton = findViewById(R.id.traveloffice);
		registerBtn.setOnClickListener(this);


		accept_termsButton = findViewById(R.id.btn_accept_terms);
		accept_privacyButton = findViewById(R.id.btn_accept_privacy);
		accept_and = findViewById(R.id.accept_and);
		accept_description = findViewById(R.id.accept_description);
		accept_termsButton.setOnClickListener(this);
		accept_privacyButton.setOnClickListener(this);

		boolean hasPrivacy = Controller.getInstance(this).existsPrivacyPolicy();
		boolean hasTerms = Controller.getInstance(this).existsTerms();
		// The description shows when either document exists; the "and" view shows only when both
		// do, joining the two buttons.
		if(hasTerms || hasPrivacy){
			accept_description.setVisibility(View.VISIBLE);
			if(hasTerms)
				accept_termsButton.setVisibility(View.VISIBLE);
			if(hasPrivacy)
					accept_privacyButton.setVisibility(View.VISIBLE);
			if (hasPrivacy && hasTerms)
				accept_and.setVisibility(View.VISIBLE);
		}

		// If both flags are true, both blocks run and each calls showOfficePickerDialog, which
		// then opens the office picker.
		retrieveOfficeListFromServer = shouldRetrieveOfficeListFromServer();
		retrieveOwnerListFromServer = shouldRetrieveOwnerListFromServer();
		if(retrieveOfficeListFromServer){
			officeList = getIntent().getStringExtra("offices");
			officeButton.setVisibility(View.VISIBLE);
			final TextView tv = ((TextView)findViewById(R.id.traveloffice_lbl));
			tv.setVisibility(View.VISIBLE);
			showOfficePickerDialog();
		}
		if(retrieveOwnerListFromServer) {
			owners = getIntent().getStringExtra("owners");
			officeButton.setVisibility(View.VISIBLE);
			final TextView tv = ((TextView)findViewById(R.id.traveloffice_lbl));
			tv.setVisibility(View.VISIBLE);
			showOfficePickerDialog();
		}
		
		// Prefix
		try {
			// Any failure here is logged, and the screen carries on without a prefix list.
			List<Prefix> prefixes = PrefixController.getInstance(this).getPrefixes().getPrefixes();
			ArrayAdapter<Prefix> format = new ArrayAdapter<Prefix>(this, android.R.layout.simple_spinner_item, prefixes);
			prefixSpinner.setAdapter(format);

			prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A Spinner also reports its initial selection after layout, so prefix
					// normally gets a value without any user action.
					RegisterActivity.this.prefix = prefixes.get(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		
		CustomActionBar customActionBarHandler = new CustomActionBar();
		View actionbar = customActionBarHandler.createActionBar(this, getString(R.string.app_name));

		// Showing only the custom view replaces the default title with the bar built just above.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionbar);

		
		CustomLayoutFactory.setTypefaces(view, getApplicationContext());

	}

	@Override
	public void onClick(View v) {

		// register relies on the values checkFields stores, so it is only called after every check
		// passes.
		if (v.equals(registerBtn)) {
			if (checkFields()) {
				register();
			}
		} else if (v.equals(accept_termsButton))
		{
			openTerms();
		}
		else if (v.equals(accept_privacyButton))
		{
			openPrivacy();
		}
	}

	private void openPrivacy()
	{
		// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK; the extra
		// asks the target screen to hide its toolbar.
		Intent i = ActivityStarter.getIntent(getApplicationContext(), 36);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("hideToolbar",true);
		getApplicationContext().startActivity(i);
	}

	private void openTerms()
	{
		Intent i = ActivityStarter.getIntent(getApplicationContext(), 29);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("hideToolbar",true);
		getApplicationContext().startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Returning true consumes the back key, so the default back handling never runs; the login
		// screen is opened with CLEAR_TOP instead.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			android.content.Intent intent = new android.content.Intent(RegisterActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Only the email-in-use code, compared case-insensitively, gets its own message; every other
	 * error text maps to the generic server error.
	 */
	private String getErrorString(String error) {
		if (error.equalsIgnoreCase("ERROR_MESSAGE_REG_VERSION_EMAIL_ALREADY_IN_USE")) {
			return getString(R.string.msg_register_email_already_in_use);
		}

		else {
			return getString(R.string.msg_server_error);
		}
	}

	/**
	 * Shows the progress dialog before the worker thread starts; the thread dismisses it and posts
	 * one message to myViewUpdateHandler.
	 */
	private void register() {

		showLoadingDialog();
		if(getResources().getString(R.string.customer).equals("examplecorp")){
			if(mail.startsWith("TEST ")){
				mail = mail.replace("TEST ","");
			}
		}


		Thread t = new Thread() {
			public void run() {
				RegisterConnection rc = new RegisterConnection();
				android.os.Message m = new android.os.Message();
				try {
					String token = null;
					// The office token is used when that flag is on; if the owner flag is also on,
					// the owner token overwrites it. A missing selection throws, which the catch
					// turns into code -100 and the generic server error dialog.
					if(retrieveOfficeListFromServer){
						if(officeSelection != null)
							token = officeSelection.getToken();
						else
							throw new Exception("PANIC");
					}
					if(retrieveOwnerListFromServer){
						if(ownerSelection != null)
							token = ownerSelection.get("token");
						else
							throw new Exception("PANIC");
					} 

					
					RegisterResponse response = rc.registerEncrypted(firstName, lastName, mail, phone, password1, token,
							getContext());
					
					if (response != null) {
						m.what = 1;
						m.obj = response;
					} else
						m.what = -100;
				} catch (Throwable e) {
					Log.e(getClass().getName(), e.getMessage(), e);
					m.what = -100;
				}
				// The dialog is dismissed before the result is posted, so the handler's dialogs do
				// not appear behind the progress dialog.
				dismissLoadingDialog();
				myViewUpdateHandler.sendMessage(m);
			}

		};
		t.start();
	}

	/**
	 * Only null and the empty string count as void; a value made only of spaces passes.
	 */
	private boolean notVoid(String s) {
		if (s != null && s.length() > 0)
			return true;
		return false;
	}

	/**
	 * The checks run in a fixed order: all filled, phone, mail, password length, then password
	 * match. The first failure shows its own warning and returns false, so the user sees one
	 * problem at a time.
	 */
	private boolean checkFields() {

			firstName = firstNameEdit.getText().toString();
			lastName = lastNameEdit.getText().toString();
			mail = mailEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			password1 = password1Edit.getText().toString();
			password2 = password2Edit.getText().toString();

			boolean allFilled = true;
			if (!(notVoid(firstName) && notVoid(lastName) && notVoid(mail) && notVoid(phone)
					&& notVoid(password1) && notVoid(password2))) {
				allFilled = false;
			}

			if (!allFilled) {
				Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.msg_mandatory_not_filled, false, this);
				dialog.show();
				return false;
			}

			// phone validation ->
			try {
				// On success the phone field is replaced by the normalised, prefixed number that
				// register later sends.
				phone = parseNumber(phone);
			} catch (Exception e) {
				Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.msg_phone_error, false, this);
				dialog.show();
				return false;
			}

			// mail ->
			if (!checkMail(mail)) {
				Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.msg_mail_not_valid, false, this);
				dialog.show();
				return false;
			}

			if(getResources().getString(R.string.customer).equals("examplecorp")){
				if(mail.startsWith("TEST ")){
					mail = mail.replace("TEST ","");
				}
			}

			// The minimum is 6 characters, or 8 for the matched customer (compared
			// case-insensitively here). "abc123" passes the default rule but fails the stricter
			// one.
			int length = 6;
			if( getResources().getString(R.string.customer).equalsIgnoreCase("examplecorp") )
				length = 8;

			if (!(password1.length() >= length)) {
				Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.msg_password_length, false, this);
				dialog.show();
				return false;
			}

			// password ->
			if (!password1.equals(password2)) {
				Dialog dialog = DialogFactory.getAlert(R.string.warning, R.string.msg_password_not_valid, false, this);
				dialog.show();
				return false;
			}


		return true;
	}

	private boolean checkMail(String mail)
	{
		boolean result = true;
		if (mail == null || mail.isEmpty())
		{
			result = false;
		}
		else
		{
			if(getResources().getString(R.string.customer).equals("examplecorp")){
				if(mail.startsWith("TEST ")){
					mail = mail.replace("TEST ","");
				}
				else if(!mail.contains("@examplecorp.example")){ result = false; }
			}
			Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
			Matcher m = p.matcher(mail);
			if (!m.matches()) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Spaces are removed one at a time, e.g. "12 34" becomes "1234". Long.parseLong rejects other
	 * non-digits, except for one leading sign, and rejects values beyond the long range. The
	 * length check applies after the prefix is added, so with prefix "+1" the number "1234" gives
	 * "+11234", six characters, and passes.
	 */
	private String parseNumber(String phone) throws Exception {
		int index;
		while ((index = phone.indexOf(" ")) != -1) {
			StringBuffer aBuffer = new StringBuffer(phone);
			phone = aBuffer.deleteCharAt(index).toString();
		}

		// throws if the number contains anything but digits
		Long.parseLong(phone);
		phone = prefix.getPrefix() + phone;
		if (phone.length() < 6) {
			throw new Exception("Phone number too short");
		}
		return phone;
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {

		return null;
	}

	@Override
	public Context getContext() {
		return this;
	}
	

	/**
	 * True only when the resource reads "1" or "true" in any case; a missing resource is logged
	 * and gives false. The owner variant below follows the same rule.
	 */
	public boolean shouldRetrieveOfficeListFromServer() {
		boolean result = false;
		try {
			String tmp = getApplicationContext().getResources().getString(R.string.getofficelist);
			if (tmp.equalsIgnoreCase("1") || tmp.equalsIgnoreCase("true"))
				result = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return result;	
	}
	public boolean shouldRetrieveOwnerListFromServer() {
		boolean result = false;
		try {
			String tmp = getApplicationContext().getResources().getString(R.string.getownerlist);
			if (tmp.equalsIgnoreCase("1") || tmp.equalsIgnoreCase("true"))
				result = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return result;	
	}

	private void showOfficePickerDialog() {
		// When both flags are on, the office picker wins. An existing fragment in officeFrame is
		// looked up before a new one is created and added.
		if(shouldRetrieveOfficeListFromServer()){
			// The fragment reference is cached in a field, so later calls skip the lookup and just
			// issue a show transaction again.
			if(officeListFragment == null){
				officeListFragment = (OfficePickerList) getSupportFragmentManager().findFragmentById(R.id.officeFrame);
				if (officeListFragment == null) {
					officeListFragment = OfficePickerList.getInstance(officeList);
					getSupportFragmentManager().beginTransaction().add(R.id.officeFrame,officeListFragment).commit();
				}
			}
			getSupportFragmentManager().beginTransaction().show(officeListFragment).commit();
			final View officeFrame = findViewById(R.id.officeFrame);
			officeFrame.setVisibility(View.VISIBLE);
		}
		else if (shouldRetrieveOwnerListFromServer()) {
			if(ownerListFragment == null){
				ownerListFragment = (OwnerPickerList) getSupportFragmentManager().findFragmentById(R.id.officeFrame);
				if (ownerListFragment == null) {
					ownerListFragment = OwnerPickerList.getInstance(owners);
					getSupportFragmentManager().beginTransaction().add(R.id.officeFrame,ownerListFragment).commit();
				}
			}
			getSupportFragmentManager().beginTransaction().show(ownerListFragment).commit();
			final View officeFrame = findViewById(R.id.officeFrame);
			officeFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the selection, shows its toString on the office button, and hides the picker and its
	 * frame. The button only gets a listener that reopens the picker once a selection has been
	 * made.
	 */
	public void setOfficeResult( OfficeSelection _officeSelection) {
		officeSelection = _officeSelection; 
		((TextView) officeButton.findViewById(R.id.travelofficelabel)).setText(officeSelection.toString());
		getSupportFragmentManager().beginTransaction().hide(officeListFragment).commit();
		final View officeFrame = findViewById(R.id.officeFrame);
		officeFrame.setVisibility(View.GONE);
		officeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOfficePickerDialog();
			}
		});
	}

	public void setOwnerResult(LinkedTreeMap<String,String> ownerResult) {
		ownerSelection = ownerResult;
		((TextView) officeButton.findViewById(R.id.travelofficelabel)).setText(ownerSelection.get("name"));
		getSupportFragmentManager().beginTransaction().hide(ownerListFragment).commit();
		final View officeFrame = findViewById(R.id.officeFrame);
		officeFrame.setVisibility(View.GONE);
		officeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOfficePickerDialog();
			}
		});
	}
	
	/**
	 * Shared by showLoadingDialog and dismissLoadingDialog to find the same fragment.
	 */
	static final String LOADING_DIALOG_TAG = "progress_dialog";
	

	public void showLoadingDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// A previous dialog with the tag is removed in the same transaction before the new one is
		// added, so at most one exists; show commits the transaction.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
		if (prev != null) {
			ft.remove(prev);	
		}
		
		// Create and show the dialog.
		ProgressDialogFragment pdf = ProgressDialogFragment.newInstance();
		pdf.show(ft, LOADING_DIALOG_TAG);
	}

	public void dismissLoadingDialog() {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
			// The transaction is committed only when a dialog is found; any exception from the
			// fragment manager is logged, not thrown.
			if (prev != null) {
				ft.remove(prev);
				ft.commit();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

    
}
