package com.brilavik.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brilavik.client.AppDriver;
import com.brilavik.client.Controller;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.State;

/**
 * Login: a user name and password the server accepts open the tab screen and store the
 * login; a wrong password shows the app's alert; an empty field sends nothing. Forgot
 * password: the login screen's button opens the reset screen with the typed address, and the
 * server mails a new password, or the app says that no account has the address.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void loginStoresTheServersIdsAndOpensTheTabs() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");

		assertEquals(MTCTabActivity.class, tabs.getClass());
		Controller controller = Controller.getInstance(RuntimeEnvironment.getApplication());
		State state = backend.state();
		synchronized (state) {
			State.User anna = state.user("anna.traveller@example.com");
			assertEquals(anna.clientId, controller.getUserID());
			assertEquals(anna.tan, controller.getTan());
			assertEquals(anna.email, state.devices.get(controller.getMTCDeviceID()).user);
		}
	}

	@Test
	public void wrongPasswordShowsTheAlertAndEmptyFieldsSendNothing() {
		AppDriver.launch();
		Activity login = AppDriver.next();

		AppDriver.type(login, R.id.edit_username, "anna.traveller@example.com");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.type(login, R.id.edit_username, "");
		AppDriver.type(login, R.id.edit_password, "Secret123!");
		login.findViewById(R.id.btn_login).performClick();
		assertNull(AppDriver.alertOf(login));
		assertEquals(0, logins());

		AppDriver.type(login, R.id.edit_username, "anna.traveller@example.com");
		AppDriver.type(login, R.id.edit_password, "Secret123?");
		login.findViewById(R.id.btn_login).performClick();
		Dialog alert = AppDriver.alert(login);
		assertEquals(login.getString(R.string.msg_wrong_pw), AppDriver.text(alert, R.id.text));
		assertEquals(1, logins());
		assertEquals("", Controller.getInstance(login).getUserID());
		assertNull(AppDriver.nextIntent());
	}

	@Test
	public void forgotPasswordHasTheServerMailANewOneOrSaysTheAddressIsUnknown() throws Exception {
		AppDriver.launch();
		Activity login = AppDriver.next();
		AppDriver.type(login, R.id.edit_username, "anna.traveller@example.com");
		login.findViewById(R.id.btn_forgotPW).performClick();
		Activity reset = AppDriver.next();
		EditText mail = reset.findViewById(R.id.editText);
		assertEquals("anna.traveller@example.com", mail.getText().toString());

		resetButton(reset).performClick();
		Dialog done = AppDriver.alert(reset);
		assertEquals(reset.getString(R.string.lbl_forgot_pw_description_success), AppDriver.text(done, R.id.text));
		State state = backend.state();
		synchronized (state) {
			State.Mail sent = state.mails.get(state.mails.size() - 1);
			assertEquals("password", sent.kind);
			assertEquals("anna.traveller@example.com", sent.to);
			String newPassword = sent.text.substring(sent.text.lastIndexOf(' ') + 1);
			assertEquals(md5(newPassword), state.user("anna.traveller@example.com").passwordHash);
		}
		done.findViewById(R.id.positiveButton).performClick();

		mail.setText("nobody@example.com");
		resetButton(reset).performClick();
		assertEquals(reset.getString(R.string.lbl_forgot_pw_no_mail_found), AppDriver.text(AppDriver.alert(reset), R.id.text));
		synchronized (state) {
			assertEquals("anna.traveller@example.com", state.mails.get(state.mails.size() - 1).to);
		}
	}

	/** Upper-case hex MD5, the form in which the app sends passwords. */
	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/** The reset screen's button. */
	private static View resetButton(Activity reset) {
		String label = reset.getString(R.string.lbl_reset);
		ViewGroup table = reset.findViewById(R.id.details_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof Button && label.equals(((Button) table.getChildAt(i)).getText().toString())) {
				return table.getChildAt(i);
			}
		}
		throw new AssertionError("no reset button");
	}

	/** The number of login requests the server received. */
	private int logins() {
		State state = backend.state();
		synchronized (state) {
			return (int) state.requestLog.stream().filter("A 211"::equals).count();
		}
	}
}
