/*
 * Builds the app's styled alert dialogs from one layout, with a title, a scrollable message and
 * one or two buttons. Each overload turns string resource ids into text through the activity and
 * ends in the five-argument String version. That version sizes the window to full width, loads
 * custom_dialog, applies the custom typeface and wires the OK button. getTwoButtonAlert builds
 * that same dialog, then replaces the positive button's handler and shows the negative button.
 * Dialogs are returned unshown; nothing here calls show().
 */
package com.brilavik.client;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialogFactory {

	/**
	 * Int arguments are string resource ids. onExitQuit decides whether closing the dialog with OK
	 * also finishes the activity.
	 */
	public static Dialog getAlert(int title, int msg, boolean onExitQuit, Activity activity) {
		return getAlert(activity.getString(title), activity.getString(msg), onExitQuit, activity);
	}

	public static Dialog getAlert(int title, String msg,
			boolean onExitQuit, Activity activity) {
		return getAlert(activity.getString(title), msg, onExitQuit, activity);
	}

	public static Dialog getAlert(String title, int msg, boolean onExitQuit, Activity activity) {
		return getAlert(title, activity.getString(msg), onExitQuit, activity);
	}

	/**
	 * Overloads without onExitQuit pass false, so OK only closes the dialog.
	 */
	public static Dialog getAlert(int title, String msg, Activity activity) {
		return getAlert(activity.getString(title), msg, false, activity);
	}

	public static Dialog getAlert(int title, int msg, Activity activity) {
		return getAlert(title, msg, false, activity);
	}

	/**
	 * When a listener is given, it replaces the default OK behaviour entirely.
	 */
	public static Dialog getAlert(int title, String msg, Activity activity, View.OnClickListener ocl) {
		return getAlert(title, msg, false, activity, ocl);
	}

	private static Dialog getAlert(int title, String msg, boolean onExitQuit,
			Activity activity, View.OnClickListener ocl) {
		return getAlert(activity.getString(title), msg, onExitQuit, activity,ocl);
	}

	public static Dialog getAlert(String title, String text, boolean onExitQuit, Activity activity) {
		return getAlert(title, text, onExitQuit, activity, null);
	}

	public static Dialog getAlert(String title, String text, boolean onExitQuit, final Activity activity, View.OnClickListener ocl) {
		
		final Dialog myDialog = new Dialog(activity, R.style.MyDialogTheme);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		Window window = myDialog.getWindow();
		// The window attributes are copied, widened to MATCH_PARENT and written back before
		// content is set. The dialog then spans the screen width and its height follows its
		// content.
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		window.setAttributes(lp);

		try{
			// On API 14 and above, tints the view after the title, inside the title's parent, with
			// seperatorcolor. Any failure, such as no title view or no second child, lands in the
			// catch.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				TextView tt = (TextView) myDialog.findViewById(android.R.id.title);
				ViewGroup ll = (ViewGroup) tt.getParent();
				ll.getChildAt(1).setBackgroundColor(activity.getResources().getColor(R.color.seperatorcolor));
			}
		}catch(Exception ex){
			// separator colouring is optional; ignore layouts without it
		}

		// Looked up before setContentView; this reference is the one that gets the custom typeface
		// below.
		TextView titleView = (TextView) myDialog.findViewById(android.R.id.title);
		
		myDialog.setContentView(R.layout.custom_dialog);
		// A null title hides the title view instead of leaving an empty bar.
		if(title != null){
			myDialog.setTitle(title);
		}else{
			((TextView)myDialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
		}
		// Back presses and outside touches do not close the dialog; only its buttons or caller
		// code can.
		myDialog.setCancelable(false);

		TextView labelV = (TextView) myDialog.findViewById(R.id.text);
		// Scrolling movement lets a long message scroll within the text view's bounds.
		labelV.setMovementMethod(ScrollingMovementMethod.getInstance());
		labelV.setText(text);

		CustomLayoutFactory.setTypeface(labelV, activity);
		CustomLayoutFactory.setTypeface(titleView, activity);

		Button okButton = (Button) myDialog.findViewById(R.id.positiveButton);
		okButton.setText("OK");
		// A caller's listener replaces the default handler. The dialog is then not cancelled, and
		// onExitQuit has no effect unless that listener acts on it.
		if(ocl != null){
			okButton.setOnClickListener(ocl);
		}else{
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel runs before finish, so the dialog is closed before its activity goes
					// away.
					myDialog.cancel();
					if(onExitQuit) {
						activity.finish();
					}
				}
			});
		}
		return myDialog;
	}


	public static Dialog getTwoButtonAlert(String title, String message, int positiveString,
			int negativeString, final View.OnClickListener oclPositive, final View.OnClickListener oclNegative, Activity activity) {
		// Built with a null listener, so the default OK handler is set and then overwritten below;
		// onExitQuit is false.
		final Dialog dialog = getAlert(title, message, false, activity, null);
		Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		positiveButton.setText(positiveString);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses dismiss, not cancel, so an OnCancelListener on this dialog fires only for
				// the negative button.
				dialog.dismiss();
				if(oclPositive != null){
					oclPositive.onClick(v);
				}
			}
		});

		Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		negativeButton.setText(negativeString);
		// Only this method makes the negative button visible; single-button dialogs leave it as
		// the layout defines it.
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (oclNegative != null) {
					oclNegative.onClick(v);
				}
			}
		});
		return dialog;
	}
}
