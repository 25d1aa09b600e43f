/*
 * Robolectric tests cover the message screens: MessageCenter's list of chats and system notices,
 * MessageListContext's system list, and FriendList. Notices and chat rows are written straight
 * into the logged-in user's ChatDatabase, the store these screens read. Likes and photo requests
 * go through the stub server instead. Screens that keep listening are destroyed at the end so that
 * they do not react during later tests.
 */
package com.cyvaza.date.activity.center.message;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.center.otherhome.OtherSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.chat.Chat;
import com.cyvaza.date.activity.date.DateRequester;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.db.schema.MessageTable;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.chat.ChatListItem;
import com.date.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		// The chat database is a static singleton that outlives a test; each test starts as a new process.
		Context app = RuntimeEnvironment.getApplication();
		ServiceManager.getInstance(app).getChatSession().release();
		ChatDatabase.getInstance(app, "0").closeDatabase2();
	}

	/**
	 * Opens the database of whoever is logged in at that moment, so it must be called after login;
	 * with no current user, reading userId throws.
	 */
	static ChatDatabase db() {
		Context app = RuntimeEnvironment.getApplication();
		return ChatDatabase.getInstance(app, ServiceManager.getInstance(app).getAccountManager().getCurrentUser().userId);
	}

	/** Stores a system message as the socket's notice handler does (unread, action code go). */
	static void notice(String msgId, String go, String about) {
		MessageTable m = new MessageTable();
		m.setMsgId(msgId);
		m.setTitle("约会通知");
		m.setMessage("有人回应了你的约会 " + msgId);
		// createdAt is stored in whole seconds.
		m.setCreatedAt(String.valueOf(System.currentTimeMillis() / 1000));
		// Read status "0" stores the notice as unread, which the system list changes when it shows
		// it.
		m.setReadStatus("0");
		m.setGo(go);
		// The related id stored here is what the forward button later passes to DateDetail as the
		// mid extra.
		m.setMGId(about);
		db().insertMessage(m);
	}

	/** Chats (nickname fetched with userinfos?) and the system summary row; the row opens the list. */
	@Test
	public void listsChatsAndSystemRowThenOpensSystemList() {
		login("13800000001");
		notice("m1", "103", "1");
		ChatListItem chat = new ChatListItem();
		chat.contactUid = "10002";
		chat.title = "你好";
		// Unlike the notices, the chat row is saved with a millisecond timestamp.
		db().saveChatListItem(chat, String.valueOf(System.currentTimeMillis()));

		ActivityController<MessageCenter> screen = Robolectric.buildActivity(MessageCenter.class).setup();
		final MessageCenter center = screen.get();
		// Two rows are expected, the chat and the system summary. The chat cell has status 2, and
		// its nickname arrives asynchronously from the userinfos? request.
		until(() -> center.adapter.getCount() == 2 && "阿杰".equals(cellOf(center, 2).getNickName()));
		// The summary is the cell with status 0, and with one notice stored its getTime() returns
		// "1".
		MessageCell system = center.adapter.getMessage(0).getStatus() == 0 ? center.adapter.getMessage(0) : center.adapter.getMessage(1);
		assertEquals("1", system.getTime());

		// List positions are one past adapter positions, hence the +1.
		int row = center.adapter.getMessages().indexOf(system) + 1;
		center.listView.performItemClick(null, row, row);
		Intent list = shadowOf(center).getNextStartedActivity();
		assertEquals(MessageListContext.class.getName(), list.getComponent().getClassName());
		// msgType 0 opens the system list.
		assertEquals(0, list.getIntExtra("msgType", -1));
		screen.pause().stop().destroy(); // left open, it would listen into later tests
	}

	/**
	 * Returns the first cell with the given status, or an empty MessageCell rather than null, so
	 * that getNickName() inside the caller's wait does not throw.
	 */
	static MessageCell cellOf(MessageCenter center, int status) {
		for (MessageCell c : center.adapter.getMessages())
			if (c.getStatus() == status)
				return c;
		return new MessageCell();
	}

	/** The system list marks its messages read, forwards by action code and deletes on long press. */
	@Test
	public void systemListMarksReadForwardsAndDeletes() {
		login("13800000001");
		notice("m1", "103", "1");
		notice("m2", "0", "");
		Intent intent = new Intent().putExtra("msgType", 0).putExtra("lastSysMsgReadStatus", 0);
		final MessageListContext list = Robolectric.buildActivity(MessageListContext.class, intent).setup().get();
		// Opening the list marks both notices read, and the wait covers the asynchronous update of
		// the stored count.
		until(() -> list.adapter.getCount() == 2 && db().getNormalMessageCount() == 0);

		// The row is built with getView directly so its buttons can be clicked without a layout
		// pass.
		android.view.View first = list.adapter.getView(0, null, list.listView);
		first.findViewById(R.id.button_forward).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DateDetail.class.getName(), detail.getComponent().getClassName());
		// The first notice, with go 103 and related id 1, forwards to DateDetail with that id as
		// mid.
		assertEquals("1", detail.getStringExtra("mid"));

		first.findViewById(R.id.ll_message_left).performLongClick();
		android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-press menu deletes the row at once from both the adapter and the
		// database.
		shadowOf(menu).clickOnItem(0);
		assertEquals(1, list.adapter.getCount());
		assertEquals(1, db().loadMessages(0, 0, 20).size());
	}

	/** A notice delivered again replaces the stored one, so the system list shows it once. */
	@Test
	public void noticeDeliveredTwiceIsListedOnce() {
		login("13800000001");
		notice("m1", "103", "1");
		// The same msgId is stored twice.
		notice("m1", "103", "1");
		Intent intent = new Intent().putExtra("msgType", 0).putExtra("lastSysMsgReadStatus", 0);
		final MessageListContext list = Robolectric.buildActivity(MessageListContext.class, intent).setup().get();
		until(() -> list.adapter.getCount() > 0);
		assertEquals(1, list.adapter.getCount());
	}

	/** An ask for photos reaches the asked user over the chat socket; its notice's button opens the asker's home. */
	@Test
	public void askForPhotosNoticeOpensTheAskersHome() throws Exception {
		login("13800000002");
		// User 10002 asks 10001 for photos through the server. After 10001 logs in, the notice
		// arrives over the chat socket and is stored with go 300.
		call("qiuzhaopian?quid=10001");
		login("13800000001");
		until(() -> db().loadMessages(0, 0, 20).stream().anyMatch(m -> "300".equals(m.getGo())));
		Intent intent = new Intent().putExtra("msgType", 0).putExtra("lastSysMsgReadStatus", 0);
		final MessageListContext list = Robolectric.buildActivity(MessageListContext.class, intent).setup().get();
		until(() -> list.adapter.getCount() > 0);
		int row = 0;
		// The row is found by its mid, which holds the 300 code.
		while (!"300".equals(list.adapter.getMessage(row).getMid()))
			row++;
		list.adapter.getView(row, null, list.listView).findViewById(R.id.button_forward).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(OtherMain.class.getName(), home.getComponent().getClassName());
		assertEquals("10002", home.getStringExtra("uid"));
	}

	/** Users who like each other are friends; a row opens the chat with that user. */
	@Test
	public void friendListShowsMutualLikeAndOpensChat() {
		// Each user likes the other, which makes them friends.
		like("13800000002", "10001");
		like("13800000001", "10002");
		final FriendList friends = Robolectric.buildActivity(FriendList.class).setup().get();
		until(() -> friends.adapter.getFriends().size() == 1);
		assertEquals("阿杰", friends.adapter.getFriends().get(0).getNickName());

		// Position 1 is the first friend row, one past the header.
		friends.onItemClick(null, null, 1, 1);
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("uid"));
	}

	/** Logs in as the given user and likes another one through the app's DateRequester. */
	static void like(String mobile, String uid) {
		// The login comes first so that the like is sent as that user.
		login(mobile);
		final List<Integer> done = new ArrayList<Integer>();
		DateRequester requester = new DateRequester(RuntimeEnvironment.getApplication());
		// The handler runs on the main looper and records each message code, and the wait ends
		// once the requester has posted code 59.
		requester.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done.add(msg.what);
			}
		});
		requester.likeUser(uid);
		until(() -> done.contains(59));
		assertTrue(done.contains(59));
	}
}
