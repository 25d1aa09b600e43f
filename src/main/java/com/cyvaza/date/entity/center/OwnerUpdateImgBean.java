/*
 * Serializable holder of four string values for one image, each with a plain getter and setter;
 * nothing is validated, so any value may stay null.
 */
package com.cyvaza.date.entity.center;

import java.io.Serializable;

public class OwnerUpdateImgBean implements Serializable {
	/**
	 * Fixed serialization id; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6230227338866778203L;

	private String id;
	private String mtId;
	private String pid;
	private String url;

	public String getId() {
		return id;
	}

	public String getMtId() {
		return mtId;
	}

	public String getPid() {
		return pid;
	}

	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMtId(String mtId) {
		this.mtId = mtId;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
