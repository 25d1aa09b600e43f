/*
 * Opens the signed-in user's own dynamic list when the header is tapped. It passes the current
 * user's id, isOwner true and the owner info nickname, and starts the activity through the parent
 * under request code 9005.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.view.View;

class DynamicHeaderClickListener implements View.OnClickListener {

    final OwnerProfileFragment fragment;
    
    DynamicHeaderClickListener(OwnerProfileFragment ownerFragment) {
        this.fragment = ownerFragment;
    }
    
    @Override
    public void onClick(View v) {
        Intent pIntent = new Intent(fragment.getActivity(), PersonDynamicListActivity.class);
        pIntent.putExtra("uid", fragment.userInfoManager.getCurrentUser().userId);
        pIntent.putExtra("isOwner", true);
        pIntent.putExtra("nickname", fragment.ownerInfo.nickName);
        fragment.startActivityForResultFromParent(pIntent, 9005);
    }
}
