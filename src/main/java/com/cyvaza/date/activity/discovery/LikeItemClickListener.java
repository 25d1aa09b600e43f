/*
 * Handles taps on the like grid. The tapped bean's uid is compared with the signed-in user's id:
 * the user's own entry raises the foward_my_owner_profile event through likeService, and anyone
 * else opens OtherMain with uid, nickname, a source tag and sex.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.entity.center.UserLikeListItemBean;

class LikeItemClickListener implements AdapterView.OnItemClickListener {

    final LikeActivity activity;

    LikeItemClickListener(LikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserLikeListItemBean bean = (UserLikeListItemBean) parent
                .getItemAtPosition(position);
        // A null item at the tapped position does nothing.
        if (bean != null) {
            if (bean.getUid().equals(
                    activity.userSession.getUser().userId)) {
                activity.likeService.onEvent(this, "foward_my_owner_profile");

            } else {

                Intent intent = new Intent(activity, OtherMain.class);
                intent.putExtra("uid", bean.getUid());
                intent.putExtra("nick", bean.getNickName());
                intent.putExtra("source", "dynamic_detail");
                // Sex is sent as a String, so a sex of 1 arrives as "1".
                intent.putExtra("sex", String.valueOf(bean.getSex()));
                activity.startActivity(intent);
            }
        }
    }

}
