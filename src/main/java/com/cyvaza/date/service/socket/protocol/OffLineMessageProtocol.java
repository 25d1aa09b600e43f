/*
 * Requests unread or offline messages from the server and reads the reply's header fields.
 * sendGetUnreadMessage must run first: it looks up a starting id in the local chat database,
 * builds a chat_chatlist request and stores it in sendOffContent, which getContentData returns as
 * bytes. parseBinary keeps the reply text in result and reads cmd, function and msgType from its
 * top level.
 */
package com.cyvaza.date.service.socket.protocol;

import android.content.Context;

import com.cyvaza.date.database.ChatDatabase;
import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OffLineMessageProtocol implements Protocol {
    protected String cmd;
    protected String result;
    protected String msgType;
    protected String unread;
    protected String function;
    protected String msgId;
    protected long bChatId;
    protected String pageSize;
    /**
     * Counter that each sendGetUnreadMessage call increments before writing it, so starting from 0
     * the first request carries 1; setQ_insk can seed it.
     */
    protected int q_insk;
    protected Context context;
    protected String sendOffContent;
    protected LogSink log = LoggerFactory.getLogger(getClass());
    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public byte[] getContentData() {
        // Depends on sendGetUnreadMessage having set sendOffContent; before that the field is
        // null.
        return sendOffContent.getBytes();
    }

    @Override
    public String getFunction() {
        return function;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getPageSize() {
        return pageSize;
    }

    public int getQ_insk() {
        return q_insk;
    }

    public String getResult() {
        return result;
    }

    public String getUnread() {
        return unread;
    }

    public long getbChatId() {
        return bChatId;
    }

    @Override
    public void parseBinary(byte[] bytes) {
        try {
            result = new String(bytes);
            JSONObject jsonObject = new JSONObject(result);
            cmd = JsonUtils.getString(jsonObject, "cmd");
            // cmd is overwritten with function, so both hold the same value.
            cmd = JsonUtils.getString(jsonObject, "function");
            function = JsonUtils.getString(jsonObject, "function");
            msgType = JsonUtils.getString(jsonObject, "msgType");
        } catch (JSONException e) {
            log.error("parse unread message ", e);
        }
    }

    public void sendGetUnreadMessage(Context context, String offType) {
        UserInfo userInfo = ServiceManager.getInstance(context).getAccountManager()
                .getUserInfo();
        // Without user info the method returns before touching any field, leaving an earlier
        // request in place.
        if (userInfo == null) return;
        this.context = context;
        setMsgType(offType);
        String token = ServiceManager.getInstance(context).getSocketManager()
                .getToken();
        // Type "0" starts from the last chat item id as is; any other type starts one past the
        // last message id, e.g. last id 41 gives bChatId 42.
        if ("0".equals(offType)) {
            bChatId = ChatDatabase.getInstance(context,
                    ServiceManager.getInstance(context).getAccountManager()
                            .getUserInfo().userId).getLastChatItemId();
        } else {
            bChatId = ChatDatabase.getInstance(context,
                    ServiceManager.getInstance(context).getAccountManager()
                            .getUserInfo().userId).getLastMessageId() + 1;
        }
        // unread is fixed at 1 and pageSize at 200 in the request text; the unread and pageSize
        // fields do not feed into it. Because ++q_insk sits inside the expression, the counter
        // changes only when this line runs.
        sendOffContent = "{\"f\":\"chat_chatlist\", \"p\":{\"msgType\":\""
                + offType + "\"," + "\"bChatId\":\"" + bChatId
                + "\", \"unread\":\"1\",\"pageSize\":\"200\","
                + "\"q_insk\":\"" + ++q_insk + "\"},\"token\":\"" + token
                + "\"}";
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setQ_insk(int q_insk) {
        this.q_insk = q_insk;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public void setbChatId(long bChatId) {
        this.bChatId = bChatId;
    }
}
