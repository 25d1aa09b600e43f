/*
 * Applies fetched city names on the handler's thread. Message 0 carries a list of names, which
 * become items with pinyin and initials, are sorted by initial so each letter's header appears
 * once, and are then shown.
 */
package com.cyvaza.date.activity.date.citylist;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.List;

class CityListHandler extends Handler{
	final CityListDianPing activity;
	CityListHandler(CityListDianPing activity) {
		super();
		this.activity = activity;
	}
	@SuppressWarnings("unchecked")
	@Override public void handleMessage(Message msg) {
		switch(msg.what){
			case 0:
				List<String> cityNames=(List<String>)msg.obj;
				activity.cities = activity.buildCityItems(cityNames);
				Collections.sort(activity.cities, activity.cityComparator);
				activity.adapter.setCities(activity.cities);
				break;
		}
	}
}
