/*
 * Handles messages for the home screen. Every message first dismisses the loading indicator.
 * Message 11 parses its payload's string form as date-list JSON, refreshes the commendation views
 * when entries come back, then schedules the page switch.
 */
package com.cyvaza.date.activity.date.home;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class DateHomeHandler extends Handler
{
	DateHomeHandler(DateHome datehome)
	{
	   home = datehome;
       
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		home.dismissLoading();
		switch(msg.what)
		{
		case 11://更新约会信息
			String json = msg.obj.toString();
            List list = home.parseDateList(json);
            if(list != null && list.size() > 0)
            {
                home.updateCommendationViews(list);         
            }
            if(home.pendingLoad) //加载完成后延时切换到第二页
            {
            	home.uiHandler.postDelayed(new PageSwitchRunnable(DateHomeHandler.this), 1000L);
            }
			break;
		default:
			break;
		}
	}		
	
	final DateHome home;
}
