/*
 * Handles the home screen's three filter tabs. Each tab reports its own statistics event, dims the
 * date list through dimDateList with its tab view, then shows its own pop-up window. Clicks from
 * views with any other id do nothing.
 */
package com.cyvaza.date.activity.date.home;

import android.view.View;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class SortTabClickListener implements View.OnClickListener {

	final DateHome home;

	SortTabClickListener(DateHome home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_sort:
			StatisticsReporter.report(home, "DateKind", home.getString(R.string.baidu_DateKind));
			home.dimDateList(home.sortView);
			home.sortPopWindow.show();
			break;
		case R.id.view_close:
			StatisticsReporter.report(home, "DateSort", home.getString(R.string.baidu_DateSort));
			home.dimDateList(home.closeView);
			home.closePopWindow.show();
			break;
		case R.id.view_user:
			StatisticsReporter.report(home, "DateUser", home.getString(R.string.baidu_DateUser));
			home.dimDateList(home.userFilterView);
			home.userSearchPopWindow.show();
			break;
		}
	}
}
