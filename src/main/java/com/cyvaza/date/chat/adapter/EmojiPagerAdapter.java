/*
 * Presents a fixed list of prebuilt GridView pages to a ViewPager so that swiping wraps around the
 * list, with each page object being the view itself.
 */
package com.cyvaza.date.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    List<GridView> pages;

    public EmojiPagerAdapter(List<GridView> pages) {
        this.pages = pages;
    }

    /**
     * Does nothing, so a page stays attached to the pager after it scrolls away.
     */
    @Override
    public void destroyItem(View vp, int arg1, Object arg2) {

    }

    // pages repeat endlessly; positions are mapped back with a modulo
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {

        // With three pages, position 7 maps to 7 % 3 = 1, the second grid. Any exception from
        // addView, such as one for a page that already has a parent, is ignored. The list must be
        // non-empty, since the modulo below is not guarded.
        try {
            ((ViewPager) arg0).addView(pages.get(arg1 % pages.size()), 0);
        } catch (Exception e) {
        }
        return pages.get(arg1 % pages.size());
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
