package com.cyvaza.date.activity.date.citylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.date.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListDianPingTest {

	private CityListDianPing open() {
		return Robolectric.buildActivity(CityListDianPing.class, new Intent().putExtra("current_city", "北京"))
				.setup().get();
	}

	/** The user types the start of a city's pinyin and picks it; the city goes back to the caller. */
	@Test
	public void searchByPinyinAndPickCity() {
		CityListDianPing cities = open();
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		assertEquals(10, list.getAdapter().getCount());

		((EditText) cities.findViewById(R.id.et_search_city)).setText("hang");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("杭州", ((CityItem) list.getAdapter().getItem(0)).getName());

		list.performItemClick(null, 0, 0);
		assertEquals(9007, shadowOf(cities).getResultCode());
		assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertTrue(cities.isFinishing());
	}

	/** Hot cities come first under their label; a letter shows once, above its first city. */
	@Test
	public void hotCitiesFirstThenByLetter() {
		CityListDianPing cities = open();
		ListAdapter adapter = ((ListView) cities.findViewById(R.id.lv_city)).getAdapter();
		assertEquals("北京", ((CityItem) adapter.getItem(0)).getName());
		assertEquals(cities.getString(R.string.text_hotcity), catalog(adapter, 0).getText().toString());
		assertEquals(View.GONE, catalog(adapter, 3).getVisibility());
		assertEquals("成都", ((CityItem) adapter.getItem(4)).getName());
		assertEquals("C", catalog(adapter, 4).getText().toString());
	}

	private static TextView catalog(ListAdapter adapter, int position) {
		return (TextView) adapter.getView(position, null, null).findViewById(R.id.catalog);
	}
}
