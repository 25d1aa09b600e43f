package com.cyvaza.date.activity.date.home;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import com.cyvaza.date.activity.MainTab;
import com.cyvaza.date.activity.common.TabPagerAdapter;
import com.cyvaza.date.activity.commendation.CommendationItem;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DateHomeTest {

	@Before
	public void server() {
		StubServer.ensureStarted().reset();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	static DateHome home() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		DateHome h = (DateHome) tab.getLocalActivityManager().getActivity("com.cyvaza.date.activity.date.home.DateHome");
		return h;
	}

	static DateListFragment list(DateHome home) {
		return (DateListFragment) ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
	}

	@Test
	public void explore() {
		login("13800000001");
		final DateHome home = home();
		assertNotNull(home);
		System.out.println("pager children " + home.commendationPager.getChildCount());
		until(() -> home.commendationPager.findViewById(R.id.img_0) != null && home.commendationPager.findViewById(R.id.img_0).getTag() != null);
		CommendationItem item = (CommendationItem) home.commendationPager.findViewById(R.id.img_0).getTag();
		System.out.println("seat " + item.seat + " " + item.targetType + " " + item.targetId + " " + item.url);
		final DateListFragment f = list(home);
		assertNotNull(f);
		until(() -> f.adapter.getCount() > 0);
		System.out.println("rows " + f.adapter.getCount() + " " + f.adapter.getDateCell(0).nickname);
	}
}
