package com.cyvaza.date.activity.discovery.old;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.discovery.DiscoveryTest;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.widget.dialog.DefriendTipDialog;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** People search (opened from the feed's search button): the single-match cards and the nearby grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/** A user's tap: the screens ignore a tap within 500 ms of the last one, so time moves on first. */
	public static void tap(View view) {
		CommonUtils2.isFastRepeatClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	public static SingleMatchFragment cards(SearchMain main) {
		final SingleMatchFragment cards = (SingleMatchFragment) main.getSupportFragmentManager().findFragmentById(R.id.view_content);
		until(() -> cards.people != null && cards.people.size() > 0);
		return cards;
	}

	/** Cards of the other sex; like (after the first-use tip), date now, report a bad avatar. */
	@Test
	public void cardsLikeDateNowAndReportAvatar() {
		login("13800000002");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		final SingleMatchFragment cards = cards(main);
		assertEquals(main.getString(R.string.main_tab_search_girl), ((TextView) main.findViewById(R.id.text_title)).getText().toString());
		for (NearPeopleBean person : cards.people)
			assertEquals("1", person.sex);

		final NearPeopleBean first = cards.people.get(0);
		tap(main.findViewById(R.id.boygirl_btn_like));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(first.isLike);
		tap(main.findViewById(R.id.boygirl_btn_like));
		until(() -> first.isLike);
		// After the like the pager moves on to the next card.
		until(() -> cards.currentIndex == 1);

		final NearPeopleBean shown = cards.people.get(cards.currentIndex);
		tap(main.findViewById(R.id.boygirl_btn_date));
		until(() -> shown.black == 0);
		Intent date = shadowOf(main).getNextStartedActivity();
		assertEquals(DateReleaseList.class.getName(), date.getComponent().getClassName());
		assertEquals("date_for_one", date.getStringExtra("source"));
		assertEquals(shown.uid, PreferenceManager.getDefaultSharedPreferences(main).getString("dateTargetUid", null));

		tap(main.findViewById(R.id.rl_single_bad_head));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
		until(() -> shown.isBadHeadSuc);
		assertEquals(main.getString(R.string.report_suc), toastText());
	}

	/** A like on a user who has meanwhile blocked one is refused with the block tip; the card stays unliked. */
	@Test
	public void likeOnAUserWhoBlockedOneShowsTheTip() {
		login("13800000003");
		AppPreferences.setFirstClickLike(true);
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		final SingleMatchFragment cards = cards(main);
		int index = 0;
		while (!"10002".equals(cards.people.get(index).uid))
			index++;
		final int card = index;
		((ViewPager) main.findViewById(R.id.boygirl_viewpager_img)).setCurrentItem(card);
		until(() -> cards.currentIndex == card);
		final NearPeopleBean blocked = cards.people.get(card);
		login("13800000002");
		DiscoveryTest.send("addBlackUser?", "blackUid=10003");
		login("13800000003");

		tap(main.findViewById(R.id.boygirl_btn_like));
		until(() -> blocked.black != -1);
		assertFalse(blocked.isLike);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DefriendTipDialog);
	}

	/** Switches from the cards to the nearby tab, as its title menu does. */
	static NearPeopleGridFragment nearby(SearchMain main) {
		cards(main);
		OptionCell nearby = new OptionCell();
		nearby.setName(main.getString(R.string.search_more_person));
		main.onChangeValue(R.id.nav_title, nearby);
		shadowOf(Looper.getMainLooper()).idle();
		return (NearPeopleGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	/** The nearby tab: the grid and the strip of new users load; a heart likes and unlikes. */
	@Test
	public void nearbyGridLikesAndUnlikes() {
		login("13800000002");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		final NearPeopleGridFragment grid = nearby(main);
		until(() -> grid.gridData != null && grid.gridData.size() > 0 && grid.nearPeople != null);
		assertEquals(main.getString(R.string.search_more_person), ((TextView) main.findViewById(R.id.nav_text_title)).getText().toString());
		assertTrue(grid.nearPeople.size() > 0);

		final NearPeopleBean person = grid.gridData.get(0);
		tap(grid.adapter.getView(0, null, grid.gridView).findViewById(R.id.img_like));
		until(() -> person.isLike);
		tap(grid.adapter.getView(0, null, grid.gridView).findViewById(R.id.img_like));
		until(() -> !person.isLike);
	}

	/** The new-users strip above the nearby grid leaves out the users one hid or blocked. */
	@Test
	public void newUsersStripSkipsHiddenAndBlockedUsers() throws Exception {
		login("13800000002");
		call("SetUninterested?uid=10003");
		call("addBlackUser?blackUid=10005");
		final NearPeopleGridFragment grid = nearby(Robolectric.buildActivity(SearchMain.class).setup().get());
		until(() -> grid.nearPeople != null && grid.nearPeople.size() > 0);
		assertEquals(1, grid.nearPeople.size());
		assertEquals("10001", grid.nearPeople.get(0).uid);
	}
}
