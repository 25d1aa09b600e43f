/*
 * Drives the floating letter index over the city list. While the list scrolls, it shows the
 * uppercased first letter of the sort key of the middle visible row. Any scroll state other than
 * idle (0) makes the letter visible. Returning to idle schedules the filter's hideTask one second
 * later.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.date.activity.common.OptionCell;

class FilterScrollListener implements AbsListView.OnScrollListener {
    final DateSearchFilter filter;

    FilterScrollListener(DateSearchFilter datesearchfilter)
    {
        filter = datesearchfilter;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
        if(filter.cityOptions != null && filter.cityOptions.size() > 0)
        {
            // 取可见区域中间一项的排序首字母
            String s = String.valueOf(filter.cityOptions.get((j >> 1) + i).sortKey.charAt(0));
            filter.positionTextView.setText(s.toUpperCase());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        filter.scrollState = i;
        if(filter.scrollState == 0)
        {
            // Removing before posting keeps only one pending hide, so each stop restarts the
            // one-second delay instead of stacking.
            filter.uiHandler.removeCallbacks(filter.hideTask);
            filter.uiHandler.postDelayed(filter.hideTask, 1000L);
        } else
        {
            filter.positionTextView.setVisibility(View.VISIBLE);
        }
    }
}
