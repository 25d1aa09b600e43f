/*
 * Parses an incoming message that reports which messages were read: top-level cmd, function and
 * rid, then fromuid, touid and ids from the nested data object. The ids text is trimmed before it
 * is stored as msgId, and callers read the results through the getters or overwrite them through
 * the setters. It only receives; getContentData returns null.
 */
package com.cyvaza.date.service.socket.protocol;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * notify msg has readed
 */
public class MsgReadedProtocol implements Protocol {
    private String cmd;
    private String function;
    private String rid;
    private String fromUid;
    private String toUid;
    private String msgId;

    LogSink log = LoggerFactory.getLogger(MsgReadedProtocol.class);

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public byte[] getContentData() {
        // Nothing to send: this type only carries parsed data.
        return null;
    }

    public String getFromUid() {
        return fromUid;
    }

    @Override
    public String getFunction() {
        return function;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getRid() {
        return rid;
    }

    public String getToUid() {
        return toUid;
    }

    @Override
    public void parseBinary(byte[] bytes) {
        // Decoded with the platform default charset.
        String json = new String(bytes);
        try {
            JSONObject jsonObject = new JSONObject(json);
            cmd = JsonUtils.getString(jsonObject, "cmd");
            function = JsonUtils.getString(jsonObject, "function");
            rid = JsonUtils.getString(jsonObject, "rid");

            // fromUid, toUid and msgId come from data, not from the top level.
            JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");

            fromUid = JsonUtils.getString(data, "fromuid");
            toUid = JsonUtils.getString(data, "touid");
            String tempMsgId = JsonUtils.getString(data, "ids");
            // Drops the first and last characters of ids, e.g. "[12]" gives "12". Several ids
            // remain comma-joined in one string. A missing value or one shorter than two
            // characters is kept as it is.
            if (tempMsgId != null && tempMsgId.length() >= 2) {
                msgId = tempMsgId.substring(1, tempMsgId.length() - 1);
            } else {
                msgId = tempMsgId;
            }
        } catch (JSONException e) {
            // A JSONException is only logged; fields read before the failure keep their new values
            // and the rest keep their old ones.
            log.error("split data has error in chatProtocol:", e);
        }
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }
}
