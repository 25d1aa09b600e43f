/*
 * Handles the area-loading results for Shops. Messages -1 and 14 both dismiss waiting dialog 201:
 * -1 puts the list view into its error state, and 14 replaces the contents of areaData in place.
 */
package com.cyvaza.date.activity.shops;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.date.activity.common.OptionCell;
import com.cyvaza.date.utils.CommonUtils;

import java.util.ArrayList;

class ShopsHandler extends Handler {

	final Shops activity;
	
	ShopsHandler(Shops activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// -1: network error, 14: area list loaded
		switch(msg.what) {
		case -1:
		    CommonUtils.dismissDialog(activity, 201);
		    activity.listView.netError();
			break;
		case 14:
		    CommonUtils.dismissDialog(activity, 201);
		    ArrayList<OptionCell> data = (ArrayList<OptionCell>) msg.obj;
		    activity.areaData.clear();
		    activity.areaData.addAll(data);
		    break;
		}
	}

}
