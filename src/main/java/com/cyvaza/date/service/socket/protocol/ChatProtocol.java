/*
 * Carries one chat message over the socket in both directions. For sending, assemblSendChatJson
 * builds a "sendchat" request by string concatenation and stores it in chatJson, and
 * getContentData hands those bytes to the caller; the socket manager's token is added at top level
 * only when one exists. For receiving, parseBinary keeps the raw text in chatJson and copies
 * fields from "data" and its nested "withData" into the getters. Both paths write chatJson, so
 * whichever ran last decides what getContentData returns.
 */
package com.cyvaza.date.service.socket.protocol;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.service.chat.ChatItem;
import com.cyvaza.date.utils.JsonUtils;
import com.cyvaza.date.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatProtocol implements Protocol {

    private String msgId;
    private String fromNick;
    private String toUid;
    private String fromUid;
    private String title;
    private String chatmsg;

    private String time;
    private int classid;
    private int dealid;
    private String readStatus;
    private String distance;
    private String rawImgUrl;
    private String mosaicImgUrl;

    private String cmd;
    /**
     * Filled from the incoming q_insk value; parseBinary leaves it unchanged when q_insk is empty.
     */
    private long keyId;
    /**
     * Set to 1 by parseBinary for selfMsg or newMsg; any other type keeps the earlier value, which
     * is 0 for a new object.
     */
    private int msgStatus;
    private int imgStatus = 0;
    private int contentType = 0;
    private String attachmentdata;
    private String msgType;
    private String function;
    private String chatJson;
    LogSink log = LoggerFactory.getLogger(ChatProtocol.class);
    private String fsk;

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(Object value) {
        // JSONObject.quote adds surrounding quotes and backslash escapes; the substring drops the
        // two outer quotes so the result fits between quotes the caller already writes, e.g. a"b
        // becomes a\"b. A null value becomes the text null through String.valueOf.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Only chatItem, q_insk and the socket manager's token shape the output; q_insk is written as
     * a quoted string, e.g. 7 becomes "q_insk":"7". Nothing is sent here; callers read the result
     * through getContentData or getChatJson.
     */
    public void assemblSendChatJson(long q_insk, UserInfo userInfo,
                                    ChatItem chatItem, Context context) {
        String msgJson;

        String token = ServiceManager.getInstance(context).getSocketManager()
                .getToken();

        // Items of MIME type image/jpeg send the display text as the message and add a contentType
        // taken from the upload progress; all other items send the file path instead and carry no
        // contentType.
        if (chatItem.getMimeType().equals("image/jpeg")) {
            msgJson = "{\"f\":\"sendchat\", \"p\":{\"toUid\":\"" + chatItem.getToUid()
                    + "\", \"message\":\"" + escapeJson(chatItem.getDisplayText())
                    + "\", \"q_insk\":\"" + q_insk + "\",\"contentType\":\""
                    + chatItem.getUploadProgress() + "\"}}";
            // The token-less string above is replaced whole rather than extended, so the token
            // sits beside f and p, outside the p object.
            if (token != null) {
                msgJson = "{\"f\":\"sendchat\", \"p\":{\"toUid\":\"" + chatItem.getToUid()
                        + "\", \"message\":\"" + escapeJson(chatItem.getDisplayText())
                        + "\", \"q_insk\":\"" + q_insk + "\",\"contentType\":\""
                        + chatItem.getUploadProgress() + "\"},\"token\":\""
                        + token + "\"}";
            }
        } else {
            msgJson = "{\"f\":\"sendchat\", \"p\":{\"toUid\":\"" + chatItem.getToUid()
                    + "\", \"message\":\"" + escapeJson(chatItem.getFilePath())
                    + "\", \"q_insk\":\"" + q_insk + "\"}}";
            if (token != null) {
                msgJson = "{\"f\":\"sendchat\", \"p\":{\"toUid\":\"" + chatItem.getToUid()
                        + "\", \"message\":\"" + escapeJson(chatItem.getFilePath())
                        + "\", \"q_insk\":\"" + q_insk + "\"},\"token\":\""
                        + token + "\"}";
            }
        }
        // Overwrites any previously parsed message text held in chatJson.
        chatJson = msgJson;
    }

    public String getAttachmentdata() {
        return attachmentdata;
    }

    public String getChatJson() {
        return chatJson;
    }

    public String getChatmsg() {
        return chatmsg;
    }

    public int getClassid() {
        return classid;
    }

    @Override
    public String getCmd() {
        return cmd;
    }

    @Override
    public byte[] getContentData() {
        // Null until assemblSendChatJson, setChatJson or parseBinary has set chatJson; the bytes
        // use the platform default charset.
        if (chatJson == null) {
            return null;
        } else {
            return chatJson.getBytes();
        }
    }

    public int getContentType() {
        return contentType;
    }

    public int getDealid() {
        return dealid;
    }

    public String getDistance() {
        return distance;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getFromUid() {
        return fromUid;
    }

    public String getFsk() {
        return fsk;
    }

    @Override
    public String getFunction() {
        return function;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public long getKeyId() {
        return keyId;
    }

    public String getMosaicImgUrl() {
        return mosaicImgUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getRawImgUrl() {
        return rawImgUrl;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getToUid() {
        return toUid;
    }

    @Override
    public void parseBinary(byte[] msg) {
        try {
            // Kept before parsing, so even text that then fails to parse is still returned by
            // getContentData and getChatJson.
            chatJson = new String(msg);
            JSONObject json = new JSONObject(chatJson);
            // cmd and function use JSONObject.getString, which throws when the key is absent; the
            // catch below then logs and every later field keeps its earlier value.
            cmd = json.getString("cmd");
            function = json.getString("function");
            // msgType is the same function value, later checked against selfMsg and newMsg.
            msgType = JsonUtils.getString(json, "function");
            JSONObject dataResult = JsonUtils.getJsonObject(json, "data");
            msgId = JsonUtils.getString(dataResult, "id");
            toUid = JsonUtils.getString(dataResult, "touid");
            fromUid = JsonUtils.getString(dataResult, "fromuid");
            // No title is read from the message; each parse clears it to empty.
            title = "";
            if (dataResult.getString("msg") != null) {
                chatmsg = dataResult.getString("msg");
            } else {
                chatmsg = "";
            }
            // keyId is replaced only when q_insk is non-empty. A non-numeric q_insk makes the Long
            // constructor throw NumberFormatException, which this catch does not handle, so it
            // reaches the caller.
            if (StringUtils.isNotEmpty(JsonUtils.getString(dataResult, "q_insk"))) {
                keyId = new Long(JsonUtils.getString(dataResult, "q_insk"));
            }
            // Appending three zeros multiplies the value by 1000 as text, e.g. "1700000000"
            // becomes "1700000000000".
            time = JsonUtils.getString(dataResult, "time") + "000";

            // Distance, image paths, fsk and contentType come from the nested withData object
            // rather than from data itself.
            JSONObject widthDataResult = JsonUtils.getJsonObject(dataResult, "withData");
            distance = JsonUtils.getString(widthDataResult, "distance");
            rawImgUrl = JsonUtils.getString(widthDataResult, "sourcePath");
            mosaicImgUrl = JsonUtils.getString(widthDataResult, "mosaicImgPath");
            fsk = JsonUtils.getString(widthDataResult, "fsk");
            contentType = JsonUtils.getInt(widthDataResult, "contentType");

            // read maps to "1" only when its text is exactly true; any other value gives "0".
            readStatus = JsonUtils.getString(dataResult, "read").equals("true") ? "1" : "0";
            // classid and dealid are read as strings and converted by JsonUtils.toInt.
            classid = JsonUtils.toInt(JsonUtils.getString(dataResult, "classid"));
            dealid = JsonUtils.toInt(JsonUtils.getString(dataResult, "dealid"));
            log.debug("recieved msg" + dataResult);
            if (msgType.equals("selfMsg") || msgType.equals("newMsg")) {
                msgStatus = 1;
            }
        } catch (JSONException e) {
            log.error("split data has error in chatProtocol:", e);
        }
    }

    public void setAttachmentdata(String attachmentdata) {
        this.attachmentdata = attachmentdata;
    }

    public void setChatJson(String chatJson) {
        this.chatJson = chatJson;
    }

    public void setChatmsg(String chatmsg) {
        this.chatmsg = chatmsg;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDealid(int dealid) {
        this.dealid = dealid;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setFsk(String fsk) {
        this.fsk = fsk;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setImgStatus(int imgStatus) {
        this.imgStatus = imgStatus;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    public void setMosaicImgUrl(String mosaicImgUrl) {
        this.mosaicImgUrl = mosaicImgUrl;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setRawImgUrl(String rawImgUrl) {
        this.rawImgUrl = rawImgUrl;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

}
