/*
 * Tests the likers list of a post against the stub server: one account likes the first feed post,
 * then another account opens LikeActivity for that post. The post's id and a like count of 1 go in
 * as intent extras, the list is awaited until it holds the single liker, and tapping that liker
 * must open OtherMain for them.
 */
package com.cyvaza.date.activity.discovery;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Who liked a post (findtrendsdetailslikeuserlist), as a post's detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class LikeActivityTest {

	@Before
	public void server() throws Exception {
		// Resetting the stub server first keeps likes from an earlier test out of the single-liker
		// count checked below.
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	@Test
	public void likersOfAPostOpenTheirProfile() {
		login("13800000002");
		DiscoveryActivity feed = DiscoveryTest.open(new Intent());
		final DynamicBean post = DiscoveryTest.adapter(feed).getDataList().get(0);
		DiscoveryTest.row(feed, 0).findViewById(R.id.dicovery_list_text_like_count).performClick();
		// The like is sent asynchronously; waiting on the bean's flag makes sure the stub has
		// recorded it before the second account asks for the list.
		until(() -> post.getIsLike() == 1);

		login("13800000001");
		Intent open = new Intent().putExtra("dynamic_id", String.valueOf(post.getId())).putExtra("likes_count", 1);
		final LikeActivity likes = Robolectric.buildActivity(LikeActivity.class, open).setup().get();
		// The title must read the liker count, 1, followed by the count text.
		until(() -> likes.likeAdapter.getCount() == 1);
		assertEquals("1" + likes.getString(R.string.dynamic_detail_count_text),
				((TextView) likes.findViewById(R.id.text_title)).getText().toString());

		shadowOf(likes.refreshGrid.getRefreshableView()).performItemClick(0);
		Intent profile = shadowOf(likes).getNextStartedActivity();
		assertEquals(OtherMain.class.getName(), profile.getComponent().getClassName());
		// The only liker is the account that liked in the first step, so its uid is expected here.
		assertEquals("10002", profile.getStringExtra("uid"));
		assertEquals("dynamic_detail", profile.getStringExtra("source"));
	}
}
