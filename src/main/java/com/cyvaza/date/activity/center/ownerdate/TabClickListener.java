/*
 * Maps a clicked tab button to its index in page.tabButtons and moves the view pager to that page.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.view.View;
import android.widget.Button;

/**
 * Tab点击事件
 */
class TabClickListener implements View.OnClickListener
{
    /** 当前界面对象 */
    final OwnerDatePage page;

    /** 构造函数 */
    TabClickListener(OwnerDatePage p)
    {
        this.page = p;
    }

    @Override
    public void onClick(View arg0)
    {
        for (int i = 0; i < page.tabButtons.size(); i++)
        {
            // Buttons are matched by view id. Clicking the second button sets currentPage to 1. An
            // id that matches no button changes nothing, and if ids repeat, the last match wins.
            if (page.tabButtons.get(i).getId() == arg0.getId())
            {
                page.currentPage = i;
                page.viewPager.setCurrentItem(page.currentPage);
            }
        }
    }
}
