/*
 * Drives the floating letter overlay of a SlideTest city list. While the list scrolls it shows the
 * first sortKey letter of the row in the middle of the visible range. When scrolling stops it
 * schedules the activity's hideRunnable on its handler, and any other state shows the overlay.
 */
package com.cyvaza.date.activity.register.test;

import android.view.View;
import android.widget.AbsListView;

class CityScrollListener implements AbsListView.OnScrollListener {
    final SlideTest activity;

    CityScrollListener(SlideTest a) {
        this.activity = a;
    }

    // 城市列表滚动时的监听事件
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The guard stops get from running on an empty list.
        if (activity.cityList.size() > 0) {
            // Middle visible row: e.g. firstVisibleItem 10 and visibleItemCount 7 give 7>>1 = 3,
            // so row 13.
            String item = String.valueOf(activity.cityList.get(
                    (visibleItemCount >> 1) + firstVisibleItem).sortKey.charAt(0));
            activity.overlayText.setText(item.toUpperCase());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.scrollState = scrollState;
        if (activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing first leaves only one hide pending, so the one-second delay counts from the
            // latest stop.
            activity.handler.removeCallbacks(activity.hideRunnable);
            activity.handler.postDelayed(activity.hideRunnable, 1000);
        } else {
            activity.overlayText.setVisibility(View.VISIBLE);
        }

    }

}
