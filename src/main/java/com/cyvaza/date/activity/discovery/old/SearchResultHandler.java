/*
 * Receives every reply and timer message for NearPeopleGridFragment and applies it to the
 * fragment's fields and views, chosen by msg.what. Grid pages merge into gridData and uidToIndex
 * and build the adapter on first use, and the first grid reply also triggers the one-time ad
 * request. Ad replies and the 10 (rotation) and 20 (reload) timers drive the ad strip, while like
 * replies update isLike on the grid cell at selectedGridPos and on the current ad person.
 */
package com.cyvaza.date.activity.discovery.old;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.date.R;
import com.cyvaza.date.entity.discovery.LikeOrCancelLikeBean;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the no-argument Handler constructor, so it runs on the looper of the thread that builds it,
 * here the fragment's field initializer.
 */
class SearchResultHandler extends Handler {
    final NearPeopleGridFragment owner;

    SearchResultHandler(NearPeopleGridFragment owner) {
      this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      // Network back: clears the error flag and hides the tip.
      case 101:
        owner.serverError = false;
        owner.setNoDataVisible(false);
        break;
      // Connection error: stops the waiting dialog and spinner and marks serverError; the tip is
      // shown only when the grid list exists and is empty.
      case -1:
        owner.hideWaiting();
        owner.refreshGrid.onRefreshComplete();
        owner.serverError = true;
        if (owner.gridData != null && owner.gridData.size() == 0) {
          owner.setNoDataVisible(true);
        }
        break;
      case 99999:
        owner.dismissLoadingDialog();
        ToastUtils.showIconToast(owner.getActivity(), R.drawable.icon_tip_toast_net_error, owner.getResources().getString(R.string.toast_return_error));
        break;
      // Page reply: counters come from the server, e.g. curPageNum 3 of totalPage 3 sets
      // hasMoreData false; a pull-down refresh empties the old grid first so the page replaces it.
      case 11:
        owner.hideWaiting();
        NearPeopleBean result = (NearPeopleBean) msg.obj;
        if (result != null) {
          owner.curPageNum = result.curPageNum;
          owner.totalPage = result.totalPage;
          if (owner.curPageNum >= owner.totalPage) {
            owner.hasMoreData = false;
          } else {
            owner.hasMoreData = true;
          }
          if (owner.isPullDownRefresh) {
            if (owner.gridData != null) {
              owner.gridData.clear();
              if (owner.uidToIndex != null) {
                owner.uidToIndex.clear();
              }
              if (owner.adapter != null) {
                owner.adapter.notifyDataSetChanged();
              }
            }
          }
          if (result.getSearchData() != null && result.getSearchData().size() > 0) {
            // First page with data: a new list and a fresh uid map are created together.
            if (owner.gridData == null) {
              owner.gridData = new ArrayList<NearPeopleBean>();
              if (owner.uidToIndex != null) {
                owner.uidToIndex.clear();
                owner.uidToIndex = null;
              }
              owner.uidToIndex = new HashMap<String, Integer>();
            }
            // List present but no map: the page is handed to sendLikeRequest on a background
            // thread and the break skips the spinner stop and the ad request.
            if (owner.uidToIndex == null) {
              owner.uidToIndex = new HashMap<String, Integer>();
              owner.showLoadingDialog(owner.getActivity());
              owner.sendLikeRequest(result);
              break;
            } else {
              // New items are indexed from the current size: with 20 items already, they get 20,
              // 21 and so on.
              int mPosition = owner.gridData.size();
              owner.gridData.addAll(result.getSearchData());
              Iterator<NearPeopleBean> iterator = result.getSearchData().iterator();
              while (iterator.hasNext()) {
                NearPeopleBean baseBean = iterator.next();
                owner.uidToIndex.put(baseBean.uid, mPosition);
                mPosition++;
              }
              // The adapter is built on the first page with data and attached to the grid; later
              // pages only notify it.
              if (owner.adapter == null) {
                owner.adapter = new NearPeopleAdapter(owner.context);
                owner.adapter.setGridView(owner.gridView);
                owner.adapter.setScreenWidth(owner.screenWidth);
                owner.adapter.setOwner(owner);
                owner.adapter.setItems(owner.gridData);
                owner.gridView.setAdapter(owner.adapter);
              }
              owner.adapter.notifyDataSetChanged();
            }
          } else {
            owner.hasMoreData = false;
          }
          owner.refreshGrid.onRefreshComplete();
          if (owner.gridData == null || owner.gridData.size() == 0) {
            owner.setNoDataVisible(true);
          } else {
            owner.setNoDataVisible(false);
          }
        }
        // The ad request is made once, after the first page reply, even when that reply is null.
        if (!owner.adRequested) {
          owner.loadAdData();
          owner.adRequested = true;
        }
        break;
      // Ad reply: both timers are cancelled first so old rotation or reload messages don't overlap
      // the new ones; with people, the first is shown and a hidden strip fades in from INVISIBLE;
      // an empty list fades a visible strip out; either way the reload timer is scheduled.
      case 61:
        owner.cancelRefresh();
        owner.cancelAdRotation();
        owner.nearPeople = (List<NearPeopleBean>) msg.obj;
        if (owner.nearPeople != null && owner.nearPeople.size() > 0) {
          owner.showAdItem(0);
          if (owner.adLayout.getVisibility() != View.VISIBLE) {
            owner.adLayout.setVisibility(View.INVISIBLE);
            owner.animateAdLayout(true);
          }
          owner.scheduleAdRotation();
          owner.scheduleRefresh();
        }
        if (owner.nearPeople == null || owner.nearPeople.size() == 0) {
          if (owner.adLayout.getVisibility() == View.VISIBLE) {
            owner.animateAdLayout(false);
          }
          owner.scheduleRefresh();
        }
        break;
      // Background indexing result: appends the list and indexes it from the current size, as for
      // a normal page.
      case 9999:
        owner.hideWaiting();
        List<NearPeopleBean> temp = (List<NearPeopleBean>) msg.obj;
        int position = owner.gridData.size();
        owner.gridData.addAll(temp);
        Iterator<NearPeopleBean> iterator = temp.iterator();
        while (iterator.hasNext()) {
          NearPeopleBean baseBean = iterator.next();
          owner.uidToIndex.put(baseBean.uid, position);
          position++;
        }
        if (owner.adapter == null) {
          owner.adapter = new NearPeopleAdapter(owner.context);
          owner.adapter.setGridView(owner.gridView);
          owner.adapter.setScreenWidth(owner.screenWidth);
          owner.adapter.setItems(owner.gridData);
          owner.gridView.setAdapter(owner.adapter);
        }
        owner.adapter.notifyDataSetChanged();
        owner.refreshGrid.onRefreshComplete();
        break;
      // Grid like reply: if checkBlack reports a block, the black value is stored and the break
      // skips the adapter refresh; relation 1 or 3 means liked, and 3 also opens the mutual-like
      // dialog.
      case 59:
        owner.hideWaiting();
        LikeOrCancelLikeBean like = (LikeOrCancelLikeBean) msg.obj;
        if (like != null) {
          if (NearPeopleGridFragment.selectedGridPos != -1 && owner.checkBlack(like.black, owner.gridData.get(NearPeopleGridFragment.selectedGridPos).nickName)) {
            owner.gridData.get(NearPeopleGridFragment.selectedGridPos).black = like.black;
            break;
          } else if (like.relation != 1 && like.relation != 3) {
            if (NearPeopleGridFragment.selectedGridPos != -1) {
              owner.gridData.get(NearPeopleGridFragment.selectedGridPos).isLike = false;
            }
          } else {
            if (NearPeopleGridFragment.selectedGridPos != -1) {
              owner.gridData.get(NearPeopleGridFragment.selectedGridPos).isLike = true;
            }
            if (like.relation == 3) {
              owner.showMutualLikeDialog();
            }
          }
          owner.adapter.notifyDataSetChanged();
        }
        break;
      // Ad like reply: the same relation rule is applied to the ad person and, when present, to
      // its grid cell.
      case 591:
        owner.hideWaiting();
        LikeOrCancelLikeBean likeResult = (LikeOrCancelLikeBean) msg.obj;
        if (likeResult != null) {
          if (likeResult.relation != 1 && likeResult.relation != 3) {
            if (NearPeopleGridFragment.selectedGridPos != -1) {
              owner.gridData.get(NearPeopleGridFragment.selectedGridPos).isLike = false;
            }
            owner.nearPeople.get(owner.adIndex).isLike = false;
          } else {
            owner.nearPeople.get(owner.adIndex).isLike = true;
            if (NearPeopleGridFragment.selectedGridPos != -1) {
              owner.gridData.get(NearPeopleGridFragment.selectedGridPos).isLike = true;
            }
            if (likeResult.relation == 3) {
              owner.showMutualLikeDialog();
            }
          }
          owner.updateAdLikeState();
          if (NearPeopleGridFragment.selectedGridPos != -1) {
            owner.adapter.notifyDataSetChanged();
          }
        }
        break;
      // Rotation step: with 3 people the index goes 0, 1, 2, 0; the next step is posted again.
      case 10:
        owner.adIndex++;
        if (owner.adIndex >= owner.nearPeople.size()) {
          owner.adIndex = 0;
        }
        if (owner.nearPeople != null) {
          owner.showAdItem(owner.adIndex);
          owner.scheduleAdRotation();
        }
        break;
      // Reload timer fired: asks for fresh ad data.
      case 20:
        owner.loadAdData();
        break;
      default:
        break;
      }
    }

}
