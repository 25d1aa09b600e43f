/*
 * Dispatches data-load results to OwnerProfileFragment by message code on the looper it was
 * created on. -1 ends loading after a connection error, 11 applies a loaded profile and starts the
 * date loads, and 18 redraws from the cached current user. 65 renders the photo wall, while 82 and
 * 83 bind the newest sponsored and finished date. It reads and writes the fragment's
 * package-private fields directly, so it must stay in the same package.
 */
package com.cyvaza.date.activity.center;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.entity.center.datelist.DateFinishBean;
import com.cyvaza.date.entity.center.datelist.DateFinishListBean;
import com.cyvaza.date.entity.center.datelist.OwnerDateBean;
import com.cyvaza.date.service.account.UserInfo;

import java.util.List;

class OwnerProfileHandler extends Handler {
    final OwnerProfileFragment owner;

    OwnerProfileHandler(OwnerProfileFragment fgt) {
        this.owner = fgt;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case -1: {
            owner.dismissLoadingDialog();
            owner.pullToRefreshLayout.setRefreshComplete();
        }
            break;

        case 11:// 加载个人资料
        {
            // On the first profile dataLoaded is still false, so the dialog is left open here;
            // later reloads dismiss it.
            if (owner.dataLoaded) {
                owner.dismissLoadingDialog();
            }
            owner.onLoadFinished();
            // msg.obj must be a non-null UserInfo. Four profile flags (UserInfo's flagJ..flagN) are
            // copied onto the current user and stored back; the date counts are countP and countQ.
            owner.ownerInfo = (UserInfo) msg.obj;
            // 同步到当前用户
            UserInfo currentUser = owner.userInfoManager.getCurrentUser();
            currentUser.flagJ = owner.ownerInfo.flagJ;
            currentUser.flagL = owner.ownerInfo.flagL;
            currentUser.flagM = owner.ownerInfo.flagM;
            currentUser.flagN = owner.ownerInfo.flagN;
            owner.userInfoManager.setCurrentUser(currentUser);
            owner.sponsorDateCount = owner.ownerInfo.countP;
            owner.finishDateCount = owner.ownerInfo.countQ;
            // dataListener must have been set by the host, as it is called directly.
            owner.dataListener.updateUI(owner.ownerInfo);
            owner.refreshUi(owner.ownerInfo);
            // Every profile load, including a pull-to-refresh, chains the two date requests, whose
            // results arrive as messages 82 and 83.
            owner.loadSponsorDates();
            owner.loadFinishDates();
            // The list is refreshed once on the first profile and once per pending pull; a first
            // load that is also a pull refreshes twice.
            if (!owner.dataLoaded) {
                owner.dataLoaded = true;
                owner.refreshAdapter();
            }
            if (owner.pendingRefresh) {
                owner.pendingRefresh = false;
                owner.refreshAdapter();
            }
        }
            break;

        case 18: {
            UserInfo multiSource = owner.userInfoManager.getCurrentUser();
            // Redraws from the cached current user without a network request.
            owner.refreshUi(multiSource);
        }
            break;

        case 65:// 加载图片
        {
            owner.dismissLoadingDialog();

            // msg.obj must be a non-null UserInfo, as renderPhotoWall reads its photo list
            // directly.
            UserInfo userInfo = (UserInfo) msg.obj;
            owner.renderPhotoWall(userInfo);
        }
            break;
        case 83:// 加载到约
        {
            DateFinishListBean list = (DateFinishListBean) msg.obj;

            // Only the first review entry is shown; a null list or a null or empty review list
            // passes null to the header.
            if (list != null) {
                List<DateFinishBean> finishs = list.getReviewList();
                if (finishs != null && finishs.size() > 0) {
                    owner.updateFinishDates(finishs.get(0));
                } else {
                    owner.updateFinishDates(null);
                }
            } else {
                owner.updateFinishDates(null);
            }
        }
            break;
        case 82: {

            // The bean is passed on as received, null included.
            OwnerDateBean ownerDateBean = (OwnerDateBean) msg.obj;
            owner.updateSponsorDates(ownerDateBean);
        }
            break;

        default:
            break;
        }
    }

    

}
