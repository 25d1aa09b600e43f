/*
 * Tests the city picker: pinyin search, ordering with hot cities first, letter headers and the
 * side bar jump. One test runs the whole round trip from the restaurant list. The picker is built
 * from the intent the list launched, and its result is fed back to the list. Row views are made
 * fresh through the adapter to read their letter headers.
 */
package com.cyvaza.date.activity.date.citylist;

import static com.cyvaza.date.activity.date.gift.GiftSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.utils.FileInitializer;
import com.date.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityListDianPingTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted().reset();
		FileInitializer.copyInitialFiles(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the picker with "北京" as the current city, without going through the restaurant list.
	 */
	private CityListDianPing open() {
		return Robolectric.buildActivity(CityListDianPing.class, new Intent().putExtra("current_city", "北京"))
				.setup().get();
	}

	/** From the restaurant list the user types the start of a city's pinyin and picks it; the list takes the city. */
	@Test
	public void searchByPinyinAndPickCity() {
		login("13800000002");
		DateReleaseList restaurants = Robolectric.buildActivity(DateReleaseList.class,
				new Intent().putExtra("searchType", "202").putExtra("subCategory", "202")).setup().get();
		// The city button on the restaurant list launches the picker. That intent is reused to
		// build the picker and later to deliver its result.
		restaurants.findViewById(R.id.button_do).performClick();
		Intent pick = shadowOf(restaurants).getNextStartedActivity();
		CityListDianPing cities = Robolectric.buildActivity(CityListDianPing.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		// Ten cities are listed before any search text is typed.
		assertEquals(10, list.getAdapter().getCount());

		((EditText) cities.findViewById(R.id.et_search_city)).setText("hang");
		// Typing "hang" filters the list down to the single city whose pinyin starts that way.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("杭州", ((CityItem) list.getAdapter().getItem(0)).getName());

		list.performItemClick(null, 0, 0);
		// Picking a row sets result 9007 with the city name and finishes the picker.
		assertEquals(9007, shadowOf(cities).getResultCode());
		assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertTrue(cities.isFinishing());
		// Feeding the picker's result back through the same intent must put the chosen city on the
		// list's button.
		shadowOf(restaurants).receiveResult(pick, 9007, shadowOf(cities).getResultIntent());
		assertEquals("杭州", ((TextView) restaurants.findViewById(R.id.button_do)).getText().toString());
	}

	/** Hot cities come first under their label; a letter shows once, above its first city; its side bar letter goes there. */
	@Test
	@Config(qualifiers = "h320dp") // a phone short enough that the ten cities scroll
	public void hotCitiesFirstThenByLetter() {
		CityListDianPing cities = open();
		ListAdapter adapter = ((ListView) cities.findViewById(R.id.lv_city)).getAdapter();
		assertEquals("北京", ((CityItem) adapter.getItem(0)).getName());
		// Row 0 shows the hot-city label. Row 3 is still a hot city, so its header is hidden, and
		// row 4 starts the letter groups with "C".
		assertEquals(cities.getString(R.string.text_hotcity), catalog(adapter, 0).getText().toString());
		assertEquals(View.GONE, catalog(adapter, 3).getVisibility());
		assertEquals("成都", ((CityItem) adapter.getItem(4)).getName());
		assertEquals("C", catalog(adapter, 4).getText().toString());

		SideBar bar = (SideBar) cities.findViewById(R.id.side_bar);
		// The touch lands at 3.5/27 of the bar's height, the middle of the fourth of 27 equal
		// bands. The test expects this band to select the letter of row 4.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
		// Running the main looper lets the posted list scroll happen before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ListView) cities.findViewById(R.id.lv_city)).getFirstVisiblePosition());
	}

	/**
	 * Builds a new row view with no recycled view and no parent, and returns its letter header.
	 */
	private static TextView catalog(ListAdapter adapter, int position) {
		return (TextView) adapter.getView(position, null, null).findViewById(R.id.catalog);
	}
}
