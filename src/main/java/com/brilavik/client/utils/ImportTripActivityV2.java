/*
 * Offers two ways to add bookings: forwarding mails to a booking address, which it can store as a
 * device contact, and opening the MyAccount website. createView inflates one layout and fills its
 * mail and MyAccount sections. The mail section checks the contacts provider once, then either
 * disables its button or lets the button insert the contact. The MyAccount button fetches a
 * session ID on a worker thread and hands it to myAccountRequestViewUpdateHandler, which opens the
 * site with that ID. A code-parsing path reports through myViewUpdateHandler; after a successful
 * parse, cancelling the success alert starts SyncTask, which synchronizes and closes the activity.
 */
package com.brilavik.client.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.MTCProperties;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.sync2.ImportTripConnection;
import com.brilavik.client.connection.sync2.MyAccountConnection;
import com.brilavik.client.connection.sync2.MyAccountSessionConnection;
import com.brilavik.client.controller.SynchController;
import com.brilavik.model.client.json.myaccount.MyAccountObject;
import com.brilavik.model.client.xml.StatusResponse;

import java.util.ArrayList;

import ly.count.android.api.Countly;

/**
 * Activity to import bookings per Amadeus code parsing or MyAccount;
 */

public class ImportTripActivityV2 extends TableView {
	private EditText nameInputField, codeInputField;

