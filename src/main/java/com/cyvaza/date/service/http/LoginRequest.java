/*
 * Builds the two parts of a login call. buildLoginParams appends the login path to whatever the
 * caller's buffer already holds and returns that text as element 0. It then clears the same buffer
 * and fills it with a query string of account, password, version, client and channel values plus a
 * fixed list of profile field names, returned as element 1. setAccount must be called before
 * building, because the query is read from that account; the separately stored userName is not
 * used there.
 */
package com.cyvaza.date.service.http;

import android.content.Context;
import android.net.Uri;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.account.UserInfo;
import com.cyvaza.date.utils.CommonUtils2;

public class LoginRequest {

	private String userName;
	/**
	 * Default path, used by the no-argument constructor and kept when the other constructor is
	 * given a path.
	 */
	private String loginPath = "newlogin?";
	private UserInfo account;

	/**
	 * @param loginPath
	 *            the loginPath to set
	 */
	public LoginRequest(String loginPath) {
		// The given path replaces the default and is appended verbatim after the buffer's existing
		// content, so it must carry its own separators.
		this.loginPath = loginPath;
	}

	public LoginRequest() {
		this.loginPath = "newlogin?";
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(UserInfo account) {
		this.account = account;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param context
	 * @param buffer
	 * @param channelId
	 * @return [0] 登录路径, [1] 登录参数
	 */
	public String[] buildLoginParams(Context context, StringBuilder buffer, int channelId) {

		String[] stringArray = new String[2];
		// The buffer is expected to hold the base address already, so element 0 is base plus path.
		buffer.append(loginPath);
		String url = buffer.toString();
		stringArray[0] = url;

		// Reusing the one builder for the query string needs this reset; without it element 1
		// would begin with the URL from element 0.
		buffer.setLength(0);

		// Uri.encode percent-escapes the user name and password, so an '&' or '=' in them cannot
		// split or forge parameters; a null account throws NullPointerException here.
		buffer.append("account=").append(Uri.encode(account.userName));
		buffer.append("&").append("password=").append(Uri.encode(account.password));
		buffer.append("&").append("isreu=").append("true");
		buffer.append("&").append("ver=").append(CommonUtils2.getVersionNameOrEmpty(context));
		buffer.append("&").append("client=").append(ServiceManager.getInstance(context).getConfigSource().getValue("clientID"));
		// Both from and subfrom carry the ServiceManager channel id.
		buffer.append("&").append("from=").append(ServiceManager.getInstance(context).getChannelId());
		buffer.append("&").append("subfrom=").append(ServiceManager.getInstance(context).getChannelId());
		buffer.append("&").append("plat=").append("Android");

		// The field names are joined with commas and no spaces, giving one value such as
		// uid,userName,nickName,...,infoCompleteness.
		buffer.append("&").append("fields=").append("uid").append(",").append("userName")
				.append(",").append("nickName").append(",").append("sex").append(",")
				.append("age").append(",").append("avatar").append(",")
				.append("photos").append(",").append("distance").append(",")
				.append("location_province_id").append(",")
				.append("location_province_name").append(",")
				.append("location_city_id").append(",").append("location_city_name")
				.append(",").append("location_region_id").append(",")
				.append("location_region_name").append(",").append("marriage").append(",")
				.append("langNote").append(",").append("friendAim").append(",")
				.append("shortNote").append(",").append("skilled").append(",")
				.append("didnot").append(",").append("lat").append(",")
				.append("lng").append(",").append("height").append(",")
				.append("weight").append(",").append("birth").append(",")
				.append("hobby").append(",").append("background").append(",")
				.append("expectperson").append(",").append("work").append(",")
				.append("diet").append(",").append("smoke").append(",")
				.append("drink").append(",").append("faith").append(",")
				.append("income").append(",").append("havepet").append(",")
				.append("havechild").append(",").append("education").append(",")
				.append("lastLoginTime").append(",").append("university").append(",")
				.append("boundMobile").append(",").append("infoCompleteness");
		stringArray[1] = buffer.toString();

		return stringArray;
	}
	
}
