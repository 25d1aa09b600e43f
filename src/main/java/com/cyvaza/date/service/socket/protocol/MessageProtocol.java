/*
 * Parses an incoming notification message into public fields and getters; it builds nothing to
 * send, and getContentData just returns the bytes of the text last parsed or set. parseBinary
 * reads only when the top level has cmd, taking id, time, title, msg, read and type from data and
 * the sender and extra fields from the nested withData. Which of mid, giftId or the with* fields
 * gets filled depends on which key withData holds, checked in a fixed order. A JSONException is
 * logged and leaves the fields read so far in place.
 */
package com.cyvaza.date.service.socket.protocol;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProtocol implements Protocol {
    public String cmd;
    public String messageId;
    public String ouid;
    public String oavatar;
    public String onickname;
    public String title;
    public String message;
    public String time;
    public String type;
    public String giftId;
    private String distance;
    public String go;
    public String cmdtype;
    public String mid;
    public String function;
    public String messageJson;
    private String ids;
    private String withOuid;
    private String withOavatar;
    private String withOnickname;
    private String readStatus;
    /**
     * getClass() names the logger after the runtime class, so a subclass logs under its own name.
     */
    protected LogSink log = LoggerFactory.getLogger(getClass());

    @Override
    public String getCmd() {
        return cmd;
    }

    public String getCmdtype() {
        return cmdtype;
    }

    @Override
    public byte[] getContentData() {
        // Null until parseBinary or setMessageJson supplies text; the bytes use the platform
        // default charset.
        if (null == messageJson) {
            return null;
        } else {
            return messageJson.getBytes();
        }
    }

    public String getDistance() {
        return distance;
    }

    @Override
    public String getFunction() {
        return function;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGo() {
        return go;
    }

    public String getIds() {
        return ids;
    }

    public LogSink getLog() {
        return log;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public String getMid() {
        return mid;
    }

    public String getOavatar() {
        return oavatar;
    }

    public String getOnickname() {
        return onickname;
    }

    public String getOuid() {
        return ouid;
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

    public String getType() {
        return type;
    }

    public String getWithOavatar() {
        return withOavatar;
    }

    public String getWithOnickname() {
        return withOnickname;
    }

    public String getWithOuid() {
        return withOuid;
    }

    @Override
    public void parseBinary(byte[] bytes) {
        try {
            // Stored before parsing, so the raw text is kept even when the JSON turns out invalid.
            messageJson = new String(bytes);
            JSONObject dateMessageResult = new JSONObject(messageJson);

            // A message without cmd is stored in messageJson but leaves every other field
            // untouched.
            if (dateMessageResult.has("cmd")) {
                cmd = JsonUtils.getString(dateMessageResult, "cmd");
                function = JsonUtils.getString(dateMessageResult, "function");
                // cmd ends up holding the function value, so getCmd and getFunction return the
                // same string after a parse.
                cmd = function;
                // getJSONObject throws when data is missing or not an object, so none of the
                // following fields are set in that case.
                JSONObject dataResult = dateMessageResult.getJSONObject("data");
                messageId = JsonUtils.getString(dataResult, "id");
                time = JsonUtils.getString(dataResult, "time");
                title = JsonUtils.getString(dataResult, "title");
                message = JsonUtils.getString(dataResult, "msg");
                // read becomes "1" only for the exact text true, otherwise "0".
                readStatus = JsonUtils.getString(dataResult, "read")
                        .equals("true") ? "1" : "0";
                type = JsonUtils.getString(dataResult, "type");

                JSONObject withDataResult = JsonUtils.getJsonObject(dataResult, "withData");
                ouid = JsonUtils.getString(withDataResult, "ouid");
                onickname = JsonUtils.getString(withDataResult, "onickname");
                oavatar = JsonUtils.getString(withDataResult, "oavatar");
                distance = JsonUtils.getString(withDataResult, "distance");
                go = JsonUtils.getString(withDataResult, "go");
                cmdtype = JsonUtils.getString(withDataResult, "cmdtype");
                // For QiuZhaoPianNotify the other user's id is taken from uid, replacing the ouid
                // just read.
                if ("QiuZhaoPianNotify".equals(cmdtype)) {
                    ouid = JsonUtils.getString(withDataResult, "uid");
                }
                // Only the first matching key counts: mid wins over giftid, and giftid over ouid.
                // Example: withData holding both giftid and ouid sets giftId only and leaves
                // cmdtype as read.
                if (withDataResult.has("mid")) {
                    mid = JsonUtils.getString(withDataResult, "mid");
                } else if (withDataResult.has("giftid")) {
                    giftId = JsonUtils.getString(withDataResult, "giftid");
                } else if (withDataResult.has("ouid")) {
                    // cmdtype is forced to Normal whenever this branch runs, even if withData
                    // carried another cmdtype such as QiuZhaoPianNotify, as long as neither mid
                    // nor giftid is present.
                    cmdtype = "Normal";
                    withOuid = JsonUtils.getString(withDataResult, "ouid");
                    withOavatar = JsonUtils.getString(withDataResult, "oavatar");
                    withOnickname = JsonUtils.getString(withDataResult, "onickname");
                }
                // ids is read in every case, independent of the branch above.
                ids = JsonUtils.getString(withDataResult, "ids");
            }
        } catch (JSONException e) {
            log.error("parse date message error : ", e);
        }
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCmdtype(String cmdtype) {
        this.cmdtype = cmdtype;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGo(String go) {
        this.go = go;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setLog(LogSink log) {
        this.log = log;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOavatar(String oavatar) {
        this.oavatar = oavatar;
    }

    public void setOnickname(String onickname) {
        this.onickname = onickname;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setWithOavatar(String withOavatar) {
        this.withOavatar = withOavatar;
    }

    public void setWithOnickname(String withOnickname) {
        this.withOnickname = withOnickname;
    }

    public void setWithOuid(String withOuid) {
        this.withOuid = withOuid;
    }
}
