/*
 * Opens the signed-in user's dynamic list when a list item of type 12 is tapped; null items and
 * items of any other type are ignored.
 */
package com.cyvaza.date.activity.center;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.entity.center.PersonDynamicBean;

class DynamicItemClickListener implements AdapterView.OnItemClickListener {

    final OwnerProfileFragment fragment;
    
    DynamicItemClickListener(OwnerProfileFragment ownerFragment) {
        this.fragment = ownerFragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersonDynamicBean data = (PersonDynamicBean) parent.getItemAtPosition(position);
        if (data != null && data.getType() == 12) {
            Intent intent = new Intent(fragment.getActivity(), PersonDynamicListActivity.class);
            intent.putExtra("uid", fragment.userInfoManager.getCurrentUser().userId);
            intent.putExtra("nickname", fragment.userInfoManager.getCurrentUser().nickName);
            // REORDER_TO_FRONT brings an already running instance of the list activity forward
            // instead of starting another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 9005 is the same one the header listener uses.
            fragment.startActivityForResultFromParent(intent, 9005);
        }
    }
}
