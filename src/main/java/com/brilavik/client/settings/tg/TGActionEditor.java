/*
 * Edits one travel-guard rule action, an SMS or email notice with a target and a message. The
 * action is either loaded by the "aid" extra or built fresh for the rule given by "rid".
 * createView builds the form, and both the text watchers and the SMS/email switch call changed,
 * which compares the fields with the stored action and shows or hides the store button. Saving
 * passes through validate and then StoreTask, which writes the action on a background thread,
 * while DeleteTask removes it. Both finish with RESULT_OK and a HASCHANGES extra of true, which
 * tells the calling rule editor to reload the rule.
 */
package com.brilavik.client.settings.tg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.db.TGDBController;
import com.brilavik.model.client.xml.travelGuard.TGRule;
import com.brilavik.model.client.xml.travelGuard.TGRuleAction;

import java.util.List;

import ly.count.android.api.Countly;

public class TGActionEditor extends TableView {

	/**
	 * True when no action id was passed. It keeps the save prompt and the store button active even
	 * when nothing was typed, and it hides the delete row.
	 */
	private boolean newAction = false;
	/**
	 * Current channel, 0 for SMS and any other value for email. It starts as the action's stored
	 * type, changes with the switch, and is copied into the action only when StoreTask runs.
	 */
	private int type;
	private EditText messageField;
	private String defaultText=null;
	/**
	 * Set by changed whenever target, message or type differ from the stored action.
	 */
	private boolean hasChanged=false;
	private EditText targetField;
	private TGRule rule;
	private TGRuleAction action;
	/**
	 * Tag by which changed finds the store button in the action bar to show or hide it.
	 */
	private int STORE_TAG=999;

