/*
 * Shows a form for a last name and a six-character reservation code and sends both to the server
 * for parsing. createView builds the rows in order, and both editor listeners chain the fields:
 * the name field's action moves focus to the code field, and the code field's action calls send.
 * send checks the code, then the name; sendCode then runs ImportTripConnection.parseCode on a
 * worker thread. The worker posts a Message whose what is the result code to myViewUpdateHandler,
 * which shows the matching alert. The name field is filled from Controller, or by
 * RetrieveMyAccountTask when Controller has no last name.
 */
package com.brilavik.client.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.connection.sync2.ImportTripConnection;
import com.brilavik.client.connection.sync2.MyAccountConnection;
import com.brilavik.model.client.json.myaccount.MyAccountObject;
import com.brilavik.model.client.xml.StatusResponse;

import ly.count.android.api.Countly;

public class ImportTripActivity extends TableView {
	private EditText nameInputField, codeInputField;

	/**
	 * A Handler built without a Looper binds to the thread creating the activity, the UI thread,
	 * so these alerts show there although sendCode posts from a worker thread. Result codes not
	 * listed reach default and show nothing.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler myViewUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: // response will be parsed, return successful
				Dialog dialog = DialogFactory.getAlert(R.string.lbl_success, R.string.msg_amadeuscode_parsed, false, ImportTripActivity.this);
				dialog.show();
				break;
			// Codes -1 and 100 share one path. A non-empty String in msg.obj is shown as is; null,
			// empty or a failed cast (logged) falls through to the generic not-parsed alert. The
			// exception path of sendCode sets no obj, so it always gets the generic alert.
			case -1: // response will be parsed, return error
			case 100: // error while getting response
				try {
					final String responseErrorString = (String) msg.obj;
					if (responseErrorString != null && responseErrorString.length() > 0) {
						dialog = DialogFactory.getAlert(R.string.lbl_warning, responseErrorString, false, ImportTripActivity.this);
						dialog.show();
						// Leaving the switch here skips the generic alert below.
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_amadeuscode_not_parsed, false, ImportTripActivity.this);
				dialog.show();
				break;
			case -100: // no connection to server
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_noconnection, false, ImportTripActivity.this);
				dialog.show();
				break;
			case 200: // no more code parsing available
				dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_amadeuscode_parsing_no_more_possible, false, ImportTripActivity.this);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected String getViewTitle() {
		return null;
	}

	/**
	 * Padding is zeroed and the app typefaces are applied before the row is appended, so rows
	 * appear in the order createView calls this.
	 */
	private void addView(View view) {
		view.setPadding(0, 0, 0, 0);
		CustomLayoutFactory.setTypefaces(view, getApplicationContext());
		table.addView(view);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void createView() {
		addView(createLastNameCell());
		addView(createCodeTextCell());
		View v = createOneLineCell(getString(R.string.lbl_amadeuscodedetail), 0, false, true);
		((TextView) v.findViewById(R.id.label)).setTextSize(14);
		addView(v);
		addView(createImportCell());
		addView(createPlaceHolder());
		// Both texts take the company name as format argument; the information row is added only
		// when the detail text is non-empty.
		final String information = getString(R.string.lbl_information_for_clients, getString(R.string.company_name));
		final String importTrip = getString(R.string.lbl_import_trip_info_detail, getString(R.string.company_name));
		if (importTrip != null && importTrip.length() > 0)
			addView(createTwoLine(information, importTrip, 0));
	}

	private View createImportCell() {
		View import_button = cellFactory.createButtonRow(R.string.lbl_import, R.drawable.ic_action_add, new OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});
		return setBgColor(import_button, 0);
	}

