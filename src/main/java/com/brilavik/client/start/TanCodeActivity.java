/*
 * Lets the user unlock the app with a TAN, either typed into a field or passed in the launching
 * intent under IDENTIFIER_TANCODE, in which case it is sent at once. Sending runs SendTanTask off
 * the main thread. The task shows a progress dialog fragment and calls TanConnection.register.
 * Back on the main thread it dismisses the dialog and maps the returned error code to a warning,
 * or on success registers the user with Controller and offers the way to the start screen. The
 * back key is swallowed, so it cannot close this screen.
 */
package com.brilavik.client.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.brilavik.client.ActivityStarter;
import com.brilavik.client.Controller;
import com.brilavik.client.CustomLayoutFactory;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.actionbar.CustomActionBar;
import com.brilavik.client.actionbar.CustomActionBarInterface;
import com.brilavik.client.connection.synch.TanConnection;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.model.client.xml.TanResponse;

import java.util.List;

/**
 * enter tancode
 */
public class TanCodeActivity extends AppCompatActivity implements CustomActionBarInterface
{
	/**
	 * Intent extra key for a TAN to prefill and send immediately; an empty value is treated like a
	 * missing one.
	 */
	public static final String IDENTIFIER_TANCODE = "tancode";

	/**
	 * Fragment tag shared by showLoadingDialog and dismissLoadingDialog so both reach the same
	 * progress dialog.
	 */
	private static final String LOADING_DIALOG_TAG = "LOADING_DIALOG";

	private EditText tan;
	private View noCode;
	private View unlock;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String tancode = null;
		Intent i = getIntent();
		tancode = i.getStringExtra(IDENTIFIER_TANCODE);

		LayoutInflater layoutInflater = getLayoutInflater();
		View v = layoutInflater.inflate(R.layout.mtc2_tancode, null);
		setContentView(v);

		tan = (EditText) findViewById(R.id.tan_edit);

		noCode = findViewById(R.id.no_code);
		noCode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openNewTan();
			}
		});

		unlock = findViewById(R.id.unlock_btn);
		unlock.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// send the typed TAN
				unlock(tan.getText().toString());
			}
		});

		CustomActionBar cab = new CustomActionBar();
		View actionBar = cab.createActionBar(this, getString(R.string.app_name));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBar);

		// a TAN passed with the intent is sent right away
		if (tancode != null && tancode.length() > 0)
		{
			// The field is filled before unlock because onPostExecute rereads the TAN from this
			// field when it registers the user.
			tan.setText(tancode);
			unlock(tancode);
		}

		CustomLayoutFactory.setTypefaces(v, getContext());
	}

	private void unlock(String tan)
	{

		// A null or empty TAN starts no task, so tapping unlock with an empty field does nothing.
		if (tan != null && tan.length() > 0)
		{

			SendTanTask stt = new SendTanTask();
			stt.execute(tan.toString());
		}

	}

	private void openNewTan()
	{
		Intent intent = new Intent(this, ForgotTanActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// disable back
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * If register throws, the exception is logged and null is returned, which onPostExecute
	 * reports as a server error.
	 */
	private class SendTanTask extends AsyncTask<String, Void, TanResponse>
	{
		@Override
		protected void onPreExecute()
		{
			showLoadingDialog();
		}

		@Override
		protected TanResponse doInBackground(String... params)
		{

			TanConnection tcon = new TanConnection();
			TanResponse response = null;

			try
			{
				response = tcon.register(params[0], TanCodeActivity.this);
			}
			catch (Exception e)
			{
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(TanResponse result)
		{
			if (result == null)
			{
				dismissLoadingDialog();
				DialogFactory.getAlert(R.string.lbl_warning, R.string.msg_server_error, TanCodeActivity.this).show();
				return;
			}

			String userid = result.getClientID();
			// Codes 100, 200 and 700 pick specific warnings, -1 means success, and any other
			// number falls through to the generic server error.
			int code = Integer.parseInt(result.getErrorCode());
			Dialog dialog;

			int title = R.string.lbl_warning;
			int msg;

			dismissLoadingDialog();

			switch (code)
			{
				case 100 :
					msg = R.string.msg_tan_not_valid;
					break;
				case 200 :
					msg = R.string.msg_tan_already_in_use;
					break;
				case 700 :
					msg = R.string.msg_tan_exceeded;
					break;
				case -1 :

					// Success is acted on only for a client id longer than 8 characters. For a
					// null id or one of 8 characters or fewer, the method returns with no dialog
					// at all.
					if (userid != null && userid.length() > 8)
					{
						Controller.getInstance(TanCodeActivity.this).registerUser(userid, tan.getText().toString(), null);

						Controller cntrl = Controller.getInstance(TanCodeActivity.this);

						OnClickListener ocl = new OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{
								startStartScreen();

							}
						};

						String text = getString(R.string.msg_tan_success, cntrl.getEmail(), cntrl.getEmail());
						dialog = DialogFactory.getAlert(R.string.lbl_success, text, TanCodeActivity.this, ocl);
						// Made non-cancelable, so back or an outside touch cannot close it without
						// going through the button's listener.
						dialog.setCancelable(false);
						dialog.show();

					}
					return;
				default :
					msg = R.string.msg_server_error;
					break;
			}

			dialog = DialogFactory.getAlert(title, msg, TanCodeActivity.this);
			dialog.show();

		}

		protected void startStartScreen()
		{
			// start the start screen
			ActivityStarter.startActivity(getApplicationContext(), 20);
			// finish keeps this activity from staying on the back stack beneath the start screen.
			finish();
		}
	}

	@Override
	public List<ActionBarItem> getActionBarItems()
	{
		return null;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	public void showLoadingDialog()
	{
		// Any earlier progress dialog is removed in the same transaction that shows the new one,
		// so repeated sends do not stack dialogs; show commits that transaction.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
		if (prev != null)
		{
			ft.remove(prev);
		}

		ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance();
		newFragment.show(ft, LOADING_DIALOG_TAG);
	}

	public void dismissLoadingDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
		// The transaction is committed only when a dialog was found; with nothing to remove it is
		// simply dropped.
		if (prev != null)
		{
			ft.remove(prev);
			ft.commit();
		}
	}
}
