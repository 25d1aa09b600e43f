/*
 * Background thread that sets status 1002 on each given message id, with one database call per id,
 * in array order.
 */
package com.cyvaza.date.service.socket;

import com.cyvaza.date.database.ChatDatabase;

class MsgReadedThread extends Thread {

	final MsgReadedHandler owner;
	final String[] msgIds;
	final ChatDatabase dao;

	MsgReadedThread(MsgReadedHandler msgReadedHandler, String[] msgIds, ChatDatabase chatDao) {
		owner = msgReadedHandler;
		this.msgIds = msgIds;
		this.dao = chatDao;
	}

	@Override
	public void run() {
		for (int i = 0; i < msgIds.length; i++) {
			dao.updateChatItemStatus(1002, msgIds[i]);
		}
	}
}
