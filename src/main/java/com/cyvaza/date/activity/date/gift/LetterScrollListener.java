/*
 * Drives the floating index letter on the AddressManage city list. While the list moves, the
 * center text is shown and set to the first letter of the middle visible city's sortKey; when
 * scrolling stops, a task that hides it is scheduled.
 */
package com.cyvaza.date.activity.date.gift;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.date.activity.common.OptionCell;

class LetterScrollListener implements AbsListView.OnScrollListener {
    final AddressManage manager;
    LetterScrollListener(AddressManage manager){
        this.manager = manager;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        manager.scrollState = scrollState;
        if (manager.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing first leaves at most one hide pending, so the letter disappears 1000 ms
            // after the latest stop.
            manager.handler.removeCallbacks(manager.hideCenterTextTask);
            manager.handler.postDelayed(manager.hideCenterTextTask, 1000);
        } else {
            manager.centerTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if ((null != manager.cityOptions) && (manager.cityOptions.size() > 0)) {
            // The middle row is firstVisibleItem plus half the visible count: 10 + (7 >> 1) = 13.
            char firstLetter = manager.cityOptions.get(firstVisibleItem + (visibleItemCount >> 1)).sortKey
                    .charAt(0);
            manager.centerTextView.setText(String.valueOf(firstLetter).toUpperCase());
        }

    }
}