	@Override
	public void onCreate(Bundle savedInstanceState){

		Intent i=getIntent();
		// A missing or negative "aid" means a new action, since -1 is the default.
		long aid=i.getLongExtra("aid", -1);
		if (aid<0){
			long rid=i.getLongExtra("rid", -1);
			defaultText=i.getStringExtra("defaultText");
			newAction=true;
			rule=TGDBController.getRule(rid, getApplicationContext());

			// A new action starts as email (type 1) with an empty target and state 1. Its message
			// is the caller's defaultText when one was supplied, otherwise "".
			action=new TGRuleAction();
			action.setChanged();
			if (defaultText!=null){
				action.setMessage(defaultText);
			}else{
				action.setMessage("");	
			}
			action.setType(1);
			action.setTarget("");
			action.setState(1);
		}
		else{
			action=TGDBController.getAction(aid, this);
		}
		// Both action and type are set before super.onCreate, and createView and validate read
		// them.
		type=action.getType();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.tg_edit_action);
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {
		List<ActionBarItem> actionBarItems=super.getActionBarItems();

		actionBarItems.add(new ActionBarItem(R.drawable.speichern , getString(R.string.cmd_store), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Different events are recorded for new and edited actions. The store itself runs
				// off the UI thread and closes the screen on success.
				if (validate()){
					if (newAction)
						Countly.sharedInstance().recordEvent("TRAVELGUARD_NEW", "ACTION", 1);
					else
						Countly.sharedInstance().recordEvent("TRAVELGUARD_EDIT", "ACTION", 1);
					new StoreTask().execute();
				} else {
					DialogFactory.getAlert(R.string.warning, R.string.check_input, TGActionEditor.this).show();
				}

			}
		}, STORE_TAG,false));
		return actionBarItems;
	}

	protected final boolean validate() {
		boolean returnValue=true;
		String target=targetField.getText().toString();
		if (type==0){
			//is numberPlus
			if (!target.matches("\\+{0,1}[0-9]+")||(target.length()<=2)){
				returnValue=false;
			}
		}
		else{

			if (!target.contains("@")||!target.contains(".")){
				returnValue=false;
			}
		}
		return returnValue;
	}

	@Override
	public void onBackPressed(){
		Log.d(this.getClass().getName(), "onBackPressed Called");
		// An unchanged existing action leaves at once. A new action always prompts, since its
		// defaults are not yet stored.
		if (hasChanged||newAction) {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox
			.setMessage(R.string.save_question);
			alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if (validate()){
						new StoreTask().execute();
					} else {
						DialogFactory.getAlert(R.string.warning, R.string.check_input, TGActionEditor.this).show();
					}}
			});

			// Declining leaves with HASCHANGES false, so the caller keeps its current view.
			alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Intent data=new Intent();
					data.putExtra("HASCHANGES", false);
					setResult(RESULT_OK,data);
					finish();
				}
			});

			alertbox.show();
		}else {
			super.onBackPressed();
		}  
	}

	@Override
	protected void createView() {

		InputMethodManager imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without the "tgsms" permission no switch is shown, only an email label. type then stays
		// as loaded, so validate checks for an email address when the action is email.
		if (permissionController.isAllowed("tgsms", getApplicationContext())){		
			View v=createSwitcher();
			table.addView(v);
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);

		}else {
			View c=createOneLineCell(getString(R.string.lbl_email), 1);
			table.addView(c);
		}
		table.addView(createPlaceHolder());
		table.addView(createListHeader(R.string.lbl_to_an));

		View targetCell = createTextCell(action.getTarget(), true);
		targetField=(EditText)targetCell.findViewById(R.id.editText);
		// Each edit of the target calls changed, which recompares the field with the stored
		// action.
		targetField.addTextChangedListener(new ChangedTextWatcher());
		targetField.setHint("");
		imm.hideSoftInputFromWindow(targetField.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
		table.addView(targetCell);

		table.addView(createPlaceHolder());
		table.addView(createListHeader(R.string.lbl_message));
		View message = createTextCell(action.getMessage(), true);
		LinearLayout messageCell = (LinearLayout)setBgColor(message, 1);
		messageField=(EditText)messageCell.findViewById(R.id.editText);
		messageField.setHint(R.string.lbl_message);
		imm.hideSoftInputFromWindow(messageField.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
		messageField.addTextChangedListener(new ChangedTextWatcher());
		table.addView(messageCell);
		table.addView(createPlaceHolder());

		// The delete row appears only for an action that already exists in the database.
		if (!newAction){
			View delete=createOneLineCell(getString(R.string.tg_delete_action), 0,true);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog();				
				}
			});
			table.addView(delete);
			table.addView(createPlaceHolder());
		}


		View store=createOneLineCell(getString(R.string.cmd_store), 0,true);
		// The store row goes through onBackPressed. It prompts to save a changed or new action and
		// simply leaves for an unchanged one.
		store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});
		table.addView(store);

	}

	/**
	 * Asks for confirmation before deleting. Yes runs DeleteTask and no only dismisses the dialog.
	 */
	protected void showDeleteDialog() {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox
		.setMessage(R.string.tg_alert_really_delete_action);
		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				new DeleteTask().execute();

			}
		});
		alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alertbox.show();

	}

	private View createSwitcher() {
		LinearLayout switcher=(LinearLayout) getLayoutInflater().inflate(R.layout.switcher_cell, null);
		LinearLayout switcherRow=(LinearLayout) setBgColor(switcher, 1);
		final Button tv1=(Button)switcherRow.findViewById(R.id.first);
		final Button tv2=(Button)switcherRow.findViewById(R.id.last);
		tv1.setText(R.string.lbl_sms);
		tv2.setText(R.string.lbl_email);
		// Bold marks the chosen channel and grey the other. Each button click sets type, restyles
		// both buttons and calls changed.
		if (type==0){//sms
			tv1.setTypeface(null, Typeface.BOLD);
			tv2.setTypeface(null, Typeface.NORMAL);
			tv2.setTextColor(Color.GRAY);
		}else {//email
			tv1.setTypeface(null, Typeface.NORMAL);
			tv2.setTypeface(null, Typeface.BOLD);
			tv1.setTextColor(Color.GRAY);
		}
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type=0;
				tv1.setTypeface(null, Typeface.BOLD);
				tv2.setTypeface(null, Typeface.NORMAL);
				tv1.setTextColor(Color.BLACK);
				tv2.setTextColor(Color.GRAY);
				changed();
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				type=1;
				tv1.setTypeface(null, Typeface.NORMAL);
				tv2.setTypeface(null, Typeface.BOLD);
				tv1.setTextColor(Color.GRAY);
				tv2.setTextColor(Color.BLACK);
				changed();	
			}
		});
		return switcherRow;
	}

	/**
	 * Compares target, message (a null message counts as "") and type with the action as stored.
	 * Example: switching email to SMS and back makes the types equal again, so hasChanged falls
	 * back to false and the button hides unless the action is new.
	 */
	protected void changed() {

		String oldTarget=action.getTarget();
		String newTarget=targetField.getText().toString();
		String oldMessage=action.getMessage();
		if (oldMessage==null){
			oldMessage="";
		}
		String newMessage=messageField.getText().toString();
		int oldType=action.getType();
		int newType=type;

		hasChanged= (!oldTarget.equals(newTarget))||(!oldMessage.equals(newMessage))||(oldType!=newType);
		View btn=customActionBarHandler.findButton(STORE_TAG);
		if (hasChanged||newAction){
			btn.setVisibility(View.VISIBLE);}
		else{
			btn.setVisibility(View.GONE);}
	}

	/**
	 * Calls changed after every text edit. The other two callbacks do nothing.
	 */
	class ChangedTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			changed();			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			// Returns true without checking the delete's outcome, so the screen always closes with
			// HASCHANGES true.
			TGDBController.delete(action, getApplicationContext());

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {

				Intent data=new Intent();
				data.putExtra("HASCHANGES", true);
				setResult(RESULT_OK,data);
				finish();

			}
		}

	}


	private class StoreTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result=true;
			// An empty target returns false. onPostExecute then does nothing and the editor stays
			// open.
			boolean checked=checkInputdata();
			if (!checked){
				return false;
			}
			try {
				// The form values are copied into the action only here, after the target check.
				action.setType(type);
				action.setMessage(messageField.getText().toString());
				action.setTarget(targetField.getText().toString());					
				// A new action is linked to the rule, added to it and inserted, and then the rule
				// is updated as well. An existing action is updated on its own.
				if (newAction){
					action.setRule(rule);
					rule.addAction(action);
					TGDBController.insert(action, getApplicationContext());
					TGDBController.update(rule, getApplicationContext());
				}else{
					TGDBController.update(action, getApplicationContext());
				}
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(),e);
				result=false;
			}
			return result;
		}

		private boolean checkInputdata() {

			String trg=targetField.getText().toString();
			if (trg!=null && trg.length()>0){
				return true;
			}
			else{
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {

				// HASCHANGES true makes the rule editor reload the rule and its action rows.
				Intent data=new Intent();
				data.putExtra("HASCHANGES", true);
				setResult(RESULT_OK,data);
				finish();

			}
		}

	}

	/**
	 * Result code for contact picking.
	 */
	protected static final int CONTACT_PICKER_RESULT = 1001;

}
