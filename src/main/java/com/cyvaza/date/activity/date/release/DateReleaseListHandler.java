/*
 * Main-thread message handler for DateReleaseList. It applies each background result to the shared
 * list fields according to msg.what: network errors, the banner ad list, the located city, shop
 * areas and shop categories, and the end of a pull-to-refresh. The first banner result, whether
 * empty or not, also attaches the list adapter and starts the first data load. So the ad request
 * has to answer before any list data is fetched.
 */
package com.cyvaza.date.activity.date.release;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.date.R;
import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.utils.AppPreferences;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class DateReleaseListHandler extends Handler {

    final DateReleaseList list;

    DateReleaseListHandler(DateReleaseList list) {

        this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Error path: it flags the failure, dismisses the loading dialog 201, shows the
            // network toast, stops the refresh animation and lets the empty state reflect the
            // failure.
            case -1:
                list.serverErrorFlag = true;
                CommonUtils.dismissDialog(list, 201);
                ToastUtils.showToast(list.context, R.drawable.icon_tip_toast_net_error, list.getString(R.string.tip_toast_net_error));
                list.completeRefresh();
                list.updateEmptyState();
                break;
            case 75:
                List<AdItem> adItems = (List<AdItem>) msg.obj;
                if (adItems.size() > 0) {
                    // hasHeader tracks whether the banner header is attached, so it is added at
                    // most once and removed only if present.
                    if (!list.hasHeader) {
                        list.listView.addHeaderView(list.headerView);
                        list.hasHeader = true;
                    }
                    // The shared list is refilled in place because the pager adapter reads
                    // list.adItems directly.
                    list.adItems.clear();
                    list.adItems.addAll(adItems);
                    list.adPagerAdapter.notifyDataSetChanged();
                    list.adPager.startAutoScroll();
                } else {
                    if (list.hasHeader) {
                        list.listView.removeHeaderView(list.headerView);
                        list.hasHeader = false;
                    }
                }

                // loadingFlag makes this setup run once, on the first ad reply. Later ad replies
                // only refresh the banner.
                if (!list.loadingFlag) {
                    list.loadingFlag = true;
                    list.listView.setAdapter(list.listAdapter);
                    //获取数据后显示大的loading
                    list.showDialog(201);
                    list.listAdapter.loadData();
                }
                break;
            case 200://定位
                // The located city is shown on the button and then used to request that city's
                // location data.
                list.currentCity = (String) msg.obj;
                list.doButton.setText(list.currentCity);
                list.locDataAccess.getDianpingLocationData(list.currentCity);
                break;
            case 14://获取shop的区域
                list.areaOptions.clear();
                list.areaOptions.addAll((ArrayList<OptionCell>) msg.obj);
                list.areaPopup.setPopData(list.areaOptions);
                break;
            case 201://获取shop的分类
                list.sortOptions.clear();
                List<OptionCell> categories = (List<OptionCell>) msg.obj;
                list.sortOptions.addAll(categories);
                String flag = AppPreferences.getDianpingCategory();
                list.logger.info("------------  " + flag);
                // The saved category has the form "i_j": i indexes the top-level option and j its
                // sub-option. "2_3" checks option 2 and its sub-option 3. When i is 0, only option
                // 0 is checked and j is not read.
                if (!TextUtils.isEmpty(flag)) {
                    String[] flagStr = flag.split("_");
                    Integer i = Integer.valueOf(flagStr[0]);
                    list.sortOptions.get(i).setChecked(true);
                    if (i != 0) {
                        Integer j = Integer.valueOf(flagStr[1]);
                        list.sortOptions.get(i).getSubOptions().get(j).setChecked(true);
                    }
                } else {
                    // With nothing saved, the first category is the default selection.
                    list.sortOptions.get(0).setChecked(true);
                }

                list.sortAreaPopup.setPopData(list.sortOptions);
                break;
            case 10:
                // Stops the pull-to-refresh indicator without touching the data.
                list.refreshListView.onRefreshComplete();
                break;
        }
    }
}
