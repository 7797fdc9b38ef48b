package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.brilavik.client.start.LoginActivity;
import com.brilavik.client.start.TanCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start routing: the launcher activity opens login, the tab screen or the TAN screen.
 * Running this class is the README's start command; it leaves target/start-login.png and
 * target/start-tabs.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	@Before
	public void setUp() {
		AppDriver.backend();
	}

	@Test
	public void withoutLoginTheLoginScreenOpens() throws Exception {
		AppDriver.launch();
		Activity login = AppDriver.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(View.VISIBLE, login.findViewById(R.id.edit_username).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.edit_password).getVisibility());
		AppDriver.screenshot(login, "start-login");
	}

	@Test
	public void afterLoginANewStartOpensTheTabs() throws Exception {
		AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.launch();
		Activity tabs = AppDriver.next();
		assertEquals(MTCTabActivity.class, tabs.getClass());
		TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
		assertEquals(4, tabLayout.getTabCount());
		AppDriver.screenshot(tabs, "start-tabs");
	}

	@Test
	public void registeredButNotLoggedInOpensTheTanScreen() {
		Controller.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registered("D1", "+4930123", "new.user@example.com");
		AppDriver.launch();
		assertTrue(AppDriver.next() instanceof TanCodeActivity);
	}
}
