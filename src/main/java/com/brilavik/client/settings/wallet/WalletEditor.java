/*
 * Creates and edits wallet entries whose fields are set by a chosen skeleton. onCreate picks one
 * of three modes from the intent: "wid" loads an entry to edit, "type" builds a new entry fixed to
 * that one skeleton, and no extras offers every available skeleton. createView adds a header row,
 * then buildList adds edit fields for exactly the flags the selected skeleton sets, plus a delete
 * row when editing an entry. The add button checks that each shown field is filled, then copies
 * the fields into the entry, inserts it through WalletController and finishes.
 */
package com.brilavik.client.settings.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.WalletController;
import com.brilavik.model.client.xml.wallet.WalletEntry;
import com.brilavik.model.client.xml.wallet.WalletSkeleton;

import java.util.ArrayList;
import java.util.List;

public class WalletEditor extends TableView {
	/**
	 * Result code that store sets on success, so a caller compares against it rather than
	 * RESULT_OK.
	 */
	public static final int HAS_SUCCESFULLY_FINISHED = 161;
	private View usernameView;
	private View passwordView;
	private View customerNumberView;

	/**
	 * Set for both "wid" and "type" launches; the header then shows the entry name instead of a
	 * skeleton choice.
	 */
	private boolean editMode = false;
	/**
	 * Set only for "type" launches; it hides the delete row because the entry has not been saved
	 * yet.
	 */
	private boolean direct = false;
	private WalletEntry we;
	/**
	 * Decides which fields buildList shows, which checkItems checks and which store copies into
	 * the entry.
	 */
	private WalletSkeleton.WalletEntrySkeleton selectedItem;
	private View lastNameView;

	List<WalletSkeleton.WalletEntrySkeleton> availableSkeletons;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		WalletController w = WalletController
				.getInstance(getApplicationContext());
		// Check if we are in edit mode
		Intent intent = getIntent();
		int wid = intent.getIntExtra("wid", -1);
		String type = intent.getStringExtra("type");
		if (wid != -1) {
			we = w.getWalletEntry(getApplicationContext(), wid);
			this.editMode = true;
			// The skeleton is found by the entry's name, so the form matches the kind of entry
			// being edited.
			selectedItem = w.getSkeleton(we.getName(), getApplicationContext());
			
		} else {
			if(type != null){
				editMode = true;
				direct = true;
				we=new WalletEntry();
				availableSkeletons = new ArrayList<WalletSkeleton.WalletEntrySkeleton>();
				availableSkeletons.add(w.getSkeleton(type,
						getApplicationContext()));
				// A single-item list, so the header shows that skeleton's name and no spinner.
				selectedItem=availableSkeletons.get(0);
				we.setInformation(selectedItem);
			}else{
			availableSkeletons = w.getAvailableSkeletons(getApplicationContext());
			// The first skeleton is selected by default; the spinner callback replaces it when the
			// user picks another.
			if(availableSkeletons != null)
				selectedItem=availableSkeletons.get(0);
			}
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public List<ActionBarItem> getActionBarItems() {

		List<ActionBarItem> actionBarItems = super.getActionBarItems();
		
		actionBarItems.add(new ActionBarItem(R.drawable.hinzufuegen, getString(R.string.cmd_add),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing is saved, and no message is shown, while a required field is
						// empty.
						if (checkItems())
							store();
					}

				}));

