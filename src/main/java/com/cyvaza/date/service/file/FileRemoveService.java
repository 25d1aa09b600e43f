/*
 * Background service that clears cached files and schedules its own next run. On creation it
 * cancels any pending alarm for itself. If the account manager has a current user, it then sets an
 * RTC wake-up alarm for the time DateUtil gives at day offset 1, which starts the service again.
 * Each creation then runs RemoveTask on a new thread. That task posts message 1 to handler, which
 * stops the service.
 */
package com.cyvaza.date.service.file;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.utils.DateUtil;

public class FileRemoveService extends Service 
{
	Context context = this ;
	LogSink logger = LoggerFactory.getLogger(FileRemoveService.class) ;
	protected UserManager cacheManager ;
	protected Handler handler = new FileRemoveHandler(this) ;
	
	@Override
	public void onCreate() {
		// Cancelling first keeps a repeated start from leaving two alarms.
		cancelAlarm() ;
		
		cacheManager = ServiceManager.getInstance(
				getApplicationContext()).getAccountManager();
		
		if(cacheManager != null 
				&& cacheManager.getCurrentUser() != null) {
			AlarmManager am = (AlarmManager)getSystemService(
					ALARM_SERVICE);
			// The intent and request code must match those in cancelAlarm, or the cancel will not
			// find this alarm.
			PendingIntent service = PendingIntent.getService(this, 0, 
					new Intent(this, FileRemoveService.class), PendingIntent.FLAG_IMMUTABLE) ;
			
			am.set(AlarmManager.RTC_WAKEUP, DateUtil.getMillisAtDayOffset(1), 
					service);
		}
		
		logger.debug("FileRemoveService has run......") ;
		// File removal runs off the thread that runs onCreate.
		new Thread(new RemoveTask(this)).start() ;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null ;
	}

	public void cancelAlarm() 
	{
		PendingIntent service = PendingIntent.getService(this, 0, 
				new Intent(this, FileRemoveService.class), PendingIntent.FLAG_IMMUTABLE) ;
		
		AlarmManager alarm = (AlarmManager)getSystemService(
				ALARM_SERVICE) ;
		alarm.cancel(service);
	}
}
