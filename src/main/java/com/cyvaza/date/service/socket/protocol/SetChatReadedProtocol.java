/*
 * Builds the request that tells the server which messages were read, and parses the server's
 * answer to it. setReadedUids must run before getContentData, which returns null until then.
 * parseBinary fills cmd, function, status, statusDetail and q_insk from the reply, and q_insk ties
 * requests to replies.
 */
package com.cyvaza.date.service.socket.protocol;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**设置已读
 * 告诉服务器，用户已收到哪些消息。
 */
public class SetChatReadedProtocol implements Protocol {
    LogSink log = LoggerFactory.getLogger(SetChatReadedProtocol.class);
	/**
	 * 返回的字符串
	 */
	private String result;
	/**
	 * 返回命令
	 */
	private String cmd;
	/**
	 * 命令枚举
	 */
	private String function;
	/**
	 * 返回的状态
	 */
	private int status;
	/**
	 * 状态描述
	 */
	private String statusDetail;
	/**
	 * 请求发送的SK
	 */
	private int q_insk;
	private String sendJson;
	
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public byte[] getContentData() {
		// Null until setReadedUids has built the JSON; the text is encoded with the platform
		// default charset.
		return sendJson == null ? null : sendJson.getBytes();
	}
	
	@Override
	public String getFunction() {
		return function;
	}
	
	public int getQ_insk() {
		return q_insk;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getStatusDetail() {
		return statusDetail;
	}
	
	@Override
	public void parseBinary(byte[] byteArray) {
		try {
			result = new String(byteArray);
			//解析返回结果
			JSONObject json = new JSONObject(result);
			/*{
			 "cmd": "${cmd}",
			 "function":"ok",
			 "status":"${status}",
			 "statusDetail":"${statusDetail}",
			 "q_insk":"${q_insk}"
			}*/
			cmd = json.getString("cmd");
			function = json.getString("function");
			// getInt also accepts the quoted numbers shown in the sample, because org.json
			// converts numeric strings.
			status = json.getInt("status");
			statusDetail = json.optString("statusDetail", null);
			// The reply's q_insk replaces the local counter, so the next setReadedUids sends that
			// value plus one: a reply carrying 5 makes the next request carry 6.
			q_insk = json.getInt("q_insk");
		} catch (JSONException e) {
			log.error("parse data has error in SetChatReadedProtocol:", e);
		}
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	public void setFunction(String function) {
		this.function = function;
	}
	
	public void setQ_insk(int q_insk) {
		this.q_insk = q_insk;
	}
	
	/**
	 * @param msgIds 已读的消息id seperated with , 
	 * @param msgType
	 */
	public void setReadedUids(Context context,String msgIds, String msgType) {
		// The token is read from the shared socket manager at call time, so each request carries
		// whatever token is current then.
		String token = ServiceManager.getInstance(context).getSocketManager().getToken();
		// 数据拼装
		sendJson = "{"
				+ "\"f\":\"chat_setchatreaded\", " 
				       + "\"p\":{" 
				                     + "\"msgIds\":\"" + msgIds + "\", " 
				                  + "\"msgType\":\"" + msgType + "\", "
				                   + "\"q_insk\":\"" + (++q_insk) + "\"" 
				                + "},"  
				           + "\"token\":\"" + token + "\"" + "}";
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}
}
