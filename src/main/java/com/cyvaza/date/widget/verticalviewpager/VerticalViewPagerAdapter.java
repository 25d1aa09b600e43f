/*
 * A pager adapter over a fixed list of views. Each page is the list's view at that position: it is
 * added to the VerticalViewPager on instantiate, removed on destroy, and matched by reference.
 */
package com.cyvaza.date.widget.verticalviewpager;

import android.view.View;

import java.util.List;

public class VerticalViewPagerAdapter extends VerticalPagerAdapter {

    private List<View> mListViews;

    public VerticalViewPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((VerticalViewPager) container).addView(mListViews.get(position), 0);
        // Returning the view itself as the key is what lets the == check in isViewFromObject
        // match.
        return mListViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((VerticalViewPager) container).removeView(mListViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
