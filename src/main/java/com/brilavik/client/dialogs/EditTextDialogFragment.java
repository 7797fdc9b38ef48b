/*
 * Shows a dialog with one text field and an OK button, and hands the typed text to the hosting
 * activity. The activity must implement EditTextDialogFragmentListener; OK calls it and then
 * dismisses the dialog. The title survives recreation through the saved-state bundle.
 */
package com.brilavik.client.dialogs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.brilavik.client.R;

@SuppressLint("InlinedApi")
public class EditTextDialogFragment extends DialogFragment
{

	private String title;
	private EditText mEditText;

	private static final String KEY_TITLE = "title";

	/**
	 * Used when the framework recreates the fragment; the null title is then restored in
	 * onCreateView.
	 */
	public EditTextDialogFragment() {
		this(null);
	}

	public EditTextDialogFragment(String title) {
		super();
		this.title = title;
		// Below API 14 the dialog keeps its default style.
		if (Build.VERSION.SDK_INT >= 14) {
			setStyle(0, android.R.style.Theme_DeviceDefault_Light_Dialog);
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// A restored title replaces the one set by the constructor.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(KEY_TITLE);
		}
		View view = inflater.inflate(R.layout.fragment_edit_dialog, container);
		mEditText = (EditText) view.findViewById(R.id.edittext);
		getDialog().setTitle(title);
		mEditText.requestFocus();
		Button bOk = (Button) view.findViewById(R.id.okbutton);
		bOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Throws ClassCastException if the activity does not implement the listener.
				EditTextDialogFragmentListener activity = (EditTextDialogFragmentListener) getActivity();
	            activity.onFinishEditDialog(mEditText.getText().toString());
	            EditTextDialogFragment.this.dismiss();

			}
		});

		
		// Show soft keyboard automatically
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return view;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TITLE, title);
	}
	
	/**
	 * mEditText is set only in onCreateView, so calling this earlier throws NullPointerException.
	 */
	public String getEdit() {
		return mEditText.getText().toString();
	}
	
    public interface EditTextDialogFragmentListener {
        void onFinishEditDialog(String inputText);
    }
}