	/**
	 * Same result-code mapping as ImportTripActivity, except that success continues with a
	 * synchronization.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: // response will be parsed, return successful
				Dialog dialog = DialogFactory.getAlert(R.string.lbl_success, R.string.msg_amadeuscode_parsed, false, ImportTripActivityV2.this);
				// SyncTask is started only from this cancel event, so the sync and the finish of
				// the activity follow once the success alert is cancelled.
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						new SyncTask().execute();
					}
				});
				dialog.show();
				break;
			// For -1 and 100, a non-empty String in msg.obj is shown. Otherwise the generic
			// not-parsed alert appears: for null, for empty, or after a failed cast, which is
			// logged.
			case -1: // response will be parsed, return error
			case 100: // error while getting response
				try {
					final String responseErrorString = (String) msg.obj;
					if (responseErrorString != null && responseErrorString.length() > 0) {
						dialog = DialogFactory.getAlert(R.string.lbl_warning, responseErrorString, false, ImportTripActivityV2.this);
						dialog.show();
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_amadeuscode_not_parsed, false, ImportTripActivityV2.this);
				dialog.show();
				break;
			case -100: // no connection to server
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_noconnection, false, ImportTripActivityV2.this);
				dialog.show();
				break;
			case 200: // no more code parsing available
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_amadeuscode_parsing_no_more_possible, false, ImportTripActivityV2.this);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the result of myAccountLogin. Code 0 carries the session ID in msg.obj; -100 (no
	 * session) and -1 (exception) both show the no-connection alert.
	 */
	protected Handler myAccountRequestViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				String url = Controller.getInstance(ImportTripActivityV2.this).getMyAccountURL(ImportTripActivityV2.this);
				final String sessionID = (String) msg.obj;
				// Appends the bouncer path and the session as jid. For example, base URL U and
				// session S give U/bouncer?pipe=./core/home&jid=S, which ACTION_VIEW then opens.
				url = url + "/bouncer?pipe=./core/home&jid=" + sessionID;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				break;
			}
			default: {
				Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_noconnection, false, ImportTripActivityV2.this);
				dialog.show();
				break;
			}
			}
		}
	};

	@Override
	protected String getViewTitle() {
		return getString(R.string.lbl_import);
	}

	/**
	 * Unlike ImportTripActivity, the view keeps the padding it was inflated with.
	 */
	private void addView(View view) {
		CustomLayoutFactory.setTypefaces(view, getApplicationContext());
		table.addView(view);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void createView() {
		// One inflated layout holds both sections; the section methods look up their views in it
		// before it is added to the table.
		LinearLayout tr = (LinearLayout) inflater.inflate(R.layout.importtrip, null);
		createMailSection(tr);
		createMyAccountSection(tr);
		addView(tr);
	}

	private void createMailSection(LinearLayout tr) {
		final String contactName = getString(R.string.app_name);
		final TextView mailDescription = (TextView) tr.findViewById(R.id.maildescription);
		String mailImportText = getString(R.string.import_trip_mail_description);
		final String mailAddress = getString(R.string.bookingforwardmailadress);
		// getColor returns ARGB; masking with 0x00ffffff drops the alpha, so 0xFF3366CC gives
		// "3366cc" for the HTML font tag.
		String color = Integer.toHexString(getResources().getColor(R.color.titleColor) & 0x00ffffff);
		// Checked once here; the click listener captures this value and never refreshes it.
		final boolean alreadyOnDevice = isContactAlreadyInDatabase(contactName, mailAddress);
		// %2$s is replaced first with the bold coloured address, then %1$s with the
		// supported-formats URL, and the result is parsed as HTML.
		mailImportText = mailImportText.replace("%2$s", "<font color=\"#" + color + "\"><b>" + mailAddress + "</b></font>");
		mailDescription.setText(Html.fromHtml(mailImportText.replace("%1$s", MTCProperties.getInstance(this).getSupportedFormatsUrl())));

		final TableRow mailButton = (TableRow) tr.findViewById(R.id.mailbutton);
		// On BB10 the contact button is hidden entirely.
		if (!isBB10()) {
			// An existing contact disables the button, dims it on KitKat and up, and swaps its
			// label.
			if (alreadyOnDevice) {
				mailButton.setEnabled(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mailButton.setAlpha(.5f);
				}
				((TextView) mailButton.findViewById(R.id.mailbuttonlabel)).setText(R.string.contact_already_on_device);
			} else {
				mailButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						createContact(contactName, mailAddress, alreadyOnDevice, mailButton);
					}
				});
			}
		} else {
			mailButton.setVisibility(View.GONE);
		}
	}

	private void createMyAccountSection(LinearLayout tr) {

		final TextView myAccountDescription = (TextView) tr.findViewById(R.id.myaccountdescription);
		String importTripMyAccountDescription = getString(R.string.import_trip_myaccount_description);
		String myAccountURL = getString(R.string.myAccountURL);
		// %1$s in the description becomes the MyAccount URL wrapped in an h4 heading.
		myAccountDescription.setText(Html.fromHtml(importTripMyAccountDescription.replace("%1$s", "<h4>" + myAccountURL + "</h4>")));

		final TableRow myAccountButton = (TableRow) tr.findViewById(R.id.myaccountbutton);
		myAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				myAccountLogin();
			}
		});

	}

	private void createContact(String displayName, String mailAdress, boolean alreadyOnDevice, TableRow mailButton) {
		// alreadyOnDevice is the value captured at creation, so after a successful insert only the
		// disabled button prevents a second one.
		if (alreadyOnDevice) {
			Toast.makeText(getApplicationContext(), R.string.contact_already_on_device, Toast.LENGTH_LONG).show();
		} else {
			ArrayList<ContentProviderOperation> cntProOper = new ArrayList<ContentProviderOperation>();
			// This is 0 because the list is empty, so the back references below resolve to the ID
			// of the first insert and attach the name and email rows to the new raw contact.
			int contactIndex = cntProOper.size();// index of the raw contact insert, used for back references

			// A null account type and name create a device-local raw contact.
			cntProOper.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
			cntProOper.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, contactIndex)
					.withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, displayName).build());
			// Phone.RAW_CONTACT_ID names the raw_contact_id column shared by all data kinds, so it
			// serves for this email row; the type is custom with no label set.
			cntProOper.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, contactIndex).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA1, mailAdress).withValue(Email.TYPE, Email.TYPE_CUSTOM).build());
			try {
				// applyBatch runs the inserts in list order, and the back references need the raw
				// contact insert to come first.
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, cntProOper);
				Toast.makeText(getApplicationContext(), R.string.contact_added, Toast.LENGTH_LONG).show();
				if (mailButton != null) {
					mailButton.setEnabled(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mailButton.setAlpha(.5f);
					}
					((TextView) mailButton.findViewById(R.id.mailbuttonlabel)).setText(R.string.contact_already_on_device);
				}

			} catch (RemoteException | OperationApplicationException e) {
				// On failure the button stays enabled; String.valueOf shows "null" when the
				// exception has no message.
				Log.e(getClass().getName(), e.getMessage(), e);
				Toast.makeText(getApplicationContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private boolean isContactAlreadyInDatabase(String display_name, String mailAdress) {
		Uri allContacts = Contacts.CONTENT_URI;
		Cursor c;
		String[] projection = new String[] {};
		// Before Honeycomb all contacts are queried with no name filter. Later versions filter by
		// display name through CursorLoader, whose loadInBackground is called here synchronously
		// on the calling thread.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			c = managedQuery(allContacts, projection, null, null, null);
		} else {
			String selection = "(" + Contacts.DISPLAY_NAME + " = ?)";
			CursorLoader cursorLoader = new CursorLoader(this, allContacts, projection, selection, new String[] { display_name }, null);
			c = cursorLoader.loadInBackground();
		}
		ContentResolver cr = getContentResolver();
		String contactMail = null;
		if (c.moveToFirst()) {
			do {
				String contactID = c.getString(c.getColumnIndex(Contacts._ID));
				String contactDisplayName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
				Log.v("Content Providers", contactID + ", " + contactDisplayName);
				// Emails are queried separately for each contact by its contact ID.
				Cursor emails = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactID, null, null);
				// only the first mail address of the contact is checked
				if (emails.moveToNext()) {
					// contactMail is overwritten for each contact; the scan stops at the first
					// contact whose first address matches.
					contactMail = emails.getString(emails.getColumnIndex(Email.DATA));
				}
				emails.close();
			} while (!mailAdress.equals(contactMail) && c.moveToNext());
		}
		c.close();

		// The match is exact and case-sensitive; no contacts, or no matching email, gives
		// false.
		return contactMail != null && contactMail.equals(mailAdress);
	}

	/**
	 * For example, "AB1234" passes, while "AB123" or a 7-character code fails.
	 */
	private boolean checkCode() {
		return codeInputField.getText() != null && codeInputField.getText().length() == 6; // codes are 6 characters long
	}

	private boolean checkName() {
		if (nameInputField.getText() != null && nameInputField.getText().length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * start sending, when code and name filled in
	 */
	public void send() {
		// The code alert comes first; the name is checked only once the code has exactly 6
		// characters.
		if (!checkCode()) {
			Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_res_code_too_short, false, this);
			dialog.show();
		} else {
			if (!checkName()) {
				Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.check_input, false, this);
				dialog.show();
			} else {
				sendCode();
			}
		}
	}

	// --------------------------------------------- MyAccount ---------------------------------------------
	private void myAccountLogin() {
		// Outside BB10 a session ID is requested first, so the opened URL carries it.
		if (!isBB10()) {
			final ProgressDialog myPd_ring = ProgressDialog.show(this, getString(R.string.pleasewait), getString(R.string.lbl_pleasewait), true);
			myPd_ring.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final MyAccountSessionConnection msc = new MyAccountSessionConnection(ImportTripActivityV2.this);
					final Message m = new Message();
					try {
						// A non-null session gives 0 with the ID and null gives -100; an exception
						// gives -1 below.
						final String sessionID = msc.getSession();
						if (sessionID != null) {
							m.what = 0;
							m.obj = sessionID;
						} else {
							m.what = -100;
						}
					} catch (Exception e) {
						Log.e(getClass().getName(), e.getMessage(), e);
						m.what = -1;
					}
					// The ring is dismissed before posting, so the browser or the alert follows
					// without it.
					myPd_ring.dismiss();
					myAccountRequestViewUpdateHandler.sendMessage(m);
				}
			}).start();
		} else {
			// on BB10 the website is opened directly without requesting a session ID
			final String url = Controller.getInstance(this).getMyAccountURL(this);
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * Same flow as sendCode in ImportTripActivity, but myViewUpdateHandler's success case leads on
	 * to SyncTask.
	 */
	private void sendCode() {
		Countly.sharedInstance().recordEvent("IMPORT_TRIP", 1);
		final ProgressDialog myPd_ring = ProgressDialog.show(this, getString(R.string.pleasewait), getString(R.string.lbl_pleasewait), true);
		myPd_ring.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ImportTripConnection pac = new ImportTripConnection(ImportTripActivityV2.this);
				final Message m = new Message();
				try {
					final StatusResponse.Status response = pac.parseCode(ImportTripActivityV2.this, codeInputField.getText().toString(), nameInputField.getText().toString(), "");
					// The status code and error text fill what and obj; a null status maps to -100
					// and an exception to -1.
					if (response != null) {
						m.what = response.getCode();
						m.obj = response.getErrorMsg();
					} else {
						m.what = -100;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
					m.what = -1;
				}
				myPd_ring.dismiss();
				myViewUpdateHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Runs SynchController.synchronize in the background, then closes the activity.
	 */
	private class SyncTask extends AsyncTask<Void, Void, Message> {
		/**
		 * The field initializer shows the ring when the task is constructed, on the UI thread
		 * inside the cancel listener, before execute is called.
		 */
		final ProgressDialog myPd_ring = ProgressDialog.show(ImportTripActivityV2.this, getString(R.string.pleasewait), getString(R.string.lbl_pleasewait), true);

		@Override
		protected Message doInBackground(Void... params) {
			// The ring is made non-cancelable from the worker thread, after it is already showing.
			myPd_ring.setCancelable(false);
			Message m = new Message();
			try {
				final SynchController tmc = new SynchController();
				// synchronize receives the fresh Message and returns the one used as result; on an
				// exception what is set to -1 instead.
				m = tmc.synchronize(ImportTripActivityV2.this, m, 0);
			} catch (Exception e) {
				m.what = -1;
				Log.e(getClass().getName(), e.getMessage(), e);
			}
			return m;
		}

		/**
		 * The result is not inspected. Success and failure alike dismiss the ring, set
		 * MTCTabActivity.refresh to true and finish the activity.
		 */
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			MTCTabActivity.refresh = true;
			finish();
		}
	}

	/**
	 * Fetches the account off the UI thread; a null result from a failed request leaves the name
	 * field as it is.
	 */
	private class RetrieveMyAccountTask extends AsyncTask<String, Void, MyAccountObject> {

		@Override
		protected MyAccountObject doInBackground(String... params) {
			final MyAccountConnection mca = new MyAccountConnection(ImportTripActivityV2.this);
			MyAccountObject myAccount;
			try {
				myAccount = mca.getMyAccount();

			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				myAccount = null;
			}
			return myAccount;
		}

		@Override
		protected void onPostExecute(MyAccountObject result) {
			dismissLoadingDialog();
			if (result != null) {
				nameInputField.setText(result.getLastname());
			}
		}
	}

}
