package com.brilavik.client.settings.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;
import com.brilavik.client.db.WalletDBController;
import com.brilavik.model.client.xml.wallet.WalletEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Wallet: from the settings, an entry of a type the wallet preferences offer is added,
 * edited and deleted, and each change is kept in the database (persistent_wallet is true).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void entriesAreAddedEditedAndDeletedInTheDatabase() {
		Activity wallet = openWallet();

		// add: the list offers an editor, the user picks myHRS and fills in its fields
		AppDriver.click(wallet, wallet.getString(R.string.wallet_no_entries));
		Activity editor = AppDriver.next();
		Spinner type = AppDriver.first(editor, Spinner.class);
		type.setSelection(1);
		AppDriver.idle();
		AppDriver.field(editor, R.string.lbl_username).setText("anna.hrs");
		AppDriver.actionButton(editor, R.drawable.hinzufuegen).performClick();
		assertFalse("an empty field keeps the editor open", editor.isFinishing());
		assertTrue(stored().isEmpty());
		AppDriver.field(editor, R.string.lbl_password).setText("HrsPass1");
		AppDriver.actionButton(editor, R.drawable.hinzufuegen).performClick();
		assertTrue(editor.isFinishing());
		List<WalletEntry> stored = stored();
		assertEquals(1, stored.size());
		assertEquals("myHRS", stored.get(0).getName());
		assertEquals("anna.hrs", stored.get(0).getUsername());
		assertEquals("HrsPass1", stored.get(0).getPassword());

		// edit: the list shows the entry, its editor changes the user name
		AppDriver.returnTo(wallet);
		AppDriver.click(wallet, "myHRS");
		editor = AppDriver.next();
		assertEquals("anna.hrs", AppDriver.field(editor, R.string.lbl_username).getText().toString());
		AppDriver.field(editor, R.string.lbl_username).setText("anna.traveller");
		AppDriver.actionButton(editor, R.drawable.hinzufuegen).performClick();
		stored = stored();
		assertEquals(1, stored.size());
		assertEquals("anna.traveller", stored.get(0).getUsername());

		// delete
		AppDriver.returnTo(wallet);
		AppDriver.click(wallet, "myHRS");
		editor = AppDriver.next();
		AppDriver.click(editor, editor.getString(R.string.delete));
		assertTrue(editor.isFinishing());
		assertTrue(stored().isEmpty());
		AppDriver.returnTo(wallet);
		assertNull(AppDriver.find(wallet, "myHRS"));
		assertNotNull(AppDriver.find(wallet, wallet.getString(R.string.wallet_no_entries)));
	}

	/* ---------------- helpers ---------------- */

	/** The wallet entries as the database holds them. */
	private static List<WalletEntry> stored() {
		return new WalletDBController().getAllEntries(RuntimeEnvironment.getApplication());
	}

	/** Logs Anna in, waits for the first sync and opens the wallet from the settings. */
	private static Activity openWallet() {
		Activity tabs = AppDriver.loginAndSync("anna.traveller@example.com", "Secret123!");
		Activity settings = AppDriver.settings(tabs);
		AppDriver.click(settings, settings.getString(R.string.wallet));
		Activity wallet = AppDriver.next();
		assertEquals(WalletList.class, wallet.getClass());
		return wallet;
	}
}
