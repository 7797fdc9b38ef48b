package com.brilavik.client.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.dialogs.ProgressDialogFragment;
import com.brilavik.client.service.ServiceList;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Services tab, job schedules: flights and trains between two places on a day, as the stand-in
 * computes them from its timetable, airports completed from raw/airports, one connection in
 * detail, and its booking request mailed to the travel office; a place with several airports
 * offers them to choose from, a date in the past is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.backend();
		Field dh = DatabaseController.class.getDeclaredField("dh");
		dh.setAccessible(true);
		dh.set(null, null);
	}

	@Test
	public void flightsFromTheTimetableAndABookingRequest() {
		Activity form = openSchedules();
		// "Frankf" offers Frankfurt from raw/airports
		AutoCompleteTextView from = field(form, R.string.lbl_from);
		from.setText("Frankf");
		pickFirstSuggestion(from);
		assertEquals("FRA - Frankfurt Airport", from.getText().toString());
		field(form, R.string.lbl_to).setText("BER");
		searchTomorrowFrom6(form);

		// the stand-in's timetable has LH 170 at 07:00 and LH 176 at 18:00 from Frankfurt to Berlin
		Activity list = AppDriver.next();
		assertNotNull(find(list, "07:00 - 1:10 - 08:10"));
		assertNotNull(find(list, "18:00 - 1:10 - 19:10"));
		click(find(list, "LH 170"));
		Activity detail = AppDriver.next();
		assertNotNull(find(detail, "Economy: Y B M H"));

		// the booking request goes by mail to the travel office
		click(actionButton(detail, R.drawable.abc_ic_menu_overflow_material));
		chooseMenuItem(detail.getString(R.string.cmd_booking_request));
		Activity mail = AppDriver.next();
		((EditText) ((View) find(mail, mail.getString(R.string.lbl_email_travelcenter)).getParent()).findViewById(R.id.editText))
				.setText("frankfurt@travel.brilavik.example");
		((EditText) ((View) find(mail, mail.getString(R.string.remark)).getParent()).findViewById(R.id.editText))
				.setText("Window seat, please");
		click(actionButton(mail, R.drawable.senden));
		AppDriver.waitUntil(() -> !loading(mail));
		assertEquals(mail.getString(R.string.msg_mail_succ), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		synchronized (backend.state()) {
			State.Mail sent = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("flightplan", sent.kind);
			assertEquals("frankfurt@travel.brilavik.example", sent.to);
			assertTrue(sent.text.contains("LH 170"));
			assertTrue(sent.text.contains("Window seat, please"));
		}
	}

	@Test
	public void trainsFromTheTimetable() {
		Activity form = openSchedules();
		click(find(form, form.getString(R.string.trains)));
		field(form, R.string.lbl_from).setText("Frankfurt(Main)Hbf");
		field(form, R.string.lbl_to).setText("Berlin Hbf");
		searchTomorrowFrom6(form);

		// the stand-in's timetable has the ICE 597 at 08:20, tomorrow and the day after
		Activity list = AppDriver.next();
		click(find(list, "08:20 - 4:11 - 12:31"));
		Activity detail = AppDriver.next();
		assertNotNull(find(detail, "ICE 597"));
		assertNotNull(find(detail, "12:31"));
	}

	@Test
	public void unclearPlacesOfferChoicesAndPastDatesAreRefused() {
		Activity form = openSchedules();
		// London has two airports: the form offers both and searches from the one chosen
		field(form, R.string.lbl_from).setText("London");
		field(form, R.string.lbl_to).setText("FRA");
		searchTomorrowFrom6(form);
		Spinner from = ((View) find(form, form.getString(R.string.lbl_from)).getParent()).findViewById(R.id.spinner);
		assertEquals(2, from.getCount());
		assertEquals("LHR London Heathrow Airport", from.getItemAtPosition(0));
		from.setSelection(0);
		AppDriver.idle();
		click(actionButton(form, R.drawable.suchen));
		AppDriver.waitUntil(() -> !loading(form));
		assertNotNull(find(AppDriver.next(), "BA 903"));

		// today at midnight lies in the past
		click(find(form, form.getString(R.string.new_request)));
		field(form, R.string.lbl_from).setText("FRA");
		field(form, R.string.lbl_to).setText("BER");
		click(form.findViewById(R.id.leftButton));
		Calendar today = Calendar.getInstance();
		DatePickerDialog date = (DatePickerDialog) AppDriver.latestDialog();
		date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(form.findViewById(R.id.rightButton));
		TimePickerDialog time = (TimePickerDialog) AppDriver.latestDialog();
		time.updateTime(0, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		int requests = requests(131);
		click(actionButton(form, R.drawable.suchen));
		assertEquals(form.getString(R.string.dateinpast), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		assertEquals(requests, requests(131));
	}

	private int requests(int type) {
		synchronized (backend.state()) {
			return Collections.frequency(backend.state().requestLog, "A " + type);
		}
	}

	/** Opens the schedules of the services tab. */
	private static Activity openSchedules() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		click(find(services(tabs), tabs.getString(R.string.em_flight_rail_plan)));
		return AppDriver.next();
	}

	/** Sets tomorrow 06:00 with the time button and searches. */
	private static void searchTomorrowFrom6(Activity form) {
		click(form.findViewById(R.id.rightButton));
		TimePickerDialog time = (TimePickerDialog) AppDriver.latestDialog();
		time.updateTime(6, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(actionButton(form, R.drawable.suchen));
		AppDriver.waitUntil(() -> !loading(form));
	}

	/** Whether the screen shows its loading dialog. */
	private static boolean loading(Activity activity) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (f instanceof ProgressDialogFragment) {
				return true;
			}
		}
		return false;
	}

	/** Opens the suggestions of the field (Robolectric's window has no focus to open them) and taps the first. */
	private static void pickFirstSuggestion(AutoCompleteTextView field) {
		AppDriver.waitUntil(() -> field.getAdapter().getCount() == 1);
		field.showDropDown();
		try {
			Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			ListView list = ((ListPopupWindow) popup.get(field)).getListView();
			list.performItemClick(list.getChildAt(0), 0, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the item of the menu the overflow button showed. */
	private static void chooseMenuItem(String title) {
		ListView items = ((AlertDialog) AppDriver.latestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The text field of the form row with the title. */
	private static AutoCompleteTextView field(Activity form, int title) {
		return ((View) find(form, form.getString(title)).getParent()).findViewById(R.id.editText);
	}

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		return buttonWith(activity.getWindow().getDecorView().findViewById(R.id.action_bar), drawable);
	}

	private static View buttonWith(View view, int drawable) {
		if (view instanceof ImageButton && view.getVisibility() == View.VISIBLE
				&& shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == drawable) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWith(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The services tab of the tab screen, once the sync after login has filled it. */
	private static View services(Activity tabs) {
		AppDriver.waitUntil(() -> !refreshing(tabs.getWindow().getDecorView()));
		((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(3).select();
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceList) {
				return f.getView();
			}
		}
		throw new AssertionError("no services tab");
	}

	/** Whether a pull-to-refresh layout below the view shows its progress. */
	private static boolean refreshing(View view) {
		if (view instanceof PullToRefreshLayout && ((PullToRefreshLayout) view).isRefreshing()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (refreshing(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown TextView with this text in the activity's window, or null. */
	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown TextView with this text below the view, or null. */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the row around it that takes the click. */
	private static void click(View view) {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppDriver.idle();
	}
}
