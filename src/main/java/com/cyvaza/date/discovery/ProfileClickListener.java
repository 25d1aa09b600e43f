/*
 * Handles a tap on a feed author. It does nothing on page type 104000. For the current user it
 * posts "foward_my_owner_profile" on the ServiceManager event bus; for anyone else it opens
 * OtherMain for a result with request code 1001, through the activity held by the adapter's
 * activityRef.
 */
package com.cyvaza.date.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.entity.discovery.DynamicBean;
import com.cyvaza.date.service.ServiceManager;

class ProfileClickListener implements View.OnClickListener {
    final DiscoveryListAdapter adapter;
    final DynamicBean bean;

    ProfileClickListener(DiscoveryListAdapter adapter, DynamicBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    public void onClick(View arg0) {
        if (this.adapter.pageType == 104000)
            return;

        // The bean's uid is compared with the logged-in user's userId, so a current user is
        // expected whenever this runs.
        if (this.bean.getUid().equals(this.adapter.userManager.getCurrentUser()
                .userId)) {
            //（关于本人的）动态，发出查看“我”的主页事件
            ServiceManager
                    .getInstance(this.adapter.context)
                    .getErrorReporter()
                    .postEvent(this,
                            "foward_my_owner_profile");
        } else {
            Intent localIntent = new Intent(this.adapter.context, OtherMain.class);
            localIntent.putExtra("isOwner", false);
            // The "source" extra depends on the page type: "discovery" for 102000, "dynamic_list"
            // for 159000, and none otherwise.
            if (this.adapter.pageType == 102000)
                localIntent.putExtra("source", "discovery");
            if (this.adapter.pageType == 159000) {
                // REORDER_TO_FRONT brings an existing OtherMain in the task to the front instead
                // of creating another.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                localIntent.putExtra("source", "dynamic_list");
            }
            localIntent.putExtra("uid", this.bean.getUid());
            localIntent.putExtra("nick", this.bean.getNickName());
            // sex is sent as a string, so OtherMain has to read it as a string extra.
            localIntent.putExtra("sex",
                    String.valueOf(this.bean.getSex()));
            this.adapter.activityRef.get()
                    .startActivityForResult(localIntent, 1001);
        }
    }
}
