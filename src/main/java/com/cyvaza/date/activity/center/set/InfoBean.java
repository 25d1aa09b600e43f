package com.cyvaza.date.activity.center.set;

/**
 * 封装json中需要解析的数据
 */
public class InfoBean {

	/**
	 * The reset-password values have no accessors and are read directly. Every field stays null
	 * until it is set.
	 */
	public String mobile;
	public String newPassword;
	public String code;
	public String tuid;
	public String type;
	public String content;
	public String relateId;

	public String getRelateId() {
		return relateId;
	}

	public void setDynamicId(String relateId) {
		this.relateId = relateId;
	}

	public String getTuid() {
		return tuid;
	}

	public void setUid(String tuid) {
		this.tuid = tuid;
	}

	public String getType() {
		return type;
	}

	public void setReason(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
