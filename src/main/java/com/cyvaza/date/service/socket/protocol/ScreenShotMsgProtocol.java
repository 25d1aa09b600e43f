/*
 * Decodes the server's reply to a screenshot upload: the top-level cmd, function and rid, then the
 * sender uid, receiver uid and message id from the nested data object. Callers run parseBinary
 * first and then read the values through the getters, which return null before that. No outgoing
 * payload is built, so getContentData returns null.
 */
package com.cyvaza.date.service.socket.protocol;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**截屏上传
 * {"cmd":"screenshot_msg","function":"msg","rid":"4473EC0F-D61B-42BD-9AD8-24F777A82AD2","data":
 * {"fromuid":"${fromuid}","touid":"${touid}","id":"4473EC0F-D61B-42BD-9AD8-24F777A82AD2","type":"screenshot_chat","time":"01149271390","msg":""}}
 */
public class ScreenShotMsgProtocol implements Protocol {
	LogSink log = LoggerFactory.getLogger(ScreenShotMsgProtocol.class);
	// 服务器协议中 “cmd” 属性值(协议名称)
	private String cmd;

	// 服务器协议中 “function” 属性值 (cmd枚举)
	private String function;

	// 服务器协议中 “rid” 属性值
	private String rid;

	// 发送方的uid
	private String fromuid;
	// 接收方的uid
	private String touid;
	// 消息id
	private String msgId;

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public byte[] getContentData() {
		return null;
	}

	public String getFromuid() {
		return fromuid;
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

	public String getTouid() {
		return touid;
	}

	@Override
	public void parseBinary(byte[] byteArray) {
		// “截屏上传” 返回结果示例：
		// {"cmd":"screenshot_msg","function":"msg",
		// "rid":"21458A70-7865-4714-ABD1-9A8B95F14006",
		// "data":{"fromuid":"${fromuid}","touid":"${touid}","id":"21458A70-7865-4714-ABD1-9A8B95F14006","type":"screenshot_chat","time":"01151420572","imageCDN":"","url":"","previewurl":"","status":"0","statusDetail":"截屏成功"}}
		String json = new String(byteArray);
		// The bytes are decoded with the platform default charset before JSON parsing.
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Fields are assigned one at a time, so if a JSONException is thrown part way through,
			// values already read from this reply stay set and later fields keep their earlier
			// values; for example, a failure on data keeps the new cmd, function and rid but the
			// old uids.
			cmd = JsonUtils.getString(jsonObj, "cmd");
			function = JsonUtils.getString(jsonObj, "function");
			rid = JsonUtils.getString(jsonObj, "rid");
			JSONObject dataObj = JsonUtils.getJSONObject(jsonObj, "data");
			fromuid = JsonUtils.getString(dataObj, "fromuid");
			touid = JsonUtils.getString(dataObj, "touid");
			// The message id comes from the "id" key inside data, not from the top-level rid, even
			// though the sample reply shows the same value in both.
			msgId = JsonUtils.getString(dataObj, "id");
		} catch (JSONException e) {
			log.error("split data has error in chatProtocol:", e);
		}
	}
}
