package com.brilavik.client.settings.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.brilavik.client.AppDriver;
import com.brilavik.client.Controller;
import com.brilavik.client.R;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.controller.WalletController;
import com.brilavik.client.start.LoginActivity;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * My account: the profile screen shows the account the backend holds, stores edited SMS
 * number and names there (request type 130), changes the password (wrong old password gets the
 * app's alert) and logs out, which clears the stored login, wallet and database and opens the login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountViewTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void showsTheAccountAndStoresEditedNumberAndNames() {
		Activity account = openMyAccount();
		assertEquals("anna.traveller@example.com", AppDriver.field(account, R.string.lbl_username).getText().toString());
		assertEquals("anna.traveller@example.com", AppDriver.field(account, R.string.lbl_email).getText().toString());
		assertEquals("+491701234567", AppDriver.field(account, R.string.lbl_sms).getText().toString());
		assertEquals("Anna", AppDriver.field(account, R.string.lbl_first_name).getText().toString());
		assertEquals("Traveller", AppDriver.field(account, R.string.lbl_last_name).getText().toString());

		AppDriver.field(account, R.string.lbl_sms).setText("+491609999999");
		AppDriver.field(account, R.string.lbl_first_name).setText("Anne");
		AppDriver.field(account, R.string.lbl_last_name).setText("Reisende");
		account.onBackPressed();
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AppDriver.waitUntil(account::isFinishing);
		State.User anna = backend.state().user("anna.traveller@example.com");
		synchronized (backend.state()) {
			assertEquals("+491609999999", anna.phone);
			assertEquals("Anne", anna.firstName);
			assertEquals("Reisende", anna.lastName);
		}
	}

	@Test
	public void changingThePasswordChecksTheEntriesAndTheOldPassword() {
		Activity account = openMyAccount();
		String oldHash = backend.state().user("anna.traveller@example.com").passwordHash;

		assertEquals(account.getString(R.string.msg_password_length), changePassword(account, "Secret123!", "abc", "abc"));
		assertEquals(account.getString(R.string.msg_password_not_valid),
				changePassword(account, "Secret123!", "NewSecret1", "NewSecret2"));
		assertEquals(account.getString(R.string.msg_mandatory_not_filled), changePassword(account, "", "NewSecret1", "NewSecret1"));
		assertEquals(account.getString(R.string.msg_wrong_pw), changePassword(account, "Wrong123!", "NewSecret1", "NewSecret1"));
		assertEquals(oldHash, backend.state().user("anna.traveller@example.com").passwordHash);

		assertEquals(account.getString(R.string.lbl_password_changed_successfully),
				changePassword(account, "Secret123!", "NewSecret1", "NewSecret1"));
		assertFalse(oldHash.equals(backend.state().user("anna.traveller@example.com").passwordHash));
	}

	@Test
	public void logoutClearsLoginWalletAndDatabaseAndOpensLogin() {
		Activity account = openMyAccount();
		android.content.Context app = RuntimeEnvironment.getApplication();
		WalletEntry entry = new WalletEntry();
		entry.setInformation(WalletController.getInstance(app).getSkeleton("myHRS", app));
		entry.setUsername("anna.hrs");
		entry.setPassword("HrsPass1");
		WalletController.getInstance(app).insert(app, entry);
		assertFalse(TripController.getTrips(app).isEmpty());

		AppDriver.click(account, account.getString(R.string.logout));
		((AlertDialog) AppDriver.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent next = AppDriver.nextIntent();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Controller.getInstance(app).isLoggedIn());
		assertEquals("", Controller.getInstance(app).getUserID());
		assertTrue(WalletController.getInstance(app).getWalletEntries(app).isEmpty());
		assertTrue(TripController.getTrips(app).isEmpty());
	}

	/* ---------------- helpers ---------------- */

	/**
	 * Fills the change-password dialog (opened from its cell), confirms it and returns the text of
	 * the alert the app then shows.
	 */
	private static String changePassword(Activity account, String old, String new1, String new2) {
		AppDriver.click(account, account.getString(R.string.change_pw));
		Dialog dialog = AppDriver.latestDialog();
		List<EditText> fields = AppDriver.views(dialog.findViewById(R.id.customcontent), EditText.class);
		fields.get(0).setText(old);
		fields.get(1).setText(new1);
		fields.get(2).setText(new2);
		dialog.findViewById(R.id.positiveButton).performClick();
		AppDriver.waitUntil(() -> AppDriver.latestDialog() != dialog && AppDriver.latestDialog().isShowing()
				&& AppDriver.latestDialog().findViewById(R.id.text) != null);
		Dialog alert = AppDriver.latestDialog();
		String text = AppDriver.text(alert, R.id.text);
		alert.dismiss();
		dialog.dismiss();
		return text;
	}

	/** Logs Anna in, waits for the first sync and opens the profile from the settings. */
	private static Activity openMyAccount() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.profile));
		Activity account = AppDriver.next();
		assertEquals(MyAccountView.class, account.getClass());
		AppDriver.waitUntil(() -> AppDriver.find(account, account.getString(R.string.logout)) != null);
		return account;
	}
}
