/*
 * Passes the text of the city search box to CityListDianPing.showTypeOneTip on every change. The
 * other two callbacks do nothing.
 */
package com.cyvaza.date.activity.date.citylist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 搜索框输入变化时按城市名或拼音前缀过滤城市列表
 */
class CitySearchTextWatcher implements TextWatcher {
	final CityListDianPing activity;
	CitySearchTextWatcher(CityListDianPing activity) {
		super();
		this.activity = activity;
	}
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs once per edit with the field's full current text, including an empty string when
		// the field is cleared.
		activity.showTypeOneTip(s.toString());
	}
	@Override public void afterTextChanged(Editable s) {
	}
}