		return actionBarItems;
	}

	private boolean checkItems() {
		boolean valid = true;
		boolean userNameOK = true;
		boolean passwordOK = true;
		boolean nameOK = true;
		boolean numberOK = true;
		boolean lastNameOK = true;

		// A field counts as filled when it holds at least one character, so a lone space passes.
		// Only fields the skeleton asks for are checked, and the others stay true.
		if (selectedItem.isUsername()) {
			EditText usernameField = (EditText) usernameView
					.findViewById(R.id.editText);
			String username = usernameField.getText().toString();
			if (username != null && username.length() > 0) {
				userNameOK = true;
			} else {
				userNameOK = false;

			}
		}

		if (selectedItem.isLastName()) {
			EditText lastNameField = (EditText) lastNameView
					.findViewById(R.id.editText);
			String tmp = lastNameField.getText().toString();
			if (tmp != null && tmp.length() > 0) {
				lastNameOK = true;
			} else {
				lastNameOK = false;

			}
		}

		if (selectedItem.isPassword()) {
			EditText passwordField = (EditText) passwordView
					.findViewById(R.id.editText);
			String password = passwordField.getText().toString();
			if (password != null && password.length() > 0) {
				passwordOK = true;
			} else {
				passwordOK = false;

			}
		}
		
		if (selectedItem.isCardnumber()) {
			EditText passwordField = (EditText) customerNumberView
					.findViewById(R.id.editText);
			String tmp = passwordField.getText().toString();
			if (tmp != null && tmp.length() > 0) {
				numberOK = true;
			} else {
				numberOK = false;

			}
		}

		if (!userNameOK || !passwordOK || !nameOK || !numberOK || !lastNameOK)
			valid = false;
		return valid;
	}

	private void store() {

		// Null only in the no-extras mode; the entry is then created from the skeleton chosen
		// last.
		if (we == null) {
			we = new WalletEntry();
			we.setInformation(selectedItem);
		}

		if (selectedItem.isPassword()) {
			EditText password = (EditText) passwordView
					.findViewById(R.id.editText);
			we.setPassword(password.getText().toString());

		}
		if (selectedItem.isCardnumber()) {
			EditText cardNumber = (EditText) customerNumberView
					.findViewById(R.id.editText);
			we.setCardnumber(cardNumber.getText().toString());

		}
		if (selectedItem.isUsername()) {
			EditText username = (EditText) usernameView
					.findViewById(R.id.editText);
			we.setUsername(username.getText().toString());

		}

		if (selectedItem.isLastName()) {
			EditText lastnameText = (EditText) lastNameView
					.findViewById(R.id.editText);
			we.setLastname(lastnameText.getText().toString());
		}
		
		// insert is used in every mode, including editing an existing entry.
		WalletController.getInstance(getApplicationContext()).insert(
				getApplicationContext(), we);

		Intent returnIntent = new Intent();
		// The empty intent carries no data; the result code alone reports success.
		this.setResult(HAS_SUCCESFULLY_FINISHED, returnIntent);
		this.finish();
	}

	private void delete() {

		// Reached only from the delete row, which buildList adds only when editing an entry loaded
		// by "wid".
		WalletController.getInstance(getApplicationContext()).delete(
				getApplicationContext(), we);
		finish();
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.wallet_editor);
	}
	
	@Override
	protected void createView() {
		
		if (editMode) {
			table.addView(createOneLineCell(we.getName(), -1));
		} else {

			// More than one skeleton gives a type spinner; exactly one is shown as a plain name
			// row and selected.
			if (availableSkeletons.size() > 1) {
				
		
				View spinnerView = createTitleSpinnerView(-1, availableSkeletons,
						new OnTypeChangeListener());
				table.addView(spinnerView);

			} else {
				selectedItem = availableSkeletons.get(0);
				table.addView(createOneLineCell(selectedItem.getName(), -1));
			}
		}
		buildList();
	}
	
	
	
	
	

	public LinearLayout createMyTitleEditView(int title, String edit,
			boolean editable, boolean requestFocus) {
		LinearLayout v = (LinearLayout) createTitleEditView(title, edit,
				editable);
		EditText et = (EditText) v.findViewById(R.id.editText);
		// Plain single-line text; buildList changes the password field's input type afterwards.
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		et.setMaxLines(1);
		if (requestFocus)
			et.requestFocus();
		else
			et.clearFocus();
		return v;
	}
	
	
	public void buildList() {
		// Keeps only row 0, the header or spinner from createView, and removes the rest. For
		// example, with 6 rows it removes rows 1 to 5, so a type change rebuilds the form without
		// a second spinner.
		table.removeViews(1, table.getChildCount() - 1);
		String serverName = selectedItem.getName();
		String discl = getString(R.string.wallet_disclaimer);
		// The disclaimer template is filled in with the selected skeleton's name.
		discl = String.format(discl, serverName);
		table.addView(createTextCell(discl));
		table.addView(createPlaceHolder());
		// Only the first field shown takes focus, in the order username, last name, password, card
		// number.
		boolean requestFocus = true;

		if (selectedItem.isUsername()) {
			usernameView = createMyTitleEditView(R.string.lbl_username,
					we != null ? we.getUsername() : "", true, requestFocus);
			if (requestFocus)
				requestFocus=false;
			table.addView(usernameView);
		}
		if (selectedItem.isLastName()) {
			lastNameView = createMyTitleEditView(R.string.lbl_last_name,
					we != null ? we.getLastname() : "", true, requestFocus);
			if (requestFocus)
				requestFocus=false;
			table.addView(lastNameView);
		}

		if (selectedItem.isPassword()) {

			passwordView = createMyTitleEditView(R.string.lbl_password,
					we != null ? we.getPassword() : "", true, requestFocus);
			EditText pwField = (EditText) passwordView
					.findViewById(R.id.editText);
			// Masks the password both in input type and in how it is drawn.
			pwField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwField.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			if (requestFocus)
				requestFocus=false;
			table.addView(passwordView);
		}
		
		if (selectedItem.isCardnumber()) {
			customerNumberView = createMyTitleEditView(
					R.string.card_number, we != null ? we.getCardnumber()
							: "", true,requestFocus);
			
			table.addView(customerNumberView);
		}
		

		if (editMode && !direct) {
			table.addView(createPlaceHolder());
			View v = createOneLineCell(getString(R.string.delete), 0, true);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete();
				}
			});
			
			table.addView(v);
		}
	}
	
	class OnTypeChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes availableSkeletons, the same list the spinner was built from.
			selectedItem = availableSkeletons.get(position);
			buildList();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

}
