/*
 * Routes taps on the filter labels of the search filter screen. Nothing happens while the network
 * is reported unavailable. Otherwise each tap first reports a statistics event. Age then opens the
 * wheel, and city and friend aim open the option list for their view id. Education, work and
 * income open their lists only when AppFlags.isDebug is true and show a toast when it is false.
 * DateSearchFilterHandler sets that flag from message code 11.
 */
package com.cyvaza.date.activity.discovery;

import android.view.View;

import com.date.R;
import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.service.statistics.StatisticsReporter;
import com.cyvaza.date.utils.NetworkUtils;
import com.cyvaza.date.utils.ToastUtils;

class FilterClickListener implements View.OnClickListener {
    final DateSearchFilter filter;

    FilterClickListener(DateSearchFilter datesearchfilter)
    {
        filter = datesearchfilter;
    }

    @Override
    public void onClick(View view)
    {
        // Returning here also skips the statistics report, so taps made while offline are not
        // counted.
        if (NetworkUtils.isNetworkUnavailable(filter.context))
            return;
        switch (view.getId())
        {
        // The case labels are resource ids, and the same id is passed on to showOptionList so the
        // filter knows which list to build.
        case R.id.text_filter_age:
            StatisticsReporter.report(filter.context, "TaFilterAge", filter.getString(R.string.baidu_TaFilterAge));
            filter.showAgeWheel();
            break;
        case R.id.text_filter_city:
            StatisticsReporter.report(filter.context, "TaFilterLocation", filter.getString(R.string.baidu_TaFilterLocation));
            filter.showOptionList(R.id.text_filter_city);
            break;
        case R.id.text_filter_friend_aim:
            StatisticsReporter.report(filter.context, "TaFilterDateFor", filter.getString(R.string.baidu_TaFilterDateFor));
            filter.showOptionList(R.id.text_filter_friend_aim);
            break;
        case R.id.text_filter_education:
            StatisticsReporter.report(filter.context, "TaFilterEducate", filter.getString(R.string.baidu_TaFilterEducation));
            // The report above runs before this gate, so a tap on a locked category is still
            // counted.
            if (AppFlags.isDebug)
            {
                filter.showOptionList(R.id.text_filter_education);
                // Breaking inside the branch skips the toast. Work and income below repeat this
                // shape.
                break;
            }
            // The same toast text serves all three gated categories while the flag is false.
            ToastUtils.showToast(filter.context, filter.getString(R.string.search_un_finsh_date_text));
            break;
        case R.id.text_filter_work:
            StatisticsReporter.report(filter.context, "TaFilterCareer", filter.getString(R.string.baidu_TaFilterWork));
            if (AppFlags.isDebug)
            {
                filter.showOptionList(R.id.text_filter_work);
                break;
            }
            ToastUtils.showToast(filter.context, filter.getString(R.string.search_un_finsh_date_text));
            break;
        case R.id.text_filter_incoming:
            StatisticsReporter.report(filter.context, "TaFilterSalary", filter.getString(R.string.baidu_TaFilterIncoming));
            if (AppFlags.isDebug)
            {
                filter.showOptionList(R.id.text_filter_incoming);
                break;
            }
            ToastUtils.showToast(filter.context, filter.getString(R.string.search_un_finsh_date_text));
            break;
        default:
            break;
        }
    }
}
