/*
 * Handles clicks on the home screen's recommendation items, reading the CommendationItem stored as
 * the view's tag. Offline taps only show a toast, and taps with no logged-in user open dialog 202.
 * Otherwise the click is sent to statistics, the stored date target uid and nick are cleared, and
 * the matching screen is opened. The ad click is then reported through the home's commendation
 * loader. A view with no tag does nothing.
 */
package com.cyvaza.date.activity.date.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.commendation.AdWeb;
import com.cyvaza.date.activity.commendation.CommendationItem;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.service.network.NetStatusWatcher;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.ToastUtils;

class HotItemClickListener implements View.OnClickListener {

	final DateHome home;

	HotItemClickListener(DateHome home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		if (NetStatusWatcher.isDisconnected) {
			ToastUtils.showToast(home.getApplication(), R.drawable.icon_tip_toast_net_error, home.getString(R.string.tip_toast_net_error));
		} else if (home.userInfo.getUser() == null) {
			home.mainTab.showDialog(202);
		} else {
			final CommendationItem clickedItem = (CommendationItem) v.getTag();
			if (clickedItem != null) {
				StatisticsReporter.report(home, "HotItemClick", home.getString(R.string.baidu_HotItemClick));
				// Clears the dateTargetUid and dateTargetNick preferences before navigating;
				// commit writes them synchronously.
				final SharedPreferences.Editor editor = home.prefs.edit();
				editor.putString("dateTargetUid", null);
				editor.putString("dateTargetNick", null);
				editor.commit();
				// Action "view" routes on targetType to a date detail, gift book, user home or
				// active-item screen. Action "www" opens the item's url in AdWeb. Any other action
				// or target opens nothing, but reportAdClick still runs.
				if ("view".equals(clickedItem.actionType)) {
					if ("meeting".equals(clickedItem.targetType)) {
						final Intent intent = new Intent(home, DateDetail.class);
						intent.putExtra("mid", clickedItem.targetId);
						home.startActivity(intent);
					} else if ("gift".equals(clickedItem.targetType)) {
						final Intent intent = new Intent(home, GiftBookDetail.class);
						intent.putExtra("g_id", clickedItem.targetId);
						home.startActivity(intent);
					} else if ("user".equals(clickedItem.targetType)) {
						final Intent intent = new Intent(home, OtherMain.class);
						intent.putExtra("isOwner", false);
						intent.putExtra("uid", clickedItem.targetId);
						// A missing nick is sent as an empty string.
						intent.putExtra("nick", clickedItem.nick != null ? clickedItem.nick : "");
						intent.putExtra("sex", clickedItem.sex);
						home.startActivity(intent);
					} else if ("active".equals(clickedItem.targetType)) {
						// An active item with dateType "207" opens the gift detail; every other
						// dateType goes to the business detail, which also receives it as
						// act_type.
						if ("207".equals(clickedItem.dateType)) {
							final Intent intent = new Intent(home, GiftDetail.class);
							intent.putExtra("activeId", clickedItem.targetId);
							intent.putExtra("storeId", clickedItem.storeId);
							home.startActivity(intent);
						} else {
							final Intent intent = new Intent(home, BusinessesDetail.class);
							intent.putExtra("activeId", clickedItem.targetId);
							intent.putExtra("storeId", clickedItem.storeId);
							intent.putExtra("act_type", clickedItem.dateType);
							home.startActivity(intent);
						}
					}
				} else if ("www".equals(clickedItem.actionType)) {
					final Intent intent = new Intent(home, AdWeb.class);
					intent.putExtra("url", clickedItem.url);
					home.startActivity(intent);
				}
				home.commendationLoader.reportAdClick(clickedItem);
			}
		}
	}
}
