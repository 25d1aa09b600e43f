/*
 * Routes taps on the three filter tabs of DateReleaseList. Each tap marks the tab in the popup
 * manager, closes any open popup and then shows one popup. The area and sort tabs each choose
 * between two popups from the list's current searchType or dataSource.
 */
package com.cyvaza.date.activity.date.release;

import android.view.View;

import com.date.R;

class FilterClickListener implements View.OnClickListener {

    final DateReleaseList list;

    FilterClickListener(DateReleaseList list) {

        this.list = list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_area:// 区域
                // The tag is set before the popups are dismissed and the new one is shown, so the
                // manager knows which tab owns the popup.
                list.setTagForPopManager(list.areaTab);
                list.dismissPopups();
                // A searchType of "207" switches the area tab to the gift area popup.
                if ("207".equals(list.searchType)) {
                    list.giftAreaPopup.show();
                } else {
                    list.areaPopup.show();
                }
                break;
            case R.id.view_sort:// 排序
                list.setTagForPopManager(list.sortTab);
                list.dismissPopups();
                // When dataSource matches this key, the sort tab shows the combined sort-area
                // popup built from the shop category data.
                if ("dianping_data".equals(list.dataSource)) {
                    list.sortAreaPopup.show();
                } else {
                    list.sortPopup.show();
                }
                break;
            case R.id.view_close:// 关闭
                list.setTagForPopManager(list.closeTab);
                list.dismissPopups();
                list.closePopup.show();
                break;
            default:
                break;
        }
    }

}
