/*
 * Instance-method wrapper around FileInitializer.copyInitialFiles; its IOException passes straight
 * to the caller.
 */
package com.cyvaza.date.utils;

import android.content.Context;

import java.io.IOException;

/**
 * 启动时准备配置文件和数据库，即 FileInitializer.copyInitialFiles
 */
public class DatabaseUtils {

	public void initDatabase(Context context) throws IOException {
		FileInitializer.copyInitialFiles(context);
	}
}
