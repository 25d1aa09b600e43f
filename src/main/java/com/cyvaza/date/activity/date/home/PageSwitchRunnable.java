/*
 * Runs after DateHomeHandler's delay, clearing the home's pendingLoad flag and moving the
 * commendation pager to its second page.
 */
package com.cyvaza.date.activity.date.home;

class PageSwitchRunnable
    implements Runnable
{ 
    PageSwitchRunnable(DateHomeHandler datehomehandler)
    {
        handler = datehomehandler;
    }

    @Override
    public void run()
    {
        handler.home.pendingLoad = false;
        handler.home.commendationPager.setCurrentItem(1);
    }

    final DateHomeHandler handler;
}
