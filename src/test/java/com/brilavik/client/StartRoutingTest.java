package com.brilavik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.brilavik.client.start.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	@Test
	public void withoutLoginTheLoginScreenOpens() {
		AppDriver.launch();
		Activity login = AppDriver.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertNotNull(login.findViewById(R.id.edit_username));
	}
}
