/*
 * Processes messages for the owner date page. Every message first calls page.initData(). A -1 then
 * resets the list fragment on the currently selected tab: it stops its refresh indicator, marks
 * the load finished and shows its empty view.
 */
package com.cyvaza.date.activity.center.ownerdate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;

class OwnerDatePageHandler extends Handler
{
    /** 当前界面对象 */
    final OwnerDatePage page;

    /** 构造函数 */
    OwnerDatePageHandler(OwnerDatePage p)
    {
        this.page = p;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Runs before the switch, so initData is called for every message, including those that
        // fall through to default.
        page.initData();

        switch (msg.what)
        {
            // The fragment is looked up through the adapter's getItem at page.currentPage. The
            // adapter must be a FragmentPagerAdapter whose items are OwnerDateListFragment, or
            // these casts throw.
            case -1:
                // 停止刷新
                ((OwnerDateListFragment) ((FragmentPagerAdapter) page.viewPager.getAdapter()).getItem(page.currentPage))
                        .stopRefreshing();

                // 构建空白界面
                ((OwnerDateListFragment) ((FragmentPagerAdapter) page.viewPager.getAdapter()).getItem(page.currentPage))
                        .onDataLoaded();
                ((OwnerDateListFragment) ((FragmentPagerAdapter) page.viewPager.getAdapter()).getItem(page.currentPage))
                        .updateEmptyView(true);
            break;

            default:
            break;
        }
    }
}
