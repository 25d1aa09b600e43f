/*
 * Handles a tap on one grid cell's like icon. Repeat taps that come too fast are dropped.
 * Otherwise it stores the cell's position in NearPeopleGridFragment.selectedGridPos and asks the
 * adapter's owner fragment to like or unlike the person, based on their current isLike flag.
 */
package com.cyvaza.date.activity.discovery.old;

import android.view.View;

import com.date.R;
import com.cyvaza.date.entity.discovery.NearPeopleBean;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.CommonUtils2;

class LikeClickListener implements View.OnClickListener {

    final NearPeopleBean person;
    final int position;
    final NearPeopleAdapter adapter;

    LikeClickListener(NearPeopleAdapter adapter, NearPeopleBean person,
                      int postion) {
        this.adapter = adapter;
        this.person = person;
        this.position = postion;
    }

    @Override
    public void onClick(View v) {
        // The report is sent before the repeat-click check, so taps that are then dropped are
        // still counted.
        StatisticsReporter.report(adapter.context, "TaMoreLike", adapter.context.getString(R.string.TaMoreLike));
        if (CommonUtils2.isFastRepeatClick()) {
            return;
        }
        if (person.isLike) {
            NearPeopleGridFragment.selectedGridPos = position;
            adapter.likeService.cancelLike(person.uid);
        } else {
            NearPeopleGridFragment.selectedGridPos = position;
            adapter.likeService.likeUser(person.uid);
        }
    }

}
