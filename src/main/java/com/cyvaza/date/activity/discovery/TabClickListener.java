/*
 * Reacts to the two filter tabs of the nav bar by view id. Each tab marks its own filter view as
 * selected through selectFilterView and then shows its popup, typePopup for the close tab or
 * userSearchPopup for the user tab. Other ids are ignored.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;

import com.date.R;
import com.cyvaza.date.ui.NavBar;

/**
 * tab点击监听
 */
class TabClickListener implements NavBar.NavClickListener {

    final DiscoveryActivity activity;

    TabClickListener(DiscoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavClick(View view) {
        switch (view.getId()) {
            case R.id.view_close:
                activity.selectFilterView(activity.filterHolder.closeView);
                activity.typePopup.show();

                break;
            case R.id.view_user:
                activity.selectFilterView(activity.filterHolder.userView);
                activity.userSearchPopup.show();
                break;
        }
    }

}
