package com.cyvaza.date.service;

import static org.junit.Assert.assertEquals;

import com.cyvaza.date.activity.login.AccountSteps;
import com.cyvaza.date.service.http.HttpRequester;
import com.cyvaza.date.utils.FileInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Staying logged in: a new start of the app logs the last user in from the saved files. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void nextStartLogsTheSavedUserIn() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
		ServiceManager.instance = null; // built on this test's application, whose files the login writes
		ServiceManager.accountManager = null;
		assertEquals(1, AccountSteps.login("13800000002", "abc123"));

		// A new start: the services are built again and read only what the login saved.
		ServiceManager.instance = null;
		ServiceManager.accountManager = null;
		ServiceManager services = ServiceManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("10002", services.getAccountManager().getCurrentUser().userId);
		assertEquals("13800000002", ((HttpRequester) services.getHttpRequester()).userName);
	}
}
