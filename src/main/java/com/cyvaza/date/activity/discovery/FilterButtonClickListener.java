/*
 * Reports a TaFilter statistics event, with its label read from string resources, then opens
 * DateSearchFilter for a result with request code 1001.
 */
package com.cyvaza.date.activity.discovery;

import android.content.Intent;
import android.view.View;

import com.date.R;
import com.cyvaza.date.service.statistics.StatisticsReporter;

class FilterButtonClickListener implements View.OnClickListener {

    final NearPeopleActivity activity;

    FilterButtonClickListener(NearPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatisticsReporter.report(activity.context, "TaFilter", activity.getString(R.string.baidu_TaFilter));
        Intent intent = new Intent(activity, DateSearchFilter.class);
        // Started from NearPeopleActivity itself, so the filter result arrives in that activity's
        // onActivityResult under code 1001.
        activity.startActivityForResult(intent, 1001);
    }
}
