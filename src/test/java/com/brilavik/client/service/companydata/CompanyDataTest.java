package com.brilavik.client.service.companydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brilavik.client.AppDriver;
import com.brilavik.client.R;

import backend.BackendServer;
import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Services tab, job travel office: the offices synced from the stand-in; one office's page mails it
 * through the stand-in, dials its phone, and opens its map and, after the disclaimer, its website;
 * a single office opens without the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDataTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = AppDriver.backend();
	}

	@Test
	public void anOfficeIsMailedCalledAndShown() {
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.em_companies));
		Activity list = AppDriver.next();
		assertNotNull(AppDriver.find(list, "Brilavik Travel Frankfurt"));
		AppDriver.click(list, "Brilavik Travel Berlin");
		Activity office = AppDriver.next();

		AppDriver.click(office, "+49 30 4711 0");
		Intent dial = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49 30 4711 0", dial.getDataString());

		AppDriver.click(office, "Friedrichstrasse 120 Berlin");
		assertEquals("http://maps.google.com/maps?q=52.5237,13.3880", AppDriver.nextIntent().getDataString());

		AppDriver.click(office, "http://travel.brilavik.example/berlin");
		AppDriver.latestDialog().findViewById(R.id.positiveButton).performClick();
		Intent web = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://travel.brilavik.example/berlin", web.getDataString());

		AppDriver.click(office, "berlin@travel.brilavik.example");
		Activity mail = AppDriver.next();
		AppDriver.field(mail, R.string.lbl_subject).setText("Hotel for March");
		AppDriver.field(mail, R.string.remark).setText("Please book three nights.");
		AppDriver.click(AppDriver.actionButton(mail, R.drawable.senden));
		AppDriver.waitUntil(() -> !AppDriver.loading(mail));
		assertEquals(mail.getString(R.string.msg_mail_succ), AppDriver.text(AppDriver.latestDialog(), R.id.text));
		synchronized (backend.state()) {
			State.Mail sent = backend.state().mails.get(backend.state().mails.size() - 1);
			assertEquals("mail", sent.kind);
			assertEquals("berlin@travel.brilavik.example", sent.to);
			assertEquals("Hotel for March", sent.subject);
			assertEquals("Please book three nights.", sent.text);
		}
	}

	@Test
	public void aSingleOfficeOpensAtOnce() {
		synchronized (backend.state()) {
			backend.state().seed.travelOffices.remove(1);
		}
		Activity tabs = AppDriver.loginAs("anna.traveller@example.com", "Secret123!");
		AppDriver.click(AppDriver.services(tabs), tabs.getString(R.string.em_companies));
		Activity list = AppDriver.next();
		assertTrue(list.isFinishing());
		assertEquals(CompanyDataView.class, AppDriver.next().getClass());
	}
}
