package com.cyvaza.date.activity.discovery;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.center.PersonDynamicDetailActivity;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.center.set.ReportNew;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.discovery.old.SearchMain;
import com.cyvaza.date.discovery.DiscoveryListAdapter;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.http.ResponseListener;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The posts feed (the search tab of MainTab) and a topic's feed, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	static DiscoveryListAdapter adapter(DiscoveryActivity feed) {
		return (DiscoveryListAdapter) ((HeaderViewListAdapter) feed.listView.getAdapter()).getWrappedAdapter();
	}

	/** Opens the feed and waits for its first page. */
	static DiscoveryActivity open(Intent intent) {
		DiscoveryActivity feed = Robolectric.buildActivity(DiscoveryActivity.class, intent).setup().get();
		until(() -> !adapter(feed).loading);
		return feed;
	}

	static List<String> uids(DiscoveryActivity feed) {
		List<String> uids = new ArrayList<String>();
		for (DynamicBean bean : adapter(feed).getDataList())
			uids.add(bean.getUid());
		return uids;
	}

	static OptionCell option(String code) {
		OptionCell cell = new OptionCell();
		cell.setId(code);
		cell.setName(code);
		return cell;
	}

	static int at(DiscoveryActivity feed, String uid) {
		return uids(feed).indexOf(uid);
	}

	/** The rows of the more menu (MoreMenuPopWindow) the last click opened, as it lays them out. */
	public static ListView menuRows() {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_nav);
	}

	public static List<String> rowTexts(ListView rows) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_content)).getText().toString());
		return texts;
	}

	/** Row view of item i as the list shows it (the list has a header). */
	static View row(DiscoveryActivity feed, int i) {
		return feed.listView.getAdapter().getView(i + 1, null, feed.listView);
	}

	/** The feed as MainTab's search tab; the sort and user-type filters reload page 1; pull-up loads page 2; a double tap on the title scrolls up. */
	@Test
	public void feedSortsFiltersAndPages() {
		login("13800000002");
		MainTab tabs = CenterSession.mainTab();
		tabs.findViewById(R.id.tab_search).performClick();
		final DiscoveryActivity feed = (DiscoveryActivity) tabs.getLocalActivityManager().getCurrentActivity();
		until(() -> !adapter(feed).loading);
		assertEquals(feed.getString(R.string.discovery_title), ((TextView) feed.findViewById(R.id.text_title)).getText().toString());
		assertEquals(View.GONE, feed.findViewById(R.id.rl_bt_back).getVisibility());
		assertEquals(3, uids(feed).size());
		assertTrue(uids(feed).containsAll(Arrays.asList("10001", "10002", "10003")));
		assertTrue(adapter(feed).getDataList().get(0).getId() > 0);

		// Most liked first: like the Shanghai post, then sort.
		final DynamicBean liked = adapter(feed).getDataList().get(at(feed, "10003"));
		row(feed, at(feed, "10003")).findViewById(R.id.dicovery_list_text_like_count).performClick();
		until(() -> liked.getIsLike() == 1);
		feed.findViewById(R.id.view_close).performClick();
		feed.onChangeValue(R.id.view_close, option("2"));
		until(() -> !adapter(feed).loading);
		assertEquals("10003", uids(feed).get(0));

		feed.findViewById(R.id.view_user).performClick();
		feed.onChangeValue(R.id.view_user, option("0"));
		until(() -> !adapter(feed).loading);
		assertEquals("[10002]", uids(feed).toString());

		// 20 a page: with 21 posts the second page comes on pull-up, then no more.
		feed.onChangeValue(R.id.view_user, option("2"));
		until(() -> !adapter(feed).loading);
		publish(18);
		feed.onRefresh();
		until(() -> !adapter(feed).loading);
		assertEquals(20, adapter(feed).getCount());
		feed.onLoadMore();
		until(() -> !adapter(feed).loading);
		assertEquals(21, adapter(feed).getCount());

		// A double tap on the title goes back to the top.
		feed.listView.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(feed.listView.getFirstVisiblePosition() > 0);
		feed.findViewById(R.id.rl_title).performClick();
		feed.findViewById(R.id.rl_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, feed.listView.getFirstVisiblePosition());

		// The search button opens the people search.
		feed.findViewById(R.id.button_do).performClick();
		assertEquals(SearchMain.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}

	/** Posts count trends as the logged-in user. */
	static void publish(int count) {
		for (int i = 0; i < count; i++)
			send("publishtrends?", "content=post" + i);
	}

	/** Sends one request as the logged-in user through the app's HTTP engine and waits for the reply. */
	public static String send(String endpoint, String params) {
		final List<String> replies = new ArrayList<String>();
		ResponseListener listener = (id, body) -> replies.add(body);
		ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getHttpRequester().uploadFile(listener,
				new String[]{endpoint, params}, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL", "POST");
		until(() -> !replies.isEmpty());
		return replies.get(0);
	}

	/** A tap on a post's topic opens the topic's feed: "#name#" as title, no filter bar, only the topic's posts. */
	@Test
	public void topicFeedShowsOnlyTheTopic() {
		login("13800000001");
		DiscoveryActivity all = open(new Intent());
		TextView content = (TextView) row(all, at(all, "10002")).findViewById(R.id.discovery_list_text_content);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		DiscoveryActivity feed = open(shadowOf(all).getNextStartedActivity());
		assertEquals("#周末去哪儿#", ((TextView) feed.findViewById(R.id.text_title)).getText().toString());
		assertEquals(View.GONE, feed.findViewById(R.id.nav_search_bar).getVisibility());
		assertEquals("[10002]", uids(feed).toString());
		// An error reply carries no data list: the posts shown stay.
		ReflectionHelpers.setField(adapter(feed), "searchRequestId", "retry");
		adapter(feed).onReponse("retry", "{\"status\":0}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[10002]", uids(feed).toString());
	}

	/** Like a post, open its detail (its result updates the row), open its author. */
	@Test
	public void likeOpenDetailAndAuthor() {
		login("13800000001");
		DiscoveryActivity feed = open(new Intent());
		final int i = at(feed, "10002");
		final DynamicBean post = adapter(feed).getDataList().get(i);

		row(feed, i).findViewById(R.id.dicovery_list_text_like_count).performClick();
		until(() -> post.getIsLike() == 1);
		assertEquals(1, post.getLikesCount());
		DiscoveryActivity again = open(new Intent());
		assertEquals(1, adapter(again).getDataList().get(at(again, "10002")).getIsLike());

		shadowOf(feed.listView).performItemClick(i + 1);
		ShadowActivity.IntentForResult detail = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(PersonDynamicDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(1001, detail.requestCode);
		assertEquals(102000, detail.intent.getIntExtra("source", 0));
		assertFalse(detail.intent.getBooleanExtra("isOwner", true));
		shadowOf(feed).receiveResult(detail.intent, 5004, new Intent().putExtra("isLike", false));
		assertEquals(0, post.getIsLike());

		row(feed, i).findViewById(R.id.discovery_list_img_avatar).performClick();
		Intent author = shadowOf(feed).getNextStartedActivity();
		assertEquals(OtherMain.class.getName(), author.getComponent().getClassName());
		assertEquals("10002", author.getStringExtra("uid"));
		assertEquals("0", author.getStringExtra("sex"));
		assertEquals("discovery", author.getStringExtra("source"));
	}

	/** Delete one's own post; report another's and hide its author through the more menu (after the first-use hint). */
	@Test
	public void deleteOwnReportAndHideOthers() {
		login("13800000001");
		final DiscoveryActivity feed = open(new Intent());
		DiscoveryListAdapter list = adapter(feed);

		View own = row(feed, at(feed, "10001"));
		assertEquals(View.VISIBLE, own.findViewById(R.id.dicovery_list_btn_owner_menu).getVisibility());
		own.findViewById(R.id.dicovery_list_btn_owner_menu).performClick();
		list.doDelete();
		until(() -> list.getCount() == 2);
		assertEquals(-1, at(feed, "10001"));

		row(feed, at(feed, "10003")).findViewById(R.id.dicovery_list_btn_more_menu).performClick();
		ListView menu = menuRows();
		assertEquals(Arrays.asList("不感兴趣", "举报"), rowTexts(menu));
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent report = shadowOf(feed).getNextStartedActivity();
		assertEquals(ReportNew.class.getName(), report.getComponent().getClassName());
		assertEquals("10003", report.getStringExtra("uid"));
		assertEquals("1", report.getStringExtra("sex"));
		assertEquals(159000, report.getIntExtra("source", 0));

		row(feed, at(feed, "10003")).findViewById(R.id.dicovery_list_btn_more_menu).performClick();
		menu = menuRows();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Dialog hint = ShadowAlertDialog.getLatestDialog();
		hint.findViewById(R.id.btn_tip_hide).performClick();
		until(() -> !uids(feed).contains("10003"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(feed).getBoolean("isFirstClickNoFeel", true));
	}
}
