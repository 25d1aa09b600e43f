package com.cyvaza.date.activity.date.businesse;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.date.activity.center.CenterSession;
import com.cyvaza.date.activity.date.citylist.CityListDianPing;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.activity.date.release.ReleaseDateGuide;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchBizTest {
	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	@Test
	public void parts() throws Exception {
		login("13800000002");
		BusinessesDetail detail = BusinessesDetailTest.open("301", "202");
		System.out.println("PHOTOS " + ((ViewPager) detail.findViewById(R.id.vp_commodity_photo)).getAdapter().getCount());
		System.out.println("PRICE " + ((TextView) detail.findViewById(R.id.text_money)).getText());
		System.out.println("WEB " + detail.detailInfo.webUrl);
		detail.findViewById(R.id.tv_web_detail).performClick();
		System.out.println("WEBINTENT " + shadowOf(detail).getNextStartedActivity());
		System.out.println("DATES " + ((LinearLayout) detail.findViewById(R.id.ll_date_list)).getChildCount());
		detail.findViewById(R.id.btn_share).performClick();
		System.out.println("SHARE showing");
	}

	@Test
	public void moreDates() throws Exception {
		for (String m : new String[] {"13800000001", "13800000004"}) {
			login(m);
			org.json.JSONObject c = CenterSession.call("createdate?active_id=301&date_main_type=0&date_sub_type=0&json_info=%7B%7D");
			System.out.println("CREATE " + c);
			System.out.println("COMPLETE " + CenterSession.call("completedate?date_id=" + c.getString("dateId") + "&declaration_type=0&declaration=%7B%22text%22%3A%22hi%22%7D"));
		}
		login("13800000002");
		BusinessesDetail detail = BusinessesDetailTest.open("301", "202");
		LinearLayout dates = (LinearLayout) detail.findViewById(R.id.ll_date_list);
		System.out.println("DATES " + dates.getChildCount());
		dates.getChildAt(dates.getChildCount() - 1).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		System.out.println("MORE " + more + " " + more.getExtras());
	}

	@Test
	public void cityFromList() throws Exception {
		login("13800000002");
		ReleaseDateGuide guide = Robolectric.buildActivity(ReleaseDateGuide.class).setup().get();
		guide.findViewById(R.id.btn_meet_eat).performClick();
		Intent li = shadowOf(guide).getNextStartedActivity();
		System.out.println("LIST " + li.getExtras());
		final DateReleaseList list = Robolectric.buildActivity(DateReleaseList.class, li).setup().get();
		Intent auto = shadowOf(list).getNextStartedActivity();
		System.out.println("AUTO " + auto);
		list.findViewById(R.id.button_do).performClick();
		Intent city = shadowOf(list).getNextStartedActivity();
		System.out.println("CITY " + city);
	}
}
