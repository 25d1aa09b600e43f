/*
 * Keeps the side-bar letter hint of EditAddress in step with the city list. While the list
 * scrolls, the hint shows the first letter of the middle visible row's sort key. When scrolling
 * stops, hideTask is scheduled on the activity's handler.
 */
package com.cyvaza.date.activity.date.pay;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.date.activity.common.OptionCell;

class EditAddressScrollListener implements AbsListView.OnScrollListener {
    /**
     * activity引用
     */
    final EditAddress activity;
    
    /**
     * 构造器
     * 
     * @param activity activity
     */
    EditAddressScrollListener(EditAddress activity) {
        super();
        
        this.activity = activity;// 初始化activity引用
    }
    
    public void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        if (this.activity.cityList != null && this.activity.cityList.size() > 0) {
            // The middle row is the first visible row plus half the visible count; for example,
            // first 10 with 7 visible gives 10 + 3 = 13. This indexes cityList, so that list must
            // line up with the rows of the list view.
            OptionCell option =
                    this.activity.cityList.get(firstVisibleItem
                            + (visibleItemCount >> 1));
            
            // sortKey must be non-empty, because charAt(0) is read.
            final String text = String.valueOf(option.sortKey.charAt(0));
            
            this.activity.sideBarHint.setText(text.toUpperCase());
        }
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.activity.scrollState = scrollState;
        
        if (this.activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing any pending hideTask before posting keeps only one hide scheduled, so the
            // hint hides 1000 ms after the latest stop.
            this.activity.handler.removeCallbacks(this.activity.hideTask);
            this.activity.handler.postDelayed(this.activity.hideTask, 1000);
        } else {
            this.activity.sideBarHint.setVisibility(View.VISIBLE);
        }
    }
    
}
