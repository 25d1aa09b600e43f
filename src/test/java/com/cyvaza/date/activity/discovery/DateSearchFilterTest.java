/*
 * Tests of the people-search filter screen against a reset stub server. openFilter opens the
 * screen from SearchMain's filter button with request code 1001 and waits until dialog 201 is
 * gone. The tests then set age, education or city and press the filter button. They check the
 * "condition" string in the result intent, and some feed that intent back to SearchMain to watch
 * the card pager reload. tap and cards come from SearchMainTest, and login and until from
 * GiftSession.
 */
package com.cyvaza.date.activity.discovery;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static com.cyvaza.date.activity.date.gift.GiftSession.toastText;
import static com.cyvaza.date.activity.date.gift.GiftSession.until;
import static com.cyvaza.date.activity.discovery.old.SearchMainTest.cards;
import static com.cyvaza.date.activity.discovery.old.SearchMainTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.activity.discovery.old.SearchMain;
import com.cyvaza.date.widget.wheelview.WheelCell;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The search filter, opened from the people search, and its condition reloading the cards. */
@RunWith(RobolectricTestRunner.class)
public class DateSearchFilterTest {

	@Before
	public void server() throws Exception {
		// Resetting the server and copying the initial files gives each test the same seeded users
		// and cards.
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/** Opens the filter from the people search's filter button and waits for the expert check. */
	static DateSearchFilter openFilter(SearchMain main) {
		tap(main.findViewById(R.id.button_filter));
		// Request code 1001 is how SearchMain tells the filter's result apart, and later tests
		// pass it back as the result code.
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1001, open.requestCode);
		final DateSearchFilter filter = Robolectric.buildActivity(DateSearchFilter.class, open.intent).setup().get();
		// Dialog 201 counts as done when it was never created (null) or has been dismissed, so the
		// check passes either way.
		until(() -> {
			Dialog waiting = shadowOf(filter).getDialogById(201);
			return waiting == null || !waiting.isShowing();
		});
		return filter;
	}

	/**
	 * All three fields come from the same number; for example, age(31) gives index 31, id "31" and
	 * name "31岁".
	 */
	static WheelCell age(int years) {
		WheelCell cell = new WheelCell();
		cell.index = years;
		cell.id = String.valueOf(years);
		cell.name = years + "岁";
		return cell;
	}

	/**
	 * A user with no date or gift gets the tip instead of the education list; an age range
	 * comes back as the condition and the cards reload with usersearch.
	 */
	@Test
	public void ageConditionReloadsCardsAndExpertFiltersNeedADate() {
		login("13800000003");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		cards(main);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.boygirl_viewpager_img);
		// More than one card at the start makes the later count of one proof that the condition
		// narrowed the set.
		assertTrue(pager.getAdapter().getCount() > 1);
		DateSearchFilter filter = openFilter(main);

		tap(filter.findViewById(R.id.text_filter_education));
		// For this user the education row only shows a toast instead of opening its option list.
		assertEquals(filter.getString(R.string.search_un_finsh_date_text), toastText());

		// Period.getYears counts only completed years, so the expected age rises on each
		// anniversary of the fixed birth date and stays right whenever the test runs.
		int years = Period.between(LocalDate.parse("1992-08-20"), LocalDate.now()).getYears();
		tap(filter.findViewById(R.id.text_filter_age));
		ArrayList<WheelCell> range = new ArrayList<WheelCell>();
		range.add(age(years));
		range.add(age(years));
		// The wheel's callback is called directly with the same cell twice, which makes a range of
		// one single age.
		filter.onDoubleChanged(R.id.text_filter_age, range);
		tap(filter.findViewById(R.id.button_filter));
		Intent result = shadowOf(filter).getResultIntent();
		assertEquals(1001, shadowOf(filter).getResultCode());
		// The age range is encoded as "&age=<from>-<to>", for example "&age=31-31".
		assertEquals("&age=" + years + "-" + years, result.getStringExtra("condition"));

