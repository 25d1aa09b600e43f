/*
 * Keeps OwnerMain in step when the pager selects a page. It records activeTab, shows the theme
 * header only on page 0, and refreshes the page's data. It then moves the slider and updates the
 * tab controls and tab state, and finally saves the page as preSelectedTab.
 */
package com.cyvaza.date.activity.center;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvaza.date.activity.date.release.ShareLife;

class OwnerPageChangeListener implements ViewPager.OnPageChangeListener {

    final OwnerMain owner;

    OwnerPageChangeListener(OwnerMain main) {
        this.owner = main;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        owner.activeTab = position;
        // 切换子页卡时改变上部视图的显示效果
        if (position == 0) {
            owner.themeLayout.setVisibility(View.VISIBLE);
        } else {
            owner.themeLayout.setVisibility(View.GONE);
        }
        // 刷新照片墙
        if (owner.activeTab.equals(0) && OwnerMain.isOwnerShown) {
            // Page 0 reloads its photo wall only while OwnerMain.isOwnerShown is true.
            OwnerProfileFragment profileFragment = (OwnerProfileFragment) owner.tabAdapter.getItem(owner.activeTab);
            profileFragment.refreshPhotoWall();
        }
        // 更新相册
        if (owner.activeTab.equals(1)) {
            // Page 1 reloads the album once per pending change. A released share clears
            // ShareLife.hasReleased; otherwise isPhotoUpdated is checked and cleared. With neither
            // flag set, the album is left as it is.
            if (ShareLife.hasReleased) {
                ShareLife.hasReleased = false;
                OwnerPhotoFragment photoFragment = (OwnerPhotoFragment) owner.tabAdapter.getItem(owner.activeTab);
                photoFragment.initData();
            } else if (owner.isPhotoUpdated) {
                OwnerPhotoFragment photoFragment = (OwnerPhotoFragment) owner.tabAdapter.getItem(owner.activeTab);
                photoFragment.initData();
                owner.isPhotoUpdated = false;
            }
        }
        owner.moveSlider(owner.activeTab);
        owner.showTabControls(position);

        owner.updateTabState(owner.activeTab);
        // preSelectedTab is written last, after updateTabState has already run with the new
        // activeTab.
        owner.preSelectedTab = owner.activeTab;
    }

}
