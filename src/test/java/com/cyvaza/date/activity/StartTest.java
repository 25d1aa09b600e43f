/*
 * Robolectric tests of the start flow against the stub server. The first start goes from splash to
 * guide to the main tabs, and a later start skips the guide. With no logged-in user, two tabs show
 * MainTab's login prompt and lead to Login without hosting their screens. nextScreen is the shared
 * wait for the next screen an activity starts.
 */
package com.cyvaza.date.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    /** Runs the main looper, with its timers, until the activity starts another screen. */
    static Intent nextScreen(Activity from) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time, about 20 s, before giving up; the real sleep
        // between rounds lets server replies arrive.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen after " + from.getClass().getSimpleName());
    }

    @Test
    public void firstStartShowsGuideThenNextStartShowsMainTab() throws Exception {
        // a new process: nothing left from earlier tests
        ReflectionHelpers.setStaticField(ServiceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ServiceManager.class, "accountManager", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = nextScreen(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // The button on the fourth guide page (index 3) leaves the guide for MainTab.
        guideActivity.pages.get(3).findViewById(com.date.R.id.item_splash_guide_btn).performClick();
        assertEquals(MainTab.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

        // A second start in the same process goes straight to MainTab, showing that the guide
        // appears only on the first start.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainTab.class.getName(), nextScreen(again).getComponent().getClassName());
        // Finally the main tabs are set up once, to check that they start.
        Robolectric.buildActivity(MainTab.class).setup();
    }

    /** With no user, 发现 and 我的 open MainTab's login prompt instead of their screens; its OK opens Login. */
    @Test
    public void loggedOutTabsAskToLogIn() {
        UserManager users = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getAccountManager();
        users.setCurrentUserId(""); // as on a first start
        users.setCurrentUser(null);
        MainTab tabs = Robolectric.buildActivity(MainTab.class).setup().get();
        for (int tab : new int[] {com.date.R.id.tab_search, com.date.R.id.tab_owner}) {
            tabs.findViewById(tab).performClick();
            // The prompt is looked up by dialog id 202 among the activity's managed dialogs.
            AlertDialog prompt = (AlertDialog) shadowOf(tabs).getDialogById(202);
            assertTrue(prompt.isShowing());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The button's effect is posted to the looper, so the looper is run before the started
            // screen is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Login.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
        // TABS[1] and TABS[2] were never hosted, so the taps showed the prompt without starting
        // either tab screen.
        assertNull(tabs.getLocalActivityManager().getActivity(MainTab.TABS[1]));
        assertNull(tabs.getLocalActivityManager().getActivity(MainTab.TABS[2]));
    }
}
