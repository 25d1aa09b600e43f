/*
 * Receives messages posted for the search filter screen and applies their results to its views.
 * Codes -1, 11 and 14 each first dismiss dialog 201 on the filter, and other codes are ignored.
 * Code 11 stores the boolean in AppFlags.isDebug; when it is true, the flag is saved per user and
 * the saved education, work and income labels are restored, and otherwise those labels show the
 * not-limited text. Code 14 stores the received city list and asks the filter to show it.
 */
package com.cyvaza.date.activity.discovery;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.constant.AppFlags;
import com.cyvaza.date.utils.CommonUtils;

import java.util.List;

class DateSearchFilterHandler extends Handler {
    final DateSearchFilter filter;

    DateSearchFilterHandler(DateSearchFilter datesearchfilter)
    {
        filter = datesearchfilter;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch (message.what)
        {
        case -1:
            CommonUtils.dismissDialog(filter, 201);
            break;

        case 11:
            CommonUtils.dismissDialog(filter, 201);
            // Senders of code 11 must put a non-null Boolean in obj, because the check below
            // unboxes it.
            AppFlags.isDebug = (Boolean) message.obj;
            if (AppFlags.isDebug)
            {
                SharedPreferences.Editor editor = filter.preferences.edit();
                // The key is the user id followed by "expertSearch", so each account keeps its own
                // flag. commit writes synchronously before the labels are read below.
                editor.putBoolean(filter.accountManager.getUserInfo().userId + "expertSearch", AppFlags.isDebug);
                editor.commit();
                // Label keys put the prefix first and the user id after, the reverse of the flag
                // key above. A missing entry falls back to notLimitText.
                filter.educationView.setText(filter.preferences.getString("searchFilter_education" + filter.accountManager.getUserInfo().userId, filter.notLimitText));
                filter.workView.setText(filter.preferences.getString("searchFilter_work" + filter.accountManager.getUserInfo().userId, filter.notLimitText));
                filter.incomeView.setText(filter.preferences.getString("searchFilter_inComing" + filter.accountManager.getUserInfo().userId, filter.notLimitText));
                break;
            }
            // When the flag is false, all three labels return to notLimitText whatever was saved.
            filter.educationView.setText(filter.notLimitText);
            filter.workView.setText(filter.notLimitText);
            filter.incomeView.setText(filter.notLimitText);
            break;

        case 14:
            CommonUtils.dismissDialog(filter, 201);
            // Raw cast, so obj must be a List for code 14. FilterScrollListener reads this same
            // field to pick its index letter.
            filter.cityOptions = (List) message.obj;
            filter.showCityList();
            break;

        default:
            break;
        }
    }
}
