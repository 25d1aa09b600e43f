/*
 * Static chat helpers: checking that a path exists, finding the largest local ID among chat items,
 * and naming new audio files.
 */
package com.cyvaza.date.entity.chat;

import android.content.Context;

import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.service.ServiceManager;

import java.io.File;
import java.util.List;

public class ChatUtils {


	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExists(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		return false;
	}

	/**
	 * 获取最大的itemId
	 */
	public static int getMaxChatItemId(List<ChatItem> items) {
		// Starting from 0 means an empty list gives 0; for example, IDs 3, 7 and 5 give 7.
		int id = 0;
		for (ChatItem item : items) {
			id = item.getLocalId() > id ? item.getLocalId() : id;
		}
		return id;
	}

	/**
	 * 生成音频文件名
	 */
	public static String genAudioFileName(Context context) {
		// The current milliseconds are appended directly to the audio directory string, so two
		// calls within one millisecond return the same name.
		return ServiceManager.getInstance(context.getApplicationContext())
				.getFileStore().getAudioDir()
				+ System.currentTimeMillis();
	}
}
