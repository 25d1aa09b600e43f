package com.cyvaza.date.activity.center.otherhome;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.discovery.DiscoveryTest;
import com.cyvaza.date.activity.login.AccountSteps;
import com.cyvaza.date.widget.PullToRefreshGridView;
import com.date.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OtherMainTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
	}

	/** Opens another user's home the way the lists do and waits for its profile reply. */
	static OtherMain open(String uid) {
		Intent intent = new Intent().putExtra("uid", uid).putExtra("isOwner", false);
		final OtherMain main = Robolectric.buildActivity(OtherMain.class, intent).setup().get();
		until(() -> ((TextView) main.findViewById(R.id.tv_likecount)).getText().length() > 0
				&& main.profileFragment.userInfo.nickName != null);
		return main;
	}

	static String text(OtherMain main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * First like shows the tip only; the next sends likeUser; a like back is mutual and offers a date
	 * with the user as target; the liked user's count and button show the like afterwards.
	 */
	@Test
	public void likeThenMutualLikeOffersDateWithTarget() {
		login("13800000001");
		OtherMain main = open("10002");
		assertEquals("阿杰", text(main, R.id.text_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_operate).getVisibility());

		main.findViewById(R.id.button_like).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.text_button_like), text(main, R.id.owner_other_tv_like));
		main.findViewById(R.id.button_like).performClick();
		until(() -> OtherMain.isLiked);
		assertEquals(main.getString(R.string.text_button_cancellike), text(main, R.id.owner_other_tv_like));

		login("13800000002");
		ShadowAlertDialog.reset();
		final OtherMain back = open("10001");
		back.findViewById(R.id.button_like).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(3, OtherMain.sharedCounter);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(); // the dialog button runs its listener through the main looper
		Intent list = shadowOf(back).getNextStartedActivity();
		assertEquals(DateReleaseList.class.getName(), list.getComponent().getClassName());
		assertEquals("date_for_one", list.getStringExtra("source"));
		assertEquals("10001", PreferenceManager.getDefaultSharedPreferences(back).getString("dateTargetUid", null));

		// Seen again, the liked user shows the like in the count and the button.
		login("13800000001");
		OtherMain again = open("10002");
		assertEquals("1", text(again, R.id.tv_likecount));
		assertEquals(again.getString(R.string.text_button_cancellike), text(again, R.id.owner_other_tv_like));
	}

	/** While the app's user acts, another user logs in on their own phone: each keeps acting as themselves. */
	@Test
	public void aSecondUsersLoginLeavesEachActingAsThemselves() throws Exception {
		login("13800000001");
		String other = AccountSteps.post("newlogin", "account=13800000002&password=abc123").getString("token");
		OtherMain main = open("10002");
		main.findViewById(R.id.button_like).performClick(); // the first-use tip
		main.findViewById(R.id.button_like).performClick();
		until(() -> OtherMain.isLiked);
		assertEquals(2, AccountSteps.post("userinfo", "quid=10001&token=" + other).getInt("relation")); // 10001 likes 10002
	}

	/** Picks row i of the "···" menu as the user does. */
	static void choose(OtherMain main, int i) {
		main.findViewById(R.id.button_do).performClick();
		ListView menu = DiscoveryTest.menuRows();
		menu.performItemClick(menu.getChildAt(i), i, i);
	}

	/** The "···" menu shows its three choices; it hides the user (SetUninterested), reports the avatar, and opens the report screen. */
	@Test
	public void menuHidesReportsAvatarAndOpensReport() {
		login("13800000002");
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstClickNoFeel", false).putBoolean("isFirstClickBadHead", false).commit();
		final OtherMain main = open("10003");

		main.findViewById(R.id.button_do).performClick();
		assertEquals(Arrays.asList("不感兴趣", "头像异常", "举报"), DiscoveryTest.rowTexts(DiscoveryTest.menuRows()));
		choose(main, 0);
		until(() -> main.isHiddenByOther);
		assertEquals(main.getString(R.string.hide_suc), toastText());
		choose(main, 1);
		until(() -> main.badHeadSucceeded);
		assertEquals(main.getString(R.string.report_suc), toastText());
		choose(main, 1);
		assertEquals(main.getString(R.string.isReport), toastText());

		choose(main, 2);
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportNew.class.getName(), report.getComponent().getClassName());
		assertEquals("10003", report.getStringExtra("uid"));
	}

	/** Chat opens Chat for the user, for a result. */
	@Test
	public void chatOpensChatWithUser() {
		login("13800000002");
		OtherMain main = open("10001");
		main.findViewById(R.id.button_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("10001", chat.getStringExtra("uid"));
		assertEquals("小雪", chat.getStringExtra("nickName"));
	}

	/** Back from another user's profile opened on top, chat still names the first user. */
	@Test
	public void backFromAnotherProfileChatsWithTheFirstUser() {
		login("13800000002");
		final ActivityController<OtherMain> first = Robolectric.buildActivity(OtherMain.class,
				new Intent().putExtra("uid", "10001").putExtra("isOwner", false)).setup();
		until(() -> first.get().profileFragment.userInfo.nickName != null);
		first.pause();
		final ActivityController<OtherMain> second = Robolectric.buildActivity(OtherMain.class,
				new Intent().putExtra("uid", "10003").putExtra("isOwner", false)).setup();
		until(() -> second.get().profileFragment.userInfo.nickName != null);
		second.pause();
		first.resume();
		second.stop().destroy();
		first.get().findViewById(R.id.button_chat).performClick();
		assertEquals("小雪", shadowOf(first.get()).getNextStartedActivity().getStringExtra("nickName"));
	}

	/** The profile tab shows the user's date counts; the photo tab lists photos and asks for more once. */
	@Test
	public void profileCountsAndAskingForPhotos() {
		login("13800000001");
		final OtherMain main = open("10002");
		until(() -> text(main, R.id.tv_sponsor_count).length() > 0);
		assertEquals("2", text(main, R.id.tv_sponsor_count));

		main.viewPager.setCurrentItem(1);
		final GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.owner_photo_gridView)).getRefreshableView();
		until(() -> grid.getAdapter().getCount() == 4);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		until(() -> toastText() != null && toastText().contains("阿杰"));
		grid.performItemClick(null, add, add);
		assertEquals(main.getString(R.string.issend_reqphoto_msg), toastText());

		main.viewPager.setCurrentItem(2);
		until(() -> "10002".equals(text(main, R.id.text_id)));
		assertTrue(text(main, R.id.tv_progress).endsWith("%"));
	}
}
