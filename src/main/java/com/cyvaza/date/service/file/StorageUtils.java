/*
 * Public static cache settings, plus a check on external storage state.
 */
package com.cyvaza.date.service.file;

import android.os.Environment;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;

public class StorageUtils 
{
	public static long maxCacheSize = 100L ;
	public static long minCacheSize = 20L ;
	public static double usageThreshold = 50.0 ;
	
	static LogSink logger = LoggerFactory.getLogger(StorageUtils.class) ;
	
	// 是否存在SD卡
	public static boolean isExternalStorageMounted() 
	{
		String state = Environment.getExternalStorageState() ;
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return state.equals(Environment.MEDIA_MOUNTED) ;
	}
}
