/*
 * Orders CityItem objects by their sort letter with String.compareTo, so a list sorted with it
 * keeps the cities of each initial together; compare casts both raw arguments to CityItem.
 */
package com.cyvaza.date.activity.date.citylist;

import java.util.Comparator;

/**
 * @ClassName：CityComparator.java
 * @Description：对ListView中的Item按首字母音序排序
 */
@SuppressWarnings("rawtypes")
public class CityComparator implements Comparator {

	/**
	 * 按首字母比较两个城市
	 * 
	 * @param city1
	 * @param city2
	 * @return
	 */
	public int compareItems(CityItem city1, CityItem city2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		return city1.getSortLetter().compareTo(city2.getSortLetter());
	}
	@Override
	public int compare(Object object1, Object object2) {
		return compareItems((CityItem) object1, (CityItem) object2);
	}
}
