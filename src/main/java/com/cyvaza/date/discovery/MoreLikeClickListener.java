/*
 * Toggles a like on a person in the near-people grid. Each click is reported as a "TaMoreLike"
 * statistic, including fast repeats. A click that is not a fast repeat records the grid index in
 * NearPeopleActivity.clickedGridIndex, then calls likeUser or cancelLikeUser on the activity
 * depending on the person's isLike flag.
 */
package com.cyvaza.date.discovery;

import android.view.View;

import com.date.R;
import com.cyvaza.date.activity.discovery.NearPeopleActivity;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;

class MoreLikeClickListener implements View.OnClickListener {
    final NearPeopleAdapter adapter;
    final NearPeopleBean bean;
    final int presspos;

    MoreLikeClickListener(NearPeopleAdapter adapter, NearPeopleBean bean, int presspos) {
        this.adapter = adapter;
        this.bean = bean;
        this.presspos = presspos;
    }

    public void onClick(View arg0) {
        StatisticsReporter
                .report(
                        this.adapter.context,
                        "TaMoreLike",
                        this.adapter.context
                                .getString(R.string.TaMoreLike));
        // The statistic above is sent before this check, so repeated taps are counted even when
        // the action is skipped.
        if (!CommonUtils2.isFastRepeatClick()) {
            if (!bean.isLike) {
                // The static index is set before the like call in both branches, so the activity
                // can tell which grid cell the uid belongs to.
                NearPeopleActivity.clickedGridIndex = this.presspos;
                this.adapter.activity.likeUser(bean.uid);
            } else {
                NearPeopleActivity.clickedGridIndex = this.presspos;
                this.adapter.activity.cancelLikeUser(bean.uid);
            }
        }
    }
}
