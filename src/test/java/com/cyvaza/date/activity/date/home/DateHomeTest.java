/*
 * Tests the date home tab, DateHome, inside MainTab against a stub server reset before each test.
 * It covers the hot commendation grid and the date list on the first pager page. It also covers
 * the list's filters, paging, voice playback, click targets and the login prompt for a logged-out
 * user. home() takes DateHome from MainTab's LocalActivityManager and waits until the list
 * fragment's adapter has rows. list() reaches that fragment through the ViewPager's
 * TabPagerAdapter, and pick() opens a filter popup and clicks one of its rows. Most tests log a
 * user in before calling home(); two clear the current user to act like a first start.
 */
package com.cyvaza.date.activity.date.home;

import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.commendation.CommendationItem;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.activity.date.DateCell;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.login.Login;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.date.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateHomeTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
	}

	/** The date tab, MainTab's first tab, with its list loaded. */
	static DateHome home() {
		MainTab tab = CenterSession.mainTab();
		// DateHome is looked up under its class name, the key MainTab's activity manager holds it
		// by.
		final DateHome home = (DateHome) tab.getLocalActivityManager().getActivity(DateHome.class.getName());
		// The wait needs both an adapter and at least one row, so a list that stays empty times
		// out.
		until(() -> list(home).adapter != null && list(home).adapter.getCount() > 0);
		return home;
	}

	static DateListFragment list(DateHome home) {
		// Page 0 of the pager adapter is the date list fragment.
		return (DateListFragment) ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
	}

	/** Picks a row of the filter popup that the tab opened. */
	public static void pick(View tab, int row) {
		tab.performClick();
		// The popup is the latest one the application showed; its list_type ListView holds the
		// filter rows.
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_type);
		// The row index is passed as both position and id, because the popup list has no header
		// offset.
		rows.performItemClick(null, row, row);
	}

	@Test
	public void dateTabShowsHotGridAndListOfTheOtherSexAndFiltersIt() {
		login("13800000001"); // a woman: the list starts on men's dates
		final DateHome home = home();
		// img_0 gets its tag once the hot grid has loaded its first item.
		until(() -> home.commendationPager.findViewById(R.id.img_0).getTag() != null);
		final DateListFragment f = list(home);
		for (DateCell cell : f.adapter.getDateCells())
			assertEquals("0", cell.sex);
		pick(home.findViewById(R.id.view_sort), 4); // 送礼物
		// The wait ends only when exactly one row remains and it is a gift (dateType 1); the
		// unfiltered list would fail the type check.
		until(() -> f.adapter.getCount() == 1 && f.adapter.getDateCell(0).dateType == 1);
		pick(home.findViewById(R.id.view_sort), 2); // 看电影: none
		// An empty result must also make the no-data tip visible.
		until(() -> f.adapter.getCount() == 0 && home.findViewById(R.id.view_no_data_tip).getVisibility() == View.VISIBLE);
	}

	/** A man's "喝咖啡" filter lists the woman's coffee date. */
	@Test
	public void coffeeFilterListsTheCoffeeDate() {
		login("13800000002");
		final DateHome home = home();
		final DateListFragment f = list(home);
		pick(home.findViewById(R.id.view_sort), 3); // 喝咖啡
		// goodsType 205 is checked together with the count so the wait ends on the filtered reply
		// rather than on a list that happens to have one row.
		until(() -> f.adapter.getCount() == 1 && "205".equals(f.adapter.getDateCell(0).goodsType));
		assertEquals("精品咖啡双人下午茶", f.adapter.getDateCell(0).goodsName);
	}

	@Test
	public void loadMoreAppendsThePageRefreshReloadsPageOneAndAVoicePlays() throws Exception {
		login("13800000001");
		final DateListFragment f = list(home());
		// all is the full count of the woman's list; a pageSize of all-1 splits it into two pages,
		// for example 5 rows become pages of 4 and 1.
		final int all = f.adapter.getCount();
		final String first = f.adapter.getDateCell(0).dateId;
		f.adapter.pageSize = all - 1; // two pages
		f.onRefresh();
		until(() -> f.adapter.getCount() == all - 1);
		assertTrue(f.adapter.hasMore());
		f.onLoadMore();
		until(() -> f.adapter.getCount() == all);
		assertFalse(f.adapter.hasMore());
		// Every prepared media source reports 4500 ms, which the cell is expected to show as
		// voiceTime "4".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4500, 0));
		int i = 0;
		// The loop finds the first cell with declType "1" and expects the list to contain at least
		// one such cell.
		while (!"1".equals(f.adapter.getDateCell(i).declType))
			i++;
		final DateCell voice = f.adapter.getDateCell(i);
		// getView builds the row for that cell so its play button can be clicked outside the
		// ListView.
		f.adapter.getView(i, null, new ListView(f.getActivity())).findViewById(R.id.rl_play_voice).performClick();
		until(() -> "4".equals(voice.voiceTime));
		assertTrue(voice.playing);
		// The voice file is written to the file store directory with "temp" appended; its first
		// five bytes are compared as ASCII.
		File played = new File(ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getFileStore().getDirectory() + "temp");
		assertEquals("#!AMR", new String(Files.readAllBytes(played.toPath()), 0, 5, StandardCharsets.US_ASCII)); // a sound file
		// A refresh after load more goes back to page one: all-1 rows again, with the same first
		// dateId as before paging.
		f.onRefresh();
		until(() -> f.adapter.getCount() == all - 1);
		assertEquals(first, f.adapter.getDateCell(0).dateId);
	}

	@Test
	public void rowsOpenTheDateOrGiftAndHeadsOpenTheProfile() {
		login("13800000001");
		DateHome home = home();
		DateListFragment f = list(home);
		ListView rows = (ListView) home.findViewById(R.id.date_default_search_list);
		for (int i = 0; i < f.adapter.getCount(); i++) {
			DateCell cell = f.adapter.getDateCell(i);
			// Adapter row i sits at list position i+1 because the list has a header row.
			rows.performItemClick(null, i + 1, i + 1);
			Intent next = started();
			// dateType 0 opens DateDetail with a "mid" extra; any other type opens GiftBookDetail
			// with "g_id".
			assertEquals((cell.dateType == 0 ? DateDetail.class : GiftBookDetail.class).getName(), next.getComponent().getClassName());
			assertEquals(cell.dateId, next.getStringExtra(cell.dateType == 0 ? "mid" : "g_id"));
		}
		// The head image of row 0 opens the profile of that row's user.
		f.adapter.getView(0, null, rows).findViewById(R.id.img_head).performClick();
		Intent profile = started();
		assertEquals(OtherMain.class.getName(), profile.getComponent().getClassName());
		assertEquals(f.adapter.getDateCell(0).uid, profile.getStringExtra("uid"));
	}

	@Test
	public void hotCellReportsTheClickAndOpensItsTarget() {
		login("13800000001");
		final DateHome home = home();
		until(() -> home.commendationPager.findViewById(R.id.img_0).getTag() != null);
		View cell = home.commendationPager.findViewById(R.id.img_0);
		// The cell's tag is its CommendationItem; a targetType of "meeting" selects the "mid"
		// extra, and any other type selects "g_id".
		CommendationItem item = (CommendationItem) cell.getTag();
		cell.performClick();
		assertEquals(item.targetId, started().getStringExtra("meeting".equals(item.targetType) ? "mid" : "g_id"));
		// The click report is sent asynchronously, so the server's "logs" records are polled until
		// one has this adId under adClick.
		until(() -> CenterSession.serverRecords("logs").stream().anyMatch(l -> item.adId.equals(((java.util.Map<?, ?>) l).get("adClick"))));
	}

	@Test
	public void hotCellAsksALoggedOutUserToLogIn() {
		login("13800000001");
		UserManager users = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getAccountManager();
		// The current user id and user are both cleared before MainTab is built, so the tab starts
		// logged out.
		users.setCurrentUserId(""); // as on a first start
		users.setCurrentUser(null);
		MainTab tab = CenterSession.mainTab();
		DateHome home = (DateHome) tab.getLocalActivityManager().getActivity(DateHome.class.getName());
		home.commendationPager.findViewById(R.id.img_0).performClick();
		// Dialog 202 on the tab activity is the prompt the hot cell raises for a logged-out user.
		assertTrue(shadowOf(tab).getDialogById(202).isShowing());
	}

	/** Logging in through the prompt and the login screen fills all 14 hot cells at once, without a pull-down. */
	@Test
	public void hotGridFillsRightAfterLoggingIn() throws Exception {
		// login() is not called here, so the initial files are copied directly, as the first step
		// of a start.
		com.cyvaza.date.utils.FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
		UserManager users = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getAccountManager();
		users.setCurrentUserId(""); // as on a first start
		users.setCurrentUser(null);
		AppFlags.isEnabled = false;
		MainTab tab = CenterSession.mainTab();
		((DateHome) tab.getLocalActivityManager().getActivity(DateHome.class.getName())).commendationPager.findViewById(R.id.img_0).performClick();
		((AlertDialog) shadowOf(tab).getDialogById(202)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the start of Login queued by the positive button before its Intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		final Login login = Robolectric.buildActivity(Login.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		((android.widget.EditText) login.findViewById(R.id.login_text_telnum)).setText("13800000001");
		((android.widget.EditText) login.findViewById(R.id.login_text_password)).setText("abc123");
		login.findViewById(R.id.login_button_login).performClick();
		// The login screen finishes after the server accepts the credentials.
		until(login::isFinishing);
		final DateHome home = (DateHome) tab.getLocalActivityManager().getActivity(DateHome.class.getName());
		// Cells img_0 to img_13 are resolved by name and each must carry a tag; any untagged cell
		// keeps the wait going.
		until(() -> {
			for (int i = 0; i < 14; i++)
				if (home.commendationPager.findViewById(home.getResources().getIdentifier("img_" + i, "id", home.getPackageName())).getTag() == null)
					return false;
			return true;
		});
	}
}