	private View createLastNameCell() {

		final TableRow input = (TableRow) getLayoutInflater().inflate(R.layout.inputtext_cell, null);

		final TableRow cell = (TableRow) setBgColor(input, 0);

		final TextView lblLastName = (TextView) cell.findViewById(R.id.editLabel);
		lblLastName.setText(R.string.lbl_last_name);
		lblLastName.setVisibility(View.VISIBLE);

		nameInputField = (EditText) cell.findViewById(R.id.editText);
		nameInputField.setSingleLine();
		nameInputField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		nameInputField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// react to the IME action as well as to a plain ENTER key press
				if (actionId == EditorInfo.IME_ACTION_NEXT || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// codeInputField is assigned in createCodeTextCell, which createView calls
					// right after this method; the listener reads it only when the key is pressed.
					codeInputField.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		// A cached last name is used at once. Otherwise RetrieveMyAccountTask fetches the account
		// in the background and sets the name later, leaving the field empty if that fails.
		final String lastName = Controller.getInstance(getContext()).getLastName();
		if (lastName == null) {
			RetrieveMyAccountTask rma = new RetrieveMyAccountTask();
			rma.execute();
		} else {
			nameInputField.setText(lastName);
		}
		return cell;

	}

	private View createCodeTextCell() {
		final TableRow input = (TableRow) getLayoutInflater().inflate(R.layout.inputtext_cell, null);

		final TableRow cell = (TableRow) setBgColor(input, 0);

		final TextView lblCode = (TextView) cell.findViewById(R.id.editLabel);
		lblCode.setText(R.string.lbl_amadeuscode);
		lblCode.setVisibility(View.VISIBLE);

		codeInputField = (EditText) cell.findViewById(R.id.editText);
		codeInputField.setSingleLine();
		codeInputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		codeInputField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// react to the IME action as well as to a plain ENTER key press
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Same path as the import button, so the validation alerts appear here too.
					send();
					handled = true;
				}
				return handled;
			}
		});
		return cell;
	}

	/**
	 * Rules: an empty code returns false with no alert. A code shorter than 3 characters gets
	 * too_short. A code starting with "bob" (any case) and not 6
	 * long gets bob_remark; any other length besides 6 gets too_short. Examples: "BOB12" gets
	 * bob_remark, "AB12" gets too_short, "XY" gets too_short.
	 */
	private boolean checkCode() {
		boolean checkOK = false;
		String code = "" + codeInputField.getText();
		boolean codeEmpty = code.isEmpty();
		// Any exception in the check is swallowed, leaving checkOK false, so send does nothing.
		try {
			if (!codeEmpty) {
				String prefix = code.length() >= 3 ? code.substring(0, 3) : code;
				// For example, "bob123" has a matching prefix but length 6, so the negated test is
				// true and the 6-long code passes; "XYZ123" passes the same way.
				if (!(prefix.toLowerCase().equals("bob") && code.length() != 6)) {
					if (code.length() != 6) {
						Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_res_code_too_short, false, this);
						dialog.show();
					} else {
						checkOK = true;
					}
				} else {
					Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.bob_remark, false, this);
					dialog.show();
				}
			}
		} catch (Exception e) {
			// do nothing, should avoid crash due to wrong code
		}
		return checkOK;
	}

	/**
	 * True for any non-empty text; whitespace alone counts as filled.
	 */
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
		// checkCode shows its own alert on failure, so only the name failure needs one here; an
		// empty code fails silently.
		if (checkCode()) {
			if (!checkName()) {
				Dialog dialog = DialogFactory.getAlert(R.string.lbl_warning, R.string.check_input, false, this);
				dialog.show();
			} else {
				sendCode();
			}
		}
	}

	private void sendCode() {
		// Records one analytics event per submitted import, before the request starts.
		Countly.sharedInstance().recordEvent("IMPORT_TRIP", 1);
		// The indeterminate, non-cancelable ring stays up until the worker thread dismisses it,
		// blocking further taps meanwhile.
		final ProgressDialog myPd_ring = ProgressDialog.show(this, getString(R.string.pleasewait), getString(R.string.lbl_pleasewait), true);
		myPd_ring.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ImportTripConnection pac = new ImportTripConnection(ImportTripActivity.this);
				final Message m = new Message();
				try {
					// The field texts are read on the worker thread; the fourth argument is passed
					// empty.
					final StatusResponse.Status response = pac.parseCode(ImportTripActivity.this, codeInputField.getText().toString(), nameInputField.getText().toString(), "");
					// The server's status code becomes msg.what and its error text msg.obj. A null
					// status maps to -100 (no connection) and a thrown exception to -1 with no
					// obj.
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
				// The ring is dismissed before the message is posted, so the result alert shows
				// without it.
				myPd_ring.dismiss();
				myViewUpdateHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Fetches the account off the UI thread. onPostExecute runs on the UI thread, where it may set
	 * the name field.
	 */
	private class RetrieveMyAccountTask extends AsyncTask<String, Void, MyAccountObject> {

		@Override
		protected MyAccountObject doInBackground(String... params) {
			final MyAccountConnection mca = new MyAccountConnection(ImportTripActivity.this);
			MyAccountObject myAccount;
			try {
				myAccount = mca.getMyAccount();

			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
				// Failure yields null, which onPostExecute treats as no account, leaving the field
				// unchanged.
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
