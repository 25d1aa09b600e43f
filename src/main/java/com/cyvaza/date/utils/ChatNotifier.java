/*
 * Singleton that dispatches the receiving_chat_message event and clears notifications, both
 * through AppContextUtil's Context, so AppContextUtil.init must run first.
 */
package com.cyvaza.date.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.cyvaza.date.service.ServiceManager;

/**
 * 聊天消息的通知：新消息入库后通知消息中心刷新，离开聊天界面时清掉通知栏
 */
public class ChatNotifier {
	private static ChatNotifier instance = new ChatNotifier();

	public static ChatNotifier getInstance() {
		return instance;
	}

	public void notifyChanged() {
		ServiceManager.getInstance(AppContextUtil.getContext()).getErrorReporter().dispatch(this, "receiving_chat_message");
	}

	/**
	 * Cancels every notification this app has shown, not only chat ones.
	 */
	public void clear() {
		((NotificationManager) AppContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public void cancelAll() {
		clear();
	}
}
