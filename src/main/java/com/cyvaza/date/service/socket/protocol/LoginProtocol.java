/*
 * Builds the socket login request and holds the fields of its reply. setLoginVertify must run
 * before getContentData, which returns null until a request has been built. parseBinary fills
 * function, status, statusDetail and token from a received body, and cmd keeps its current value
 * when the reply has none.
 */
package com.cyvaza.date.service.socket.protocol;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket login: setLoginVertify builds the "newlogin" request with the user's HTTP session token,
 * and parseBinary reads the reply, whose token then signs the later frames.
 */
public class LoginProtocol implements Protocol {
	LogSink log = LoggerFactory.getLogger(LoginProtocol.class);

	private String cmd = "newlogin";
	private String function;
	private int status;
	private String statusDetail;
	private String token;
	private String sendJson;

	public void setLoginVertify(Context context, UserInfo user) {
		// The token value comes from the HTTP requester's getBaseUrl result, and user.token is
		// used only when that is null. The same value goes both inside p and at the top level of
		// the request.
		String session = ServiceManager.getInstance(context).getHttpRequester().getBaseUrl();
		if (session == null) {
			session = user.token;
		}
		try {
			JSONObject p = new JSONObject();
			p.put("uid", user.userId);
			p.put("token", session);
			JSONObject json = new JSONObject();
			json.put("f", "newlogin");
			json.put("p", p);
			json.put("token", session);
			sendJson = json.toString();
		} catch (JSONException e) {
			log.error("build login request", e);
		}
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public byte[] getContentData() {
		// The text is turned into bytes with the platform default charset.
		return sendJson == null ? null : sendJson.getBytes();
	}

	@Override
	public String getFunction() {
		return function;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	public String getToken() {
		return token;
	}

	@Override
	public void parseBinary(byte[] data) {
		try {
			// If the body is not valid JSON, the constructor throws before any field is assigned,
			// so every field keeps its previous value.
			JSONObject json = new JSONObject(new String(data));
			cmd = json.optString("cmd", cmd);
			function = json.optString("function");
			status = json.optInt("status");
			statusDetail = json.optString("statusDetail");
			token = json.optString("token", null);
			JSONObject inner = json.optJSONObject("data");
			// A top-level token wins; the token inside data is read only when the top level has
			// none.
			if (token == null && inner != null) {
				token = inner.optString("token", null);
			}
		} catch (JSONException e) {
			log.error("parse login reply", e);
		}
	}
}
