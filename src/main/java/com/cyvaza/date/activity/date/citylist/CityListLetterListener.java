/*
 * Scrolls the city list to the first city whose initial matches the touched side-bar letter, using
 * that letter's character code as the section; a letter with no cities leaves the list where it
 * is.
 */
package com.cyvaza.date.activity.date.citylist;

class CityListLetterListener implements SideBar.OnTouchingLetterChangedListener {
	final CityListDianPing activity;
	CityListLetterListener(CityListDianPing activity) {
		super();
		this.activity = activity;
	}
	@Override public void onTouchingLetterChanged(String s) {
		int position = activity.adapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			activity.cityListView.setSelection(position);
		}

	}
}
