/*
 * Receives city data for a TestLocationActivity on the handler's thread. A message with what 14
 * carries the new list in obj, which becomes both the activity's cityList and the adapter's data
 * before a redraw; other codes are ignored.
 */
package com.cyvaza.date.activity.register.test;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.activity.common.OptionCell;

import java.util.List;

class LocationHandler extends Handler {
    final TestLocationActivity activity;

    LocationHandler(TestLocationActivity a) {
        this.activity = a;
    }

    @Override
    public void handleMessage(
            Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 14:
                // obj must be a List of OptionCell. The activity and the adapter then share one
                // list, so onScroll reads the same rows the adapter shows.
                activity.cityList = (List<OptionCell>) msg.obj;
                activity.cityAdapter.setCityList(activity.cityList);
                activity.cityAdapter.notifyDataSetChanged();
                break;
        }
    }
}
