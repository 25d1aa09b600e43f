package com.cyvaza.date.activity.center;

import android.app.Activity;
import com.cyvaza.date.activity.login.LoginController;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TmpDebugTest {
	@Test
	public void debugLogin() throws Exception {
		ShadowLog.stream = System.out;
		StubServer.ensureStarted().reset();
		System.out.println("DBG port " + StubServer.ensureStarted().httpPort);
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		final List<Integer> done = new ArrayList<Integer>();
		LoginController controller = new LoginController(host);
		controller.setMobile("13800000001");
		controller.setPassword("abc123");
		controller.login((actionId, bundle) -> done.add(actionId));
		try { CenterSession.until(() -> !done.isEmpty()); } catch (Throwable t) { System.out.println("DBG timeout"); }
		System.out.println("DBG done " + done + " started " + CenterSession.started());
		try {
			com.cyvaza.date.service.http.HttpEngine r = com.cyvaza.date.service.ServiceManager.getInstance(host).getHttpRequester();
			System.out.println("DBG requester " + r);
			com.cyvaza.date.service.http.LoginRequest lr = new com.cyvaza.date.service.http.LoginRequest("newlogin?");
			com.cyvaza.date.service.account.UserInfo u = new com.cyvaza.date.service.account.UserInfo();
			u.userName = "13800000001"; u.password = "abc123"; lr.setAccount(u); lr.setUserName("POST");
			byte[] b = r.sendRequest(lr);
			System.out.println("DBG reply " + (b == null ? null : new String(b)));
		} catch (Throwable t) { t.printStackTrace(System.out); }
		System.out.println("DBG user " + com.cyvaza.date.service.ServiceManager.getInstance(host).getAccountManager().getCurrentUser());
	}
}
