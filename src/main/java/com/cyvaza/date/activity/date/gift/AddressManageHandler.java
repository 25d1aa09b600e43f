/*
 * Handles replies for the address screen on the handler's thread: every message first dismisses
 * dialog 201, then code 14 carries a city list, 57 a save reply and -1 a network failure.
 */
package com.cyvaza.date.activity.date.gift;

import android.os.Handler;
import android.os.Message;

import com.date.R;
import com.cyvaza.date.utils.CommonUtils;
import com.cyvaza.date.utils.ToastUtils;

import java.util.List;

/**
 * 消息处理模块
 * 
 */
class AddressManageHandler extends Handler
{

	final AddressManage address;

	AddressManageHandler(AddressManage address)
	{
		this.address = address;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		CommonUtils.dismissDialog(address, 201);
		switch (msg.what)
		{
		case 14:
		{
			address.cityOptions = (List) msg.obj;

			// A null or empty list starts a new city load, so options are only shown when there is
			// at least one city.
			if (address.cityOptions == null || address.cityOptions.size() == 0)
			{
				address.loadCityList();
			}
			else
			{
				address.showCityOptions();
			}
		}
			break;
		case 57:
		{
			String obj = msg.obj.toString();
			address.onSaveResponse(obj);
		}
			break;
		case -1:
		{
			CommonUtils.dismissDialog(address, 201);
			ToastUtils.showIconToast(address.context, R.drawable.icon_tip_toast_net_error, address.context.getString(R.string.tip_toast_net_error));
		}
			break;
		}
	}
}
