/*
 * Holds one row of the city list: the shown name, its pinyin, the capital initial used for sorting
 * and for section lookup, and a type flag that starts at 0 and, when 1, makes the adapter show
 * sectionLabel instead of the initial in the row's header.
 */
package com.cyvaza.date.activity.date.citylist;

/**  
 * @ClassName：CityItem.java  
 * @Description：The ListView Item
 */

public class CityItem {
	private String name;
	// 显示数据拼音的首字母
	private String sortLetter;
	// 数据拼音
	private String phonetic;

	private String sectionLabel;
	// 0:不分类 1:首行标签
	private int type = 0;

	public String getName() {
		return name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public int getType() {
		return type;
	}

	public void setSectionLabel(String sectionLabel) {
		this.sectionLabel = sectionLabel;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}
}
