/*
 * Checks that a login written through one XmlUserManager is read back as the current user by a
 * fresh instance initialised with the same application context, so nothing here depends on
 * in-memory state of the first instance.
 */
package com.cyvaza.date.service.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlUserManagerTest {

    /** What LoginController stores on a login is the current user again after a restart. */
    @Test
    public void loginSurvivesReload() {
        Context context = RuntimeEnvironment.getApplication();
        XmlUserManager first = new XmlUserManager();
        first.init(context);
        UserInfo account = new UserInfo();
        account.userId = "1001";
        account.userName = "13800000000";
        account.password = "secret1";
        account.hash = "h42";
        // The same sequence of saveUserId, setCurrentUserId and saveUser that a login performs;
        // getCurrentUser on the second instance depends on the current id being set as well as the
        // user record being saved.
        first.saveUserId(account.userId);
        first.setCurrentUserId(account.userId);
        first.saveUser(account);

        // A separate instance stands in for a restart: it shares only the context, so every value
        // it returns must come from what the first instance persisted.
        XmlUserManager second = new XmlUserManager();
        second.init(context);
        UserInfo restored = second.getCurrentUser();
        assertEquals("1001", restored.userId);
        assertEquals("1001", restored.userId);
        assertEquals("secret1", restored.password);
        assertEquals("h42", restored.hash);
        // With one saved login, the last-login and auto-login values are expected to agree.
        assertEquals(second.getLastLogin(), second.getAutoLogin());
    }
}
