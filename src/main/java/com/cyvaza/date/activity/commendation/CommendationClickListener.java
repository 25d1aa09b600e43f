/*
 * Routes clicks on the recommendation page's cells. With no signed-in user it only shows dialog
 * 202. The img_layout_2 cell opens the date release list. Any other view's CommendationItem tag
 * picks a detail screen, profile or web page from actionType and targetType. The click is then
 * reported through Commendation's adRequester. Both branches that open a screen first clear the
 * shared dateTargetUid and dateTargetNick preferences.
 */
package com.cyvaza.date.activity.commendation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.center.otherhome.OtherMain;
import com.cyvaza.date.activity.date.businesse.BusinessesDetail;
import com.cyvaza.date.activity.date.gift.GiftBookDetail;
import com.cyvaza.date.activity.date.gift.GiftDetail;
import com.cyvaza.date.activity.date.release.DateDetail;
import com.cyvaza.date.activity.date.release.DateReleaseList;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class CommendationClickListener implements View.OnClickListener {
    final Commendation commendation;

    CommendationClickListener(Commendation commendation) {
        this.commendation = commendation;
    }

    @Override
    public void onClick(View view) {
        // A missing user stops the click here: only the dialog is shown, and no statistics or ad
        // click are reported.
        if(commendation.userService.getCurrentUser() == null) {
            // 当前没有用户时弹出对话框
            commendation.mainTab.showDialog(202);
        } else if(view.getId() == R.id.img_layout_2) {
            StatisticsReporter.report(commendation.context, "HotPublishDate", commendation.getString(R.string.baidu_HotPublishDate));
            Intent intent = new Intent(commendation, DateReleaseList.class);
            // Putting null removes each key. commit writes synchronously, so both keys are cleared
            // before the next screen starts.
            SharedPreferences.Editor editor = commendation.preferences.edit();
            editor.putString("dateTargetUid", null);
            editor.putString("dateTargetNick", null);
            editor.commit();
            commendation.startActivity(intent);
        } else {
            CommendationItem tag = (CommendationItem)view.getTag();
            // A view without a tag is ignored: no screen opens and no report is sent.
            if(tag != null) {
                StatisticsReporter.report(commendation.context, "HotItemClick", commendation.getString(R.string.baidu_HotItemClick));
                SharedPreferences.Editor editor = commendation.preferences.edit();
                editor.putString("dateTargetUid", null);
                editor.putString("dateTargetNick", null);
                editor.commit();
                // An unknown actionType or targetType opens nothing, but the click is still reported
                // at the end.
                if("view".equals(tag.actionType)) {
                    Intent intent;
                    if("meeting".equals(tag.targetType)) {
                        intent = new Intent(commendation, DateDetail.class);
                        intent.putExtra("mid", tag.targetId);
                        commendation.startActivity(intent);
                    } else if("gift".equals(tag.targetType)) {
                        intent = new Intent(commendation, GiftBookDetail.class);
                        intent.putExtra("g_id", tag.targetId);
                        commendation.startActivity(intent);
                    } else if("user".equals(tag.targetType)) {
                        intent = new Intent(commendation, OtherMain.class);
                        intent.putExtra("isOwner", false);
                        intent.putExtra("uid", tag.targetId);
                        // A null nick is passed as an empty string.
                        intent.putExtra("nick", tag.nick != null?tag.nick:"");
                        intent.putExtra("sex", tag.sex);
                        commendation.startActivity(intent);
                    } else if("active".equals(tag.targetType)) {
                        // Example: dateType "207" opens GiftDetail with activeId and storeId. Any
                        // other value, null included, opens BusinessesDetail, which also receives
                        // act_type.
                        if("207".equals(tag.dateType)) {
                            intent = new Intent(commendation.context, GiftDetail.class);
                            intent.putExtra("activeId", tag.targetId);
                            intent.putExtra("storeId", tag.storeId);
                            commendation.startActivity(intent);
                        } else {
                            intent = new Intent(commendation.context, BusinessesDetail.class);
                            intent.putExtra("activeId", tag.targetId);
                            intent.putExtra("storeId", tag.storeId);
                            intent.putExtra("act_type", tag.dateType);
                            commendation.startActivity(intent);
                        }
                    }
                } else if("www".equals(tag.actionType)) {
                    Intent intent = new Intent(commendation, AdWeb.class);
                    intent.putExtra("url", tag.url);
                    commendation.startActivity(intent);
                }

                // Reached for every tagged view once a user is present, whether or not a screen
                // was opened.
                commendation.adRequester.reportAdClick(tag);
            }

        }
    }

}
