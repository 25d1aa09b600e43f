/*
 * Applies results posted to the activity's handler to the shared state of NearPeopleActivity: the
 * grid list, the uid-to-position map, paging flags, the rotating ad list and the loading, empty
 * and ad views. Each message code selects one branch, and the branches read and write the
 * activity's fields directly without locking. A page result appends to the grid and map together
 * so each uid keeps pointing at its row. MapIndexRunnable posts code 9999 with a page, which is
 * appended here.
 */
package com.cyvaza.date.activity.discovery;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.date.R;
import com.cyvaza.date.discovery.NearPeopleAdapter;
import com.cyvaza.date.entity.discovery.LikeOrCancelLikeBean;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class NearPeopleHandler extends Handler {

    final NearPeopleActivity activity;

    NearPeopleHandler(NearPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Ends loading and the pull-to-refresh spinner; the empty tip shows only when the grid
            // exists and holds nobody, so a null grid shows nothing.
            case -1:
                activity.hideWaiting();
                activity.refreshGrid.onRefreshComplete();
                if (activity.gridData != null && activity.gridData.size() == 0) {
                    activity.showNoDataTip(true);
                }
                break;
            case 10:
                // Advances the ad index cyclically: with 3 ads, index 2 becomes 3, which wraps to
                // 0. The view at that index is then rebound and the next step scheduled through
                // startAdPolling.
                activity.adIndex++;
                if (activity.adIndex >= activity.adList.size()) {
                    activity.adIndex = 0;
                }

                if (activity.adList != null) {
                    activity.bindAdView(activity.adIndex);
                    activity.startAdPolling();
                }
                break;
            case 11:
                activity.hideWaiting();
                NearPeopleBean datas = (NearPeopleBean) msg.obj;
                if (datas != null) {
                    activity.curPageNum = datas.curPageNum;
                    activity.totalPage = datas.totalPage;
                    // More pages remain only while the current page is below the total, e.g. page
                    // 2 of 5 gives true and page 5 of 5 false.
                    if (activity.curPageNum < activity.totalPage) {
                        activity.hasMoreDatas = true;
                    } else {
                        activity.hasMoreDatas = false;
                    }

                    // On pull-down refresh the old grid and uid map are emptied before adding, so
                    // the new page replaces the old rows; the adapter is told at once.
                    if (activity.isPullDownRefresh && activity.gridData != null) {
                        activity.gridData.clear();
                        if (activity.uidIndexMap != null) {
                            activity.uidIndexMap.clear();
                        }
                        if (activity.gridAdapter != null) {
                            activity.gridAdapter.notifyDataSetChanged();
                        }
                    }

                    if (datas.getSearchData() != null && datas.getSearchData().size() > 0) {
                        // A missing grid is created together with a fresh uid map, so both start
                        // empty and aligned.
                        if (activity.gridData == null) {
                            activity.gridData = new ArrayList<NearPeopleBean>();
                            if (activity.uidIndexMap != null) {
                                activity.uidIndexMap.clear();
                                activity.uidIndexMap = null;
                            }
                            activity.uidIndexMap = new HashMap<String, Integer>();
                        }

                        // A grid without a map gets a new map, a waiting indicator and a call to
                        // startLikeTask; the return skips the append, the empty tip and the first
                        // ad load for this message.
                        if (activity.uidIndexMap == null) {
                            activity.uidIndexMap = new HashMap<String, Integer>();
                            activity.showWaiting(activity);
                            activity.startLikeTask(datas);
                            return;
                        }

                        // Each new person's uid maps to their grid position: appending 3 people to
                        // a grid of 10 maps them to 10, 11 and 12.
                        int index = activity.gridData.size();
                        activity.gridData.addAll(datas.getSearchData());
                        for (NearPeopleBean item : datas.getSearchData()) {
                            activity.uidIndexMap.put(item.uid, index);
                            index++;
                        }

                        // The adapter is built only once, on the first page with people, and bound
                        // to the same gridData list, so later appends just need
                        // notifyDataSetChanged.
                        if (activity.gridAdapter == null) {
                            activity.gridAdapter = new NearPeopleAdapter(activity.context);
                            activity.gridAdapter.attachGridView(activity.gridView);
                            activity.gridAdapter.setContainerWidth(activity.screenWidth);
                            activity.gridAdapter.setActivity(activity);
                            activity.gridAdapter.setPeople(activity.gridData);
                            activity.gridView.setAdapter(activity.gridAdapter);
                        }
                        activity.gridAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging even if totalPage said more remained.
                        activity.hasMoreDatas = false;
                    }
                    activity.refreshGrid.onRefreshComplete();

                    if (activity.gridData == null || activity.gridData.size() == 0) {
                        activity.showNoDataTip(true);
                    } else {
                        activity.showNoDataTip(false);
                    }
                } else {
                    // A null result is treated as no data.
                    activity.showNoDataTip(true);
                }

                // Ads load after the first page result only; dataInitialized keeps later pages
                // from reloading them.
                if (!activity.dataInitialized) {
                    activity.loadAdData();
                    activity.dataInitialized = true;
                }
                break;
            case 20:
                // Reloads the ads on request, regardless of dataInitialized.
                activity.loadAdData();
                break;

            case 59:
                activity.hideWaiting();
                LikeOrCancelLikeBean mLikeOrCancelLikeBean = (LikeOrCancelLikeBean) msg.obj;
                if (mLikeOrCancelLikeBean != null) {
                    // A clickedGridIndex of -1 guards every grid access. When isBlack holds for
                    // the clicked person, only the black value is stored and the like flag and
                    // adapter are left untouched.
                    if (activity.clickedGridIndex != -1
                            && activity.isBlack(mLikeOrCancelLikeBean.black, activity.gridData.get(activity.clickedGridIndex).nickName))// 拉黑
                    {
                        activity.gridData.get(
                                activity.clickedGridIndex).black = mLikeOrCancelLikeBean.black;
                    } else {
                        // Relation 1 or 3 marks the clicked person liked, and 3 also opens the
                        // like dialog; any other relation marks them not liked.
                        if (mLikeOrCancelLikeBean.relation == 1 || mLikeOrCancelLikeBean.relation == 3) {
                            if (activity.clickedGridIndex != -1) {
                                activity.gridData.get(activity.clickedGridIndex).isLike = true;
                            }

                            if (mLikeOrCancelLikeBean.relation == 3) {
                                activity.showLikeDialog();
                            }
                        } else if (activity.clickedGridIndex != -1) {
                            activity.gridData.get(activity.clickedGridIndex).isLike = false;
                        }
                        activity.gridAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 591:
                activity.hideWaiting();
                LikeOrCancelLikeBean mLikeOrCancelLikeBean591 = (LikeOrCancelLikeBean) msg.obj;
                if (mLikeOrCancelLikeBean591 != null) {
                    // Same relation rule applied to the current ad person, and to the clicked grid
                    // person too when clickedGridIndex is not -1.
                    if (mLikeOrCancelLikeBean591.relation == 1 || mLikeOrCancelLikeBean591.relation == 3) {
                        activity.adList.get(activity.adIndex).isLike = true;

                        if (activity.clickedGridIndex != -1) {
                            activity.gridData.get(activity.clickedGridIndex).isLike = true;
                        }

                        if (mLikeOrCancelLikeBean591.relation == 3) {
                            activity.showLikeDialog();
                        }
                    } else {
                        if (activity.clickedGridIndex != -1) {
                            activity.gridData.get(activity.clickedGridIndex).isLike = false;
                        }
                        activity.adList.get(activity.adIndex).isLike = false;
                    }
                    // The ad like button is refreshed for every result, the grid only when a cell
                    // was clicked.
                    activity.updateAdLikeButton();

                    if (activity.clickedGridIndex != -1) {
                        activity.gridAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 61:
                // Both timers stop before the new list is installed, so the old rotation does not
                // keep running over the list being replaced.
                activity.stopRefreshTimer();
                activity.stopAdPolling();

                activity.adList = (List<NearPeopleBean>) msg.obj;
                if (activity.adList != null && activity.adList.size() > 0) {
                    activity.bindAdView(0);
                    // An ad area not yet visible is set INVISIBLE before the show animation runs.
                    if (activity.adWrapper.getVisibility() != View.VISIBLE) {
                        activity.adWrapper.setVisibility(View.INVISIBLE);
                        activity.animateAdView(true);
                    }
                    activity.startAdPolling();

                    activity.startRefreshTimer();
                }

                // With no ads the area animates away if it is showing, and only the refresh timer
                // restarts, with no ad polling.
                if (activity.adList == null || activity.adList.size() == 0) {
                    if (activity.adWrapper.getVisibility() == View.VISIBLE) {
                        activity.animateAdView(false);
                    }
                    activity.startRefreshTimer();
                }
                break;
            case 99999:
                activity.dismissWaitingDialog();
                // 网络连接错误
                ToastUtils.show(activity.context,
                        R.drawable.icon_tip_toast_net_error,
                        activity.getResources().getString(
                                R.string.toast_return_error));
                break;
            case 101:
                // Only hides the empty tip.
                activity.showNoDataTip(false);
                break;
            case 9999:
                // Appends a posted page and maps each uid to its new position, as code 11 does,
                // but here gridData and uidIndexMap are used without null checks and a newly built
                // adapter gets no setActivity call.
                activity.hideWaiting();
                final List<NearPeopleBean> list = (List<NearPeopleBean>) msg.obj;

                int startIndex = activity.gridData.size();


                activity.gridData.addAll(list);

                for (NearPeopleBean item : list) {
                    activity.uidIndexMap.put(item.uid, startIndex);
                    startIndex++;
                }
                if (activity.gridAdapter == null) {
                    activity.gridAdapter = new NearPeopleAdapter(activity.context);
                    activity.gridAdapter.attachGridView(activity.gridView);
                    activity.gridAdapter.setContainerWidth(activity.screenWidth);
                    activity.gridAdapter.setPeople(activity.gridData);
                    activity.gridView.setAdapter(activity.gridAdapter);
                }

                activity.gridAdapter.notifyDataSetChanged();

                activity.refreshGrid.onRefreshComplete();
                break;
        }
    }
}
