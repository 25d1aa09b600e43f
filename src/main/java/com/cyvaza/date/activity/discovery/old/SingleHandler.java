/*
 * Runs on the thread of the Looper it is bound to and changes the fragment's shared fields
 * directly: people, currentIndex, adapter and the card views. The card a reply applies to is
 * looked up once, before the switch, from currentIndex. The replies for 59, 67 and 76 act on that
 * card, while 11 and -1 change the whole list.
 */
package com.cyvaza.date.activity.discovery.old;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.date.R;
import com.cyvaza.date.entity.discovery.LikeOrCancelLikeBean;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.service.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the single-match replies to the card fragment on the main thread: 11 a page of cards
 * (List), 59 a like (LikeOrCancelLikeBean), 67 an avatar report (Boolean), 76 the black state
 * before a date (Integer), -1 a connection error.
 */
class SingleHandler extends Handler {
    final SingleMatchFragment fragment;

    SingleHandler(SingleMatchFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 界面已经离开时不再处理
        if (fragment.getActivity() == null || fragment.getRootView() == null) {
            return;
        }
        // person stays null when no list is loaded or currentIndex is past its end; cases 59, 67
        // and 76 then do nothing beyond closing their dialog.
        NearPeopleBean person = null;
        if (fragment.people != null && fragment.currentIndex < fragment.people.size()) {
            person = fragment.people.get(fragment.currentIndex);
        }
        switch (msg.what) {
            case 11:
                fragment.hideWaiting();
                // Any other obj type only clears the waiting state and leaves the cards as they
                // are.
                if (!(msg.obj instanceof List)) {
                    break;
                }
                // 第一页替换列表，后续页追加在后面
                if (fragment.people == null) {
                    fragment.people = new ArrayList<NearPeopleBean>();
                }
                // isFirstPage is only read here. On a first page the old cards are dropped and the
                // pager goes back to card 0.
                if (fragment.isFirstPage) {
                    fragment.people.clear();
                    fragment.currentIndex = 0;
                }
                // Unchecked cast: every element is taken to be a NearPeopleBean.
                fragment.people.addAll((List<NearPeopleBean>) msg.obj);
                // The adapter is created once, for the first non-empty or empty reply; later pages
                // only ask the existing one to redraw.
                if (fragment.adapter == null) {
                    fragment.adapter = fragment.new SingleCardAdapter();
                    fragment.viewPager.setAdapter(fragment.adapter);
                } else {
                    fragment.adapter.notifyDataSetChanged();
                }
                // An empty result leaves no card to bind, so the no-data tip replaces the pager.
                if (fragment.people.size() == 0) {
                    fragment.showNoDataTip(true);
                    break;
                }
                fragment.showNoDataTip(false);
                // Later pages keep the user where they are: on card 9 of 10, a page of 10 more
                // makes the list 20 long and stays on card 9.
                if (fragment.isFirstPage) {
                    fragment.viewPager.setCurrentItem(0, false);
                }
                fragment.bindCard(fragment.currentIndex, false);
                // 首次进入时显示操作提示，触摸后不再显示
                if (!fragment.prefs.getBoolean("isShowTipSearchSingle", false)) {
                    fragment.guideLayout.setVisibility(View.VISIBLE);
                    fragment.guideLayout.setOnTouchListener(fragment.new TipDismissTouchListener(fragment.guideLayout));
                }
                break;
            case 59:
                fragment.dismissLoadingDialog();
                LikeOrCancelLikeBean like = (LikeOrCancelLikeBean) msg.obj;
                if (like == null || person == null) {
                    break;
                }
                // 被拉黑时只记录状态
                if (fragment.showTip(like.black, person.nickName)) {
                    // When showTip returns true, only the black value is kept and the like state
                    // and buttons stay unchanged.
                    person.black = like.black;
                    break;
                }
                // Only relation 1 or 3 counts as liked; any other value clears isLike.
                person.isLike = like.relation == 1 || like.relation == 3;
                // 互相认识时留在这张卡片上，弹出约会对话框；否则动画后切换到下一张
                fragment.bindButtons(fragment.currentIndex, like.relation != 3, true, true);
                if (like.relation == 3) {
                    fragment.showLikeDialog();
                }
                break;
            case 67:
                fragment.dismissLoadingDialog();
                if (person == null) {
                    break;
                }
                // obj must be a non-null Boolean, since unboxing null throws.
                if ((Boolean) msg.obj) {
                    person.isBadHeadSuc = true;
                    Toast.makeText(fragment.getActivity(), R.string.report_suc, Toast.LENGTH_SHORT).show();
                    // Marks the card as reported both in the data and on screen, so a later bind
                    // shows the same state.
                    fragment.bindBadHeadState(fragment.currentIndex, true, true);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.report_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case 76:
                if (person == null) {
                    break;
                }
                // obj must be a non-null Integer; the value is stored before the check so a later
                // tap sees it.
                person.black = (Integer) msg.obj;
                // The date screen opens only when showTip reports no blocking state.
                if (!fragment.showTip(person.black, person.nickName)) {
                    StatisticsReporter.report(fragment.getActivity(), "TaSingleDate",
                            fragment.getString(R.string.TaSingleDate));
                    fragment.openDateRelease();
                }
                break;
            case -1:
                fragment.hideWaiting();
                fragment.dismissLoadingDialog();
                // After an error the no-data tip shows only if nothing is loaded yet; cards from
                // earlier pages stay visible.
                if (fragment.people == null || fragment.people.size() == 0) {
                    fragment.showNoDataTip(true);
                }
                break;
            default:
                break;
        }
    }
}
