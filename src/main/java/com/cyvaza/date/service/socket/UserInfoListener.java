/*
 * Listens for "userinfos" protocols on a SocketClient and passes their result text to
 * AppDataAccess, which updates the stored info of chat friends.
 */
package com.cyvaza.date.service.socket;

import android.content.Context;

import com.cyvaza.date.entity.AppDataAccess;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserManager;
import com.cyvaza.date.service.socket.protocol.Protocol;
import com.cyvaza.date.service.socket.protocol.UserInfoProtocol;

import java.util.LinkedList;
import java.util.List;

public class UserInfoListener implements ProtocolListener{

    protected Context context;
    protected UserManager session;
    protected LogSink logger = LoggerFactory.getLogger(getClass());

    protected List<ProtocolListener> listeners = new LinkedList<ProtocolListener>();
    
    /**
     * Registers at most once per socket, since the containsEntry check stops repeated attach calls
     * from adding this listener again.
     */
    public void attach(Context context, SocketClient socket) {
        this.context = context;
        this.session = ServiceManager.getInstance(this.context).getAccountManager();
        if (!socket.listeners.containsEntry("userinfos", this)) {
            socket.registerListener("userinfos", this);
        }
    }
    
	@Override
	public void onProtocol(Protocol p) {
		// The cast assumes every protocol under this command is a UserInfoProtocol; any other type
		// throws ClassCastException, which the dispatcher logs.
		UserInfoProtocol msgp = (UserInfoProtocol)p;
		String uinfoBack = msgp.getResult();
		// 更新聊天中好友列表的userinfo数据
		AppDataAccess dao = new AppDataAccess(context);
		dao.parseUsersInfoAndUpdateChatFriendsInfo(uinfoBack);
	}

	@Override
	public void showTypeOneTip(String event) {
	}

}
