package com.brilavik.client.settings.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brilavik.client.AppDriver;
import com.brilavik.client.HomeScreen;
import com.brilavik.client.R;
import com.brilavik.client.controller.TripController;
import com.brilavik.client.db.DatabaseController;
import com.brilavik.client.db.WalletDBController;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

/**
 * Job 33, wallet: from the settings, an entry of a type the wallet preferences offer is added,
 * edited and deleted, and each change is kept in the database (persistent_wallet is true).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.backend();
		// the app keeps its database helper in a static: it must open this test's database
		Field helper = DatabaseController.class.getDeclaredField("dh");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void entriesAreAddedEditedAndDeletedInTheDatabase() {
		Activity wallet = openWallet();

		// add: the list offers an editor, the user picks myHRS and fills in its fields
		click(wallet, wallet.getString(R.string.wallet_no_entries));
		Activity editor = AppDriver.next();
		Spinner type = find(editor.getWindow().getDecorView(), x -> x instanceof Spinner);
		type.setSelection(1);
		AppDriver.idle();
		field(editor, R.string.lbl_username).setText("anna.hrs");
		actionButton(editor, R.drawable.hinzufuegen).performClick();
		assertFalse("an empty field keeps the editor open", editor.isFinishing());
		assertTrue(stored().isEmpty());
		field(editor, R.string.lbl_password).setText("HrsPass1");
		actionButton(editor, R.drawable.hinzufuegen).performClick();
		assertTrue(editor.isFinishing());
		List<WalletEntry> stored = stored();
		assertEquals(1, stored.size());
		assertEquals("myHRS", stored.get(0).getName());
		assertEquals("anna.hrs", stored.get(0).getUsername());
		assertEquals("HrsPass1", stored.get(0).getPassword());

		// edit: the list shows the entry, its editor changes the user name
		returnTo(wallet);
		click(wallet, "myHRS");
		editor = AppDriver.next();
		assertEquals("anna.hrs", field(editor, R.string.lbl_username).getText().toString());
		field(editor, R.string.lbl_username).setText("anna.traveller");
		actionButton(editor, R.drawable.hinzufuegen).performClick();
		stored = stored();
		assertEquals(1, stored.size());
		assertEquals("anna.traveller", stored.get(0).getUsername());

		// delete
		returnTo(wallet);
		click(wallet, "myHRS");
		editor = AppDriver.next();
		click(editor, editor.getString(R.string.delete));
		assertTrue(editor.isFinishing());
		assertTrue(stored().isEmpty());
		returnTo(wallet);
		assertNull(find(wallet.getWindow().getDecorView(), isText("myHRS")));
		assertNotNull(find(wallet.getWindow().getDecorView(), isText(wallet.getString(R.string.wallet_no_entries))));
	}

	/* ---------------- helpers ---------------- */

	/** The home tab of the tab screen. */
	private static HomeScreen home(Activity tabs) {
		for (Fragment f : ((AppCompatActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeScreen) {
				return (HomeScreen) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	/** The wallet entries as the database holds them. */
	private static List<WalletEntry> stored() {
		return new WalletDBController().getAllEntries(RuntimeEnvironment.getApplication());
	}

	/** The list is shown again after a screen it opened has closed. */
	private static void returnTo(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		AppDriver.idle();
	}

	/** Logs Anna in, waits for the first sync and opens the wallet from the settings. */
	private static Activity openWallet() {
		Context app = RuntimeEnvironment.getApplication();
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.waitUntil(() -> !TripController.getTrips(app).isEmpty() && !home(tabs).mPullToRefreshLayout.isRefreshing());
		AppDriver.idle();
		actionButton(tabs, R.drawable.einstellungen).performClick();
		Activity settings = AppDriver.next();
		click(settings, settings.getString(R.string.wallet));
		Activity wallet = AppDriver.next();
		assertEquals(WalletList.class, wallet.getClass());
		return wallet;
	}

	/** The edit field of the cell titled with the label. */
	private static EditText field(Activity activity, int label) {
		View title = find(activity.getWindow().getDecorView(), isText(activity.getString(label)));
		assertNotNull("no field " + activity.getString(label), title);
		return ((View) title.getParent()).findViewById(R.id.editText);
	}

	/** The action-bar button showing the drawable. */
	private static View actionButton(Activity activity, int drawable) {
		View bar = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
		View v = find(bar, x -> x instanceof ImageButton
				&& shadowOf(((ImageButton) x).getDrawable()).getCreatedFromResId() == drawable);
		assertNotNull("no action-bar button", v);
		return v;
	}

	/** Clicks the row that shows the text. */
	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), isText(text));
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static Predicate<View> isText(String text) {
		return x -> x instanceof TextView && !(x instanceof EditText) && text.equals(String.valueOf(((TextView) x).getText()));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
