package com.brilavik.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.Controller;
import com.brilavik.client.MTCTabActivity;
import com.brilavik.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

/**
 * Registration: the office picker (office list, type 218) whose choice is the
 * registration token; the registration form with its checks; entering the TAN; and the "no code"
 * screen that has the server send the TAN again.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	static final String MAIL = "new.user@example.com";

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void theChosenOfficeIsTheTokenOfAStoredRegistrationThatOpensTheTanScreen() {
		Activity register = openRegistration();
		View picker = register.findViewById(R.id.officeFrame);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertNotNull(AppDriver.find(picker, "Brilavik Travel Frankfurt, Mainzer Landstrasse 50, 60325 Frankfurt am Main"));
		assertNotNull(AppDriver.find(picker, "Brilavik Travel Munich, Leopoldstrasse 8, 80802 Muenchen"));

		AppDriver.click(picker, "Brilavik Travel Berlin, Friedrichstrasse 120, 10117 Berlin");
		AppDriver.idle();
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals("Brilavik Travel Berlin, Friedrichstrasse 120, 10117 Berlin",
				((TextView) register.findViewById(R.id.travelofficelabel)).getText().toString());

		fill(register, "Nora", "Neumann", MAIL, "170 1234567", "Geheim1", "Geheim1");
		register.findViewById(R.id.btn_register).performClick();
		Dialog ok = AppDriver.alert(register);
		assertEquals(register.getString(R.string.msg_register_ok, MAIL), AppDriver.text(ok, R.id.text));
		State state = backend.state();
		synchronized (state) {
			State.User nora = state.user(MAIL);
			assertEquals("brilavik-ber", nora.customer);
			assertEquals("491701234567", nora.phone);
			assertEquals("Neumann", nora.lastName);
			assertFalse(nora.active);
			assertEquals(MAIL, state.devices.get(Controller.getInstance(register).getMTCDeviceID()).user);
		}
		Controller controller = Controller.getInstance(register);
		assertTrue(controller.isRegistered());
		assertEquals(MAIL, controller.getEmail());

		ok.findViewById(R.id.positiveButton).performClick();
		assertEquals(TanCodeActivity.class, AppDriver.next().getClass());
	}

	@Test
	public void theFormChecksShowTheirAlertsAndATakenMailIsRefused() {
		Activity register = openRegistration();
		AppDriver.click(register.findViewById(R.id.officeFrame), "Brilavik Travel Berlin, Friedrichstrasse 120, 10117 Berlin");

		assertEquals(R.string.msg_mandatory_not_filled, submit(register, "Nora", "Neumann", MAIL, "", "Geheim1", "Geheim1"));
		assertEquals(R.string.msg_phone_error, submit(register, "Nora", "Neumann", MAIL, "0170-123", "Geheim1", "Geheim1"));
		assertEquals(R.string.msg_phone_error, submit(register, "Nora", "Neumann", MAIL, "1", "Geheim1", "Geheim1"));
		assertEquals(R.string.msg_mail_not_valid, submit(register, "Nora", "Neumann", "new.user@example", "1701234567", "Geheim1", "Geheim1"));
		assertEquals(R.string.msg_password_length, submit(register, "Nora", "Neumann", MAIL, "1701234567", "Kurz1", "Kurz1"));
		assertEquals(R.string.msg_password_not_valid, submit(register, "Nora", "Neumann", MAIL, "1701234567", "Geheim1", "Geheim2"));
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("A 214"));
		}

		assertEquals(R.string.msg_register_user_already_exists,
				submit(register, "Anna", "Traveller", "anna.traveller@example.com", "1701234567", "Geheim1", "Geheim1"));
		assertFalse(Controller.getInstance(register).isRegistered());
	}

	@Test
	public void afterARotationThePickerListsTheOfficesAgainAndWithoutAChoiceNothingIsRegistered() {
		AppDriver.launch();
		Activity login = AppDriver.next();
		AppDriver.awaitBackgroundWork();
		login.findViewById(R.id.btn_register).performClick();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, AppDriver.nextIntent()).setup().recreate().get();
		assertNotNull(AppDriver.find(register.findViewById(R.id.officeFrame), "Brilavik Travel Munich, Leopoldstrasse 8, 80802 Muenchen"));

		fill(register, "Nora", "Neumann", MAIL, "1701234567", "Geheim1", "Geheim1");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.msg_server_error), AppDriver.text(AppDriver.alert(register), R.id.text));
		synchronized (backend.state()) {
			assertFalse(backend.state().requestLog.contains("A 214"));
		}
	}

	@Test
	public void theMailedTanLogsInAndAWrongTanShowsTheAlert() {
		Activity tanScreen = registerNora();
		String tan;
		synchronized (backend.state()) {
			tan = backend.state().user(MAIL).tan;
		}

		AppDriver.type(tanScreen, R.id.tan_edit, tan.equals("000000") ? "111111" : "000000");
		tanScreen.findViewById(R.id.unlock_btn).performClick();
		Dialog wrong = AppDriver.alert(tanScreen);
		assertEquals(tanScreen.getString(R.string.msg_tan_not_valid), AppDriver.text(wrong, R.id.text));
		wrong.findViewById(R.id.positiveButton).performClick();
		assertFalse(Controller.getInstance(tanScreen).isLoggedIn());

		AppDriver.type(tanScreen, R.id.tan_edit, tan);
		tanScreen.findViewById(R.id.unlock_btn).performClick();
		Dialog success = AppDriver.alert(tanScreen);
		assertEquals(tanScreen.getString(R.string.msg_tan_success, MAIL, MAIL), AppDriver.text(success, R.id.text));
		success.findViewById(R.id.positiveButton).performClick();
		assertEquals(MTCTabActivity.class, AppDriver.next().getClass());
		Controller controller = Controller.getInstance(tanScreen);
		synchronized (backend.state()) {
			State.User nora = backend.state().user(MAIL);
			assertTrue(nora.active);
			assertEquals(nora.clientId, controller.getUserID());
		}
		assertEquals(tan, controller.getTan());
		assertTrue(controller.isLoggedIn());
	}

	@Test
	public void noCodeHasTheServerSendANewTan() {
		Activity tanScreen = registerNora();
		tanScreen.findViewById(R.id.no_code).performClick();
		Activity noCode = AppDriver.next();
		assertEquals(MAIL, ((TextView) noCode.findViewById(R.id.email)).getText().toString());

		noCode.findViewById(R.id.resend_code).performClick();
		Dialog sent = AppDriver.alert(noCode);
		assertEquals(noCode.getString(R.string.lbl_forgot_tan_description_success, MAIL), AppDriver.text(sent, R.id.text));
		synchronized (backend.state()) {
			State.User nora = backend.state().user(MAIL);
			State.Mail last = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("tan", last.kind);
			assertEquals(MAIL, last.to);
			assertTrue(last.text.contains(nora.tan));
		}
	}

	@Test
	public void registeringAgainReplacesThePendingAccountAndItsNewTanActivatesIt() {
		Activity tanScreen = registerNora();
		tanScreen.findViewById(R.id.no_code).performClick();
		AppDriver.next().findViewById(R.id.reregister).performClick();
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Activity login = AppDriver.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(Controller.getInstance(login).isRegistered());

		tanScreen = registerNora(openRegistration(login));
		String tan;
		synchronized (backend.state()) {
			State state = backend.state();
			tan = state.user(MAIL).tan;
			State.Mail last = state.mails.get(state.mails.size() - 1);
			assertEquals(MAIL, last.to);
			assertTrue(last.text.contains(tan));
		}
		AppDriver.type(tanScreen, R.id.tan_edit, tan);
		tanScreen.findViewById(R.id.unlock_btn).performClick();
		assertEquals(tanScreen.getString(R.string.msg_tan_success, MAIL, MAIL), AppDriver.text(AppDriver.alert(tanScreen), R.id.text));
		synchronized (backend.state()) {
			assertTrue(backend.state().user(MAIL).active);
		}
		assertTrue(Controller.getInstance(tanScreen).isLoggedIn());
	}

	/* ---------------- helpers ---------------- */

	/** Starts the app and opens registration from the login screen. */
	private static Activity openRegistration() {
		AppDriver.launch();
		return openRegistration(AppDriver.next());
	}

	/** Waits for the office list to load and opens registration from the login screen. */
	private static Activity openRegistration(Activity login) {
		AppDriver.awaitBackgroundWork();
		login.findViewById(R.id.btn_register).performClick();
		return AppDriver.next();
	}

	/** Registers Nora for the Berlin office and returns the TAN screen the app then opens. */
	static Activity registerNora() {
		return registerNora(openRegistration());
	}

	/** Registers Nora for the Berlin office on the registration screen and returns the TAN screen. */
	private static Activity registerNora(Activity register) {
		AppDriver.click(register.findViewById(R.id.officeFrame), "Brilavik Travel Berlin, Friedrichstrasse 120, 10117 Berlin");
		fill(register, "Nora", "Neumann", MAIL, "1701234567", "Geheim1", "Geheim1");
		register.findViewById(R.id.btn_register).performClick();
		AppDriver.alert(register).findViewById(R.id.positiveButton).performClick();
		return AppDriver.next();
	}

	private static void fill(Activity a, String first, String last, String mail, String phone, String pw1, String pw2) {
		AppDriver.type(a, R.id.edit_firstname, first);
		AppDriver.type(a, R.id.edit_lastname, last);
		AppDriver.type(a, R.id.edit_email, mail);
		AppDriver.type(a, R.id.edit_phonenumber, phone);
		AppDriver.type(a, R.id.edit_password1, pw1);
		AppDriver.type(a, R.id.edit_password2, pw2);
	}

	/** Fills the form, clicks register, closes the alert shown and returns its message's string id. */
	private static int submit(Activity a, String first, String last, String mail, String phone, String pw1, String pw2) {
		fill(a, first, last, mail, phone, pw1, pw2);
		a.findViewById(R.id.btn_register).performClick();
		Dialog alert = AppDriver.alert(a);
		String text = AppDriver.text(alert, R.id.text);
		alert.findViewById(R.id.positiveButton).performClick();
		for (int id : new int[] {R.string.msg_mandatory_not_filled, R.string.msg_phone_error, R.string.msg_mail_not_valid,
				R.string.msg_password_length, R.string.msg_password_not_valid, R.string.msg_register_user_already_exists}) {
			if (a.getString(id).equals(text)) {
				return id;
			}
		}
		throw new AssertionError("unexpected alert: " + text);
	}
}
