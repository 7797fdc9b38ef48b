package com.brilavik.client.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brilavik.client.R;

/**
 * The "please wait" dialog shown while a request runs. The user cannot cancel it; the screen that
 * showed it removes it again by its tag.
 */
@SuppressLint("InlinedApi")
public class ProgressDialogFragment extends DialogFragment
{

	/**
	 * @return a new loading dialog, to be shown with show(FragmentTransaction, tag)
	 */
	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	/**
	 * Public and without arguments so that the fragment manager can re-create it; callers use
	 * newInstance().
	 */
	public ProgressDialogFragment() {
		super();
		// Same look as the other dialogs of the app on API 14 and above.
		if (Build.VERSION.SDK_INT >= 14) {
			setStyle(0, android.R.style.Theme_DeviceDefault_Light_Dialog);
		}
		setCancelable(false);
	}

	/**
	 * An indeterminate progress dialog titled "please wait" with the request message.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
		dialog.setTitle(getString(R.string.pleasewait));
		dialog.setMessage(getString(R.string.request));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
