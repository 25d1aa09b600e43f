/*
 * Click handler shared by the profile tab buttons. It marks the clicked button selected and the
 * rest unselected, moves the indicator and the view pager to that index, logs a statistics event
 * for tabs 0 to 3, and records the tab as preSelectTab.
 */
package com.cyvaza.date.activity.center.otherhome;

import android.view.View;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class TabClickListener implements View.OnClickListener {
	final OtherMain activity;
	TabClickListener(OtherMain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		Button btn;
		// Buttons are matched by view id, so each tab needs a distinct id; if none matches,
		// currentTab keeps its old value and that tab's event is logged again.
		for (int i = 0; i < activity.tabButtons.size(); i++) {
			btn = activity.tabButtons.get(i);
			if (btn.getId() == view.getId()) {
				btn.setSelected(true);
				activity.moveIndicator(i);
				activity.currentTab = i;
				activity.viewPager.setCurrentItem(activity.currentTab);
			} else {
				btn.setSelected(false);
			}
		}
		
		switch (activity.currentTab) {
		case 0:
			StatisticsReporter.report(activity,
					"UserInfoIntroduce", activity.getString(R.string.baidu_UserInfoIntroduce));
			break;
		case 1:
			StatisticsReporter.report(activity,
					"UserInfoPhoto", activity.getString(R.string.baidu_UserInfoPhoto));
			break;
		case 2:
			StatisticsReporter.report(activity,
					"UserInfoRelation", activity.getString(R.string.baidu_UserInfoRelation));
			break;
		case 3:
			StatisticsReporter.report(activity,
					"UserInfoDetail", activity.getString(R.string.baidu_UserInfoDetail));
			break;
		}
		
		activity.preSelectTab = activity.currentTab;
	}

}
