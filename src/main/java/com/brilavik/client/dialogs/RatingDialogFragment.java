/*
 * Collects a star rating and a comment, then emails them as feedback in the background. It reuses
 * the edit-dialog layout but makes its rating bar and cancel button visible. OK builds the message
 * and shows a tagged loading dialog before starting SendMailTask. The task appends app and device
 * details and sends the message; when it finishes, it hides the loading dialog. The feedback
 * dialog then closes if the mail succeeded, or shows a warning if it failed.
 */
package com.brilavik.client.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilavik.client.Controller;
import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.connection.synch.SendMailConnection;
import com.brilavik.model.client.xml.StatusResponse;

import java.util.Locale;

@SuppressLint("InlinedApi")
public class RatingDialogFragment extends DialogFragment {

	private EditText editText;
	private RatingBar rating;

	public RatingDialogFragment() {
		super();
		if (Build.VERSION.SDK_INT >= 14) {
			setStyle(0, android.R.style.Theme_DeviceDefault_Light_Dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		View view = inflater.inflate(R.layout.fragment_edit_dialog, container);
		this.editText = (EditText) view.findViewById(R.id.edittext);		
		editText.setHint(R.string.comment);

		this.rating = (RatingBar) view.findViewById(R.id.rating);
		rating.setVisibility(View.VISIBLE);
		// Whole-star steps keep the int cast in sendFeedback from dropping anything.
		rating.setStepSize(1.0f);
		
		getDialog().setTitle(R.string.feedback);
		editText.requestFocus();
		
		Button bOk = (Button) view.findViewById(R.id.okbutton);
		bOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}

		});

		Button cButton = (Button) view.findViewById(R.id.cancelbutton);
		cButton.setVisibility(View.VISIBLE);
		cButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}

		});
		
		// Show soft keyboard automatically
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return view;
	}
	protected void sendFeedback() {
		String feedBack =  editText.getText().toString();
		// An empty comment does nothing: no mail is sent and the dialog stays open. With 4 stars
		// and the text "Nice", the message becomes "4/5", a blank line, then "Nice".
		if (feedBack != null && !feedBack.isEmpty()) {
			int rate = (int) rating.getRating();
			feedBack = rate + "/5" + "\n\n" + feedBack; //$NON-NLS-1$
			this.showLoadingDialog();
			SendMailTask smt = new SendMailTask();
			smt.execute(new String[] {feedBack});
		}
	}
	/**
	 * Removing any existing fragment tagged LOADING_DIALOG in the same transaction leaves at most
	 * one on screen; show commits the transaction.
	 */
	public void showLoadingDialog() {
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		Fragment prev = this.getFragmentManager().findFragmentByTag("LOADING_DIALOG"); //$NON-NLS-1$
		if (prev != null) {
			ft.remove(prev);
		}
		ProgressDialogFragment.newInstance().show(ft, "LOADING_DIALOG"); //$NON-NLS-1$
	}
	/**
	 * Commits only when a loading dialog is found; any exception is logged, not thrown.
	 */
	public void dismissLoadingDialog() {
		try {
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			Fragment prev = this.getFragmentManager().findFragmentByTag("LOADING_DIALOG");
			if (prev != null) {
				ft.remove(prev);
				ft.commit();
			}
		}
		catch(Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * Returns null on any failure, which onPostExecute treats the same as an unsuccessful send.
	 */
	private class SendMailTask extends  AsyncTask<String, Void, StatusResponse.Status>{

		@Override
		protected StatusResponse.Status doInBackground(String... msgs) {
			final SendMailConnection smc = new SendMailConnection();
			try {
				// If the fragment is detached, getActivity returns null; the outer catch logs the
				// exception and the task returns null.
				Context cxt = getActivity().getApplicationContext();
				String msg = msgs[0];
				Controller ctr = Controller.getInstance(cxt);
				 // If adding the details fails, the lines added so far are kept and the message is
				 // still sent.
				 try {
					msg += "\n\n"; //$NON-NLS-1$
					msg += "App Version: " + getString(R.string.app_name) + " " + ctr.getVersion() + "\n";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					msg += "Device Language: " + Locale.getDefault() + "\n\n";   //$NON-NLS-2$
					msg += "Android sdk: " + Build.VERSION.SDK_INT + "\n"; //$NON-NLS-1$
					msg += "Android device: " + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL; //$NON-NLS-1$
				 }
				 catch (Exception e) {
					Log.e("", "", e);
				}
				return smc.sendMail(cxt, cxt.getString(R.string.feedback_url),getString(R.string.feedback), msg, true);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(),e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(StatusResponse.Status status) {
			// The loading dialog is hidden before the detached check, so it goes away even when
			// nothing else can be done.
			dismissLoadingDialog();
			if (getActivity() == null) {
				return;
			}
			Context cxt = getActivity().getApplicationContext();
			// Status code 1 counts as success. dismissAllowingStateLoss avoids an exception if
			// state was already saved. On failure the dialog stays open behind the warning, so the
			// text can be sent again.
			if (status != null && status.getCode() == 1) {
				dismissAllowingStateLoss();	
			}
			else {
				DialogFactory.getAlert(cxt.getString(R.string.warning), cxt.getString(R.string.msg_mail_notsucc), false, getActivity()).show();
			}
		}
		
	}
}