		// A fresh intent for DateSearchFilter matches the started one by component, so
		// SearchMain's result handler gets the condition as if the filter had returned.
		shadowOf(main).receiveResult(new Intent(main, DateSearchFilter.class), 1001, result);
		until(() -> pager.getAdapter().getCount() == 1);
		// The only card left must be the user whose age matches the range.
		assertTrue(((TextView) main.findViewById(R.id.boygirl_nicknameAndAge)).getText().toString().startsWith("阿杰"));
	}

	/** A user with a published date may pick an education; it goes into the condition. */
	@Test
	public void userWithADateFiltersByEducation() {
		login("13800000002");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		cards(main);
		DateSearchFilter filter = openFilter(main);

		tap(filter.findViewById(R.id.text_filter_education));
		ListView options = (ListView) filter.findViewById(R.id.list_view_option);
		assertEquals(View.VISIBLE, options.getVisibility());
		// Picking row 1 must change the label, which is checked against the no-limit text below.
		shadowOf(options).performItemClick(1);
		String picked = ((TextView) filter.findViewById(R.id.text_filter_education)).getText().toString();
		assertTrue(!picked.equals(filter.getString(R.string.text_not_limit)));
		tap(filter.findViewById(R.id.button_filter));
		assertTrue(shadowOf(filter).getResultIntent().getStringExtra("condition").contains("&education="));
	}

	/** Taps the city row and, once the city list is there, the city in the given row. */
	static OptionCell pickCity(DateSearchFilter filter, final int row) {
		tap(filter.findViewById(R.id.text_filter_city));
		final ListView cities = (ListView) filter.findViewById(R.id.lv_city);
		// The city list fills asynchronously, so the wait needs more than row items before that
		// index is valid.
		until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > row);
		// The item is read before the click so the caller can compare its name and id with what
		// the screen and condition show.
		OptionCell city = (OptionCell) cities.getAdapter().getItem(row);
		shadowOf(cities).performItemClick(row);
		return city;
	}

	/** A second city picked after a first one replaces it on screen and in the condition. */
	@Test
	public void aSecondCityReplacesTheFirst() {
		login("13800000002");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		cards(main);
		DateSearchFilter filter = openFilter(main);
		TextView city = (TextView) filter.findViewById(R.id.text_filter_city);

		OptionCell first = pickCity(filter, 0);
		assertEquals(first.name, city.getText().toString());
		// The last row is used for the second pick; the assertion below then proves it differs
		// from the first.
		int last = ((ListView) filter.findViewById(R.id.lv_city)).getAdapter().getCount() - 1;
		OptionCell second = pickCity(filter, last);
		assertTrue(!second.name.equals(first.name));
		assertEquals(second.name, city.getText().toString());
		tap(filter.findViewById(R.id.button_filter));
		// The condition must hold the second city's id, not the first one's.
		assertTrue(shadowOf(filter).getResultIntent().getStringExtra("condition").contains("&location_city_id=" + second.id));
	}

	/** A condition that nobody meets leaves no card; the avatar report button then does nothing. */
	@Test
	public void conditionWithoutMatchesLeavesNoCardToReport() {
		login("13800000003");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		cards(main);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.boygirl_viewpager_img);
		DateSearchFilter filter = openFilter(main);

		tap(filter.findViewById(R.id.text_filter_age));
		ArrayList<WheelCell> range = new ArrayList<WheelCell>();
		// An age of 99 matches none of the seeded users, so the reload leaves the pager empty.
		range.add(age(99));
		range.add(age(99));
		filter.onDoubleChanged(R.id.text_filter_age, range);
		tap(filter.findViewById(R.id.button_filter));
		shadowOf(main).receiveResult(new Intent(main, DateSearchFilter.class), 1001, shadowOf(filter).getResultIntent());
		until(() -> pager.getAdapter().getCount() == 0);

		// Tapping the avatar report area with no card behind it must leave the pager empty and
		// must not throw.
		tap(main.findViewById(R.id.rl_single_bad_head));
		assertEquals(0, pager.getAdapter().getCount());
	}

	/** An education picked before the screen is recreated (e.g. turned) is still shown and sent. */
	@Test
	public void pickSurvivesRecreation() {
		login("13800000002");
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		cards(main);
		tap(main.findViewById(R.id.button_filter));
		// The controller is kept, unlike in openFilter, because the test needs it to recreate the
		// screen.
		ActivityController<DateSearchFilter> controller = Robolectric.buildActivity(DateSearchFilter.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		final DateSearchFilter first = controller.get();
		until(() -> shadowOf(first).getDialogById(201) == null || !shadowOf(first).getDialogById(201).isShowing());
		tap(first.findViewById(R.id.text_filter_education));
		shadowOf((ListView) first.findViewById(R.id.list_view_option)).performItemClick(1);
		String picked = ((TextView) first.findViewById(R.id.text_filter_education)).getText().toString();
		assertTrue(!picked.equals(first.getString(R.string.text_not_limit)));

		// recreate runs the full save-and-restore cycle, so the pick must come back from saved
		// state rather than from the old instance.
		DateSearchFilter filter = controller.recreate().get();
		assertEquals(picked, ((TextView) filter.findViewById(R.id.text_filter_education)).getText().toString());
		tap(filter.findViewById(R.id.button_filter));
		assertTrue(shadowOf(filter).getResultIntent().getStringExtra("condition").contains("&education="));
	}
}
