package com.brilavik.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.Controller;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;
import com.brilavik.client.URLIntentReceiver;
import com.brilavik.client.settings.myaccount.MyAccountView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

/**
 * Deep links through URLIntentReceiver: a TAN link sent to a registered user logs in through
 * the TAN screen; a password link opens the login screen filled in, and after the login the app asks
 * for a new password with the old one filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void tanLinkLogsInThroughTheTanScreen() {
		RegistrationTest.registerNora();
		String tan;
		synchronized (backend.state()) {
			tan = backend.state().user(RegistrationTest.MAIL).tan;
		}

		Activity tanScreen = AppDriver.start(open("hrgclient://TAN/" + tan));
		assertEquals(TanCodeActivity.class, tanScreen.getClass());
		Dialog success = AppDriver.alert(tanScreen);
		assertEquals(tanScreen.getString(R.string.msg_tan_success, RegistrationTest.MAIL, RegistrationTest.MAIL),
				AppDriver.text(success, R.id.text));
		success.findViewById(R.id.positiveButton).performClick();
		assertEquals(MTCTabActivity.class, AppDriver.next().getClass());
		synchronized (backend.state()) {
			assertEquals(backend.state().user(RegistrationTest.MAIL).clientId,
					Controller.getInstance(tanScreen).getUserID());
		}
	}

	@Test
	public void passwordLinkFillsInTheLoginAndThenAsksForANewPassword() {
		Activity login = AppDriver.start(open("hrgclient://PASSWORD/anna.traveller@example.com/Secret123!"));
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals("anna.traveller@example.com", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("Secret123!", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MTCTabActivity.class, AppDriver.next().getClass());
		Activity account = AppDriver.next();
		assertEquals(MyAccountView.class, account.getClass());
		Dialog prompt = AppDriver.alert(account);
		assertEquals(account.getString(R.string.change_pw), ((TextView) prompt.findViewById(android.R.id.title)).getText().toString());
		EditText oldPassword = AppDriver.first(prompt.findViewById(R.id.customcontent), EditText.class);
		assertEquals("Secret123!", oldPassword.getText().toString());
		synchronized (backend.state()) {
			State.User anna = backend.state().user("anna.traveller@example.com");
			assertEquals(anna.clientId, Controller.getInstance(account).getUserID());
		}
	}

	/**
	 * Opens the link as a browser does; URLIntentReceiver takes it, hands on the intent returned and
	 * closes, so that no empty screen stays behind.
	 */
	private static Intent open(String link) {
		Activity receiver = AppDriver.open(link);
		assertEquals(URLIntentReceiver.class, receiver.getClass());
		assertTrue(receiver.isFinishing());
		Intent next = AppDriver.nextIntent();
		assertTrue(next != null);
		return next;
	}
}
