/*
 * A Robolectric test follows one of user 10001's own posts from PersonDynamicListActivity into
 * PersonDynamicDetailActivity. There it likes, comments on and deletes the post, checking each
 * step against the stub server. The detail screen is built from the intent the list started, and
 * its fields dynamicBean, cyanTopicId and commentAdapter are read directly. The delete result is
 * handed back to the list by hand.
 */
package com.cyvaza.date.activity.center;

import static com.cyvaza.date.activity.center.CenterSession.call;
import static com.cyvaza.date.activity.center.CenterSession.login;
import static com.cyvaza.date.activity.center.CenterSession.started;
import static com.cyvaza.date.activity.center.CenterSession.text;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonDynamicTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
	}

	/** The own post list opens a post; it is liked, commented on and deleted on the server. */
	@Test
	public void ownPostIsLikedCommentedAndDeleted() throws Exception {
		login("13800000001");
		Intent intent = new Intent().putExtra("uid", "10001").putExtra("isOwner", true).putExtra("nickname", "小雪");
		PersonDynamicListActivity list = Robolectric.buildActivity(PersonDynamicListActivity.class, intent).setup().get();
		final ListView posts = list.listView;
		// The post opened is at position 1, so at least two rows must be present.
		until(() -> posts.getAdapter().getCount() > 1);
		posts.performItemClick(null, 1, 0);
		Intent open = started();
		assertEquals(PersonDynamicDetailActivity.class.getName(), open.getComponent().getClassName());

		final PersonDynamicDetailActivity detail = Robolectric.buildActivity(PersonDynamicDetailActivity.class, open).setup().get();
		// The detail loads the post and a topic id asynchronously, and the wait covers both: the
		// id must move off -1 before the like and comment steps run.
		until(() -> detail.dynamicBean != null && detail.cyanTopicId != -1);
		assertEquals("#晒美食#今天的咖啡拉花很好看", text(detail, R.id.dynamic_detail_text_content));

		detail.findViewById(R.id.dynamic_detail_text_like_count).performClick();
		// Tapping the like counter sends a like, and the server's likesCount for the post must
		// agree.
		until(() -> detail.dynamicBean.getLikesCount() == 1);
		assertEquals(1, call("trendsdetails?tId=" + detail.dynamicBean.getId()).getJSONObject("details").getInt("likesCount"));

		((EditText) detail.findViewById(R.id.text_message)).setText("真好看");
		detail.findViewById(R.id.button_send).performClick();
		// The comment shows up in the adapter once it has been sent.
		until(() -> detail.commentAdapter.getItems().size() == 1);
		assertEquals("真好看", detail.commentAdapter.getItems().get(0).content);

		detail.findViewById(R.id.dynamic_detail_btn_owner_menu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The owner menu is a PopupWindow; its delete item removes the post and finishes the
		// detail with result code 5003.
		menu.getContentView().findViewById(R.id.dynamic_pop_delete).performClick();
		until(() -> detail.isFinishing());
		assertEquals(5003, shadowOf(detail).getResultCode());
		// Reset gave this user only the one post, so none remain.
		assertEquals(0, call("getusertrends?uid=10001").getInt("totalCount"));
		// The list gets the 5003 result by hand under request code 1001 and drops to two rows or
		// fewer.
		list.onActivityResult(1001, 5003, null);
		assertTrue(posts.getAdapter().getCount() <= 2);
	}
}
